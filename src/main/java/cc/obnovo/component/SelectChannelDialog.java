/*
 * Lets the user pick a topic channel from a grid. showChannel is the entry point: it first reads
 * cached channels from the local database. If there are some, it shows the dialog from them and
 * refreshes the cache from the server. If there are none, or the read fails, it fetches the list
 * from the server, stores it, and shows the dialog only then. onActivityCreated builds the grid
 * from mDatas; a grid tap passes the chosen channel to the listener and closes the dialog.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.ViewHolder;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择发布话题的频道
 */

public class SelectChannelDialog extends DialogFragment implements View.OnClickListener {

    private ISelectChannel iSelectChannel;
    private MyGridView gridView;
    private SelectChannelAdapter adapter;
    /**
     * Host activity from showChannel, used for the fragment manager and for the loading and toast
     * helpers; it is null until showChannel runs.
     */
    private BaseActivity baseActivity;
    /**
     * Channels shown in the grid, set from the database read or the server fetch, in both cases
     * before show is called.
     */
    private List<TopicChannel> mDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_channel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDatas == null) {
            // Re-created without its channel list (e.g. after rotation); close instead of showing.
            dismiss();
            return;
        }
        gridView = (MyGridView) getView().findViewById(R.id.GridView);
        adapter = new SelectChannelAdapter(getContext(), mDatas);
        gridView.setAdapter(adapter);
        // A transparent selector, so tapping a cell draws no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Indexes mDatas directly; it is the same list handed to the adapter, so positions
                // match.
                TopicChannel topicChannel = mDatas.get(pos);
                if (iSelectChannel != null) {
                    iSelectChannel.select(topicChannel);
                }
                dismiss();
            }
        });
        getView().findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    public void showChannel(final BaseActivity baseActivity, ISelectChannel iSelectChannel) {
        this.baseActivity = baseActivity;
        this.iSelectChannel = iSelectChannel;
        // The database result decides between the cached path and the network path.
        DataHelper.getInstance().getSelectChannels(new DatabaseCallBack<List<TopicChannel>>() {
            @Override
            public void onError(String msg) {
                // A failed read goes straight to the server without the loading indicator that the
                // empty-result branch shows.
                getTopicChannelList();
            }

            @Override
            public void onSuccess(List<TopicChannel> result) {
                if (result != null && result.size() > 0) {
                    mDatas = result;
                    // Shows from the cache first, so the user sees channels without waiting for
                    // the network.
                    show(baseActivity.getSupportFragmentManager(), "selectChannelDialog");
                    // initData refreshes only the stored rows; the grid keeps the list it was
                    // shown with and does not update.
                    initData();
                } else {
                    baseActivity.showLoading("");
                    getTopicChannelList();
                }
            }
        });
    }

    public void initData() {
        // Same request as getTopicChannelList, with the access token passed as a query parameter.
        String uri = HttpConstants.TOPIC_CHANNEL_LIST_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(uri, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray result) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<TopicChannel>>() {
                    }.getType();
                    List<TopicChannel> topicChannelList = gson.fromJson(result.toString(), listType);
                    // Clears before inserting, so the cache holds exactly the server's list; if
                    // parsing throws on the line above, the clear is skipped and the old cache
                    // stays.
                    DataHelper.getInstance().clearSelectChannels();
                    DataHelper.getInstance().insertSelectChannels(topicChannelList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * 获取话题频道列表
     */
    private void getTopicChannelList() {
        String uri = HttpConstants.TOPIC_CHANNEL_LIST_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(uri, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray result) {
                try {
                    // Dismisses loading first, so the indicator goes away even if parsing then
                    // throws into the catch.
                    baseActivity.dismissLoading();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<TopicChannel>>() {
                    }.getType();
                    mDatas = gson.fromJson(result.toString(), listType);
                    // No clear here, because this path runs only after the cache read was empty or
                    // failed.
                    DataHelper.getInstance().insertSelectChannels(mDatas);
                    // Reached only when parsing succeeds; a parse error leaves the dialog unshown.
                    show(baseActivity.getSupportFragmentManager(), "selectChannelDialog");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                try {
                    baseActivity.dismissLoading();
                    // On a network failure the user sees a toast, and the dialog is never shown.
                    baseActivity.showToast(baseActivity.getResources().getString(R.string.netness_tip));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public class SelectChannelAdapter extends ArrayAdapter<TopicChannel> {

        public SelectChannelAdapter(Context context, List<TopicChannel> datas) {
            // Resource id 0 is passed because getView builds each row itself through ViewHolder.
            super(context, 0, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = ViewHolder.get(getContext(), convertView, parent, R.layout.share_mode_item, position);
            TopicChannel toicChannel = getItem(position);
            vh.setText(R.id.label, toicChannel.getTitle());
            // Loads the icon without animation and falls back to im_default_pic when loading
            // fails.
            Glide.with(getContext())
                    .load(toicChannel.getIcon_url())
                    .dontAnimate()
                    .error(R.drawable.im_default_pic)
                    .into((ImageView) vh.getView(R.id.logo));
            return vh.getConvertView();
        }
    }

    public interface ISelectChannel {
        void select(TopicChannel channel);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                // Cancel only dismisses; the channel listener is not called.
                dismiss();
                break;

            default:
                break;
        }
    }
}
