/*
 * Lets the user pick a topic channel and returns its id to the caller. The list starts with a
 * built-in entry whose id is -1, followed by LangLandApp.topicChannels. Tapping a row returns that
 * entry's id as "channel_id" with result code 2 and closes the screen.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.RecommendChannelAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.TopicChannel;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private RecommendChannelAdapter channelAdapter;

    private List<TopicChannel> mData = new ArrayList<TopicChannel>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_channel);
    }

    @Override public void onClick(View v) {

    }

    @Override public void initData() {

        // 在频道列表前加入一个 id 为 -1 的置顶项
        TopicChannel rootChannel = new TopicChannel();
        rootChannel.setId(-1);
        mData.add(rootChannel);
        // The -1 entry sits at index 0 and the others follow in order, so the tapped position
        // indexes mData directly; choosing the first row returns -1.
        mData.addAll(LangLandApp.topicChannels);
    }

    @Override public void initView2() {
        listView = (ListView) findViewById(R.id.list);
        channelAdapter = new RecommendChannelAdapter(this, mData);
        listView.setAdapter(channelAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TopicChannel channel = mData.get(i);
        Intent intent = new Intent();
        intent.putExtra("channel_id", channel.getId());
        // Callers must check for result code 2, since this is not RESULT_OK.
        setResult(2, intent);
        finish();
    }
}
