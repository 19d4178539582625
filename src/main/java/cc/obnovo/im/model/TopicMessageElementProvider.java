/*
 * Renders a shared topic card with a thumbnail and text, and opens the topic's detail screen on
 * tap. createView keeps the context and the inflated views. bindView chooses the background by
 * sender, picks the thumbnail URL by show type, and substitutes a default string for empty
 * content.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.TopicInfoActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.Topic;

import com.bumptech.glide.Glide;

@MessageElementProviderLayoutRule
public class TopicMessageElementProvider implements MessageElementProvider {

    private static final String TAG = TopicMessageElementProvider.class.getSimpleName();

    private ImageView topic_image;
    private TextView contentView;
    private LinearLayout topicContainer;
    private Context mContext;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        mContext = context;
        // Inflating with the parent but without attaching gives the root the parent's layout
        // params; the cast holds only while the root is a LinearLayout.
        topicContainer = (LinearLayout) inflater.inflate(R.layout.topic_message_item, viewGroup, false);
        topic_image = (ImageView) topicContainer.findViewById(R.id.topic_image);
        contentView = (TextView) topicContainer.findViewById(R.id.content);

        return topicContainer;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        final TopicMessageElement topicElement = (TopicMessageElement) messageElement;
        if(messageElement.isSelf()) {
            topicContainer.setBackgroundResource(R.drawable.file_message_out);
        } else {
            topicContainer.setBackgroundResource(R.drawable.file_message_in);
        }

        // The url stays null for show types other than image and video.
        String url = null;
        if (topicElement.getShow_type() == Topic.SHOW_TYPE_IMAGE) {
            url = topicElement.getImage_url();
        } else if (topicElement.getShow_type() == Topic.SHOW_TYPE_VIDEO) {
            url = topicElement.getCover_url();
        }
        Glide.with(mContext).load(url).dontAnimate().placeholder(R.mipmap.default_head).into(topic_image);
        // Empty or null content falls back to the share_topic_default_content string.
        contentView.setText(TextUtils.isEmpty(topicElement.getContent())? LangLandApp.instance.getString(R.string.share_topic_default_content) : topicElement.getContent());
        topicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicInfoActivity.class);
                // The detail screen receives the id under "topic_id". An element whose topic
                // failed to parse sends 0, because getId returns 0 in that case.
                intent.putExtra("topic_id", topicElement.getId());
                mContext.startActivity(intent);
            }
        });
    }
}
