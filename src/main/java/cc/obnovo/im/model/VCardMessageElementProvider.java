/*
 * Shows a card message. createView inflates the card layout and caches the avatar, name and type
 * views along with the context. bindView fills those views from a VCardMessageElement and sets the
 * tap handler, so it depends on createView having run first on the same instance.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.GroupInfoActivity;
import cc.obnovo.activity.UserInfoActivity;

import com.bumptech.glide.Glide;

/**
 * Shows a vCard as a bubble with avatar, name and kind; a tap opens the user's or group's page.
 */
@MessageElementProviderLayoutRule
public class VCardMessageElementProvider implements MessageElementProvider {

    private LinearLayout cardContainer;
    private ImageView avatarView;
    private TextView nameView;
    private TextView typeView;
    private Context mContext;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        mContext = context;
        cardContainer = (LinearLayout) inflater.inflate(R.layout.vcard_message_item, viewGroup, false);
        avatarView = (ImageView) cardContainer.findViewById(R.id.vcard_avatar);
        nameView = (TextView) cardContainer.findViewById(R.id.vcard_name);
        typeView = (TextView) cardContainer.findViewById(R.id.vcard_type);
        return cardContainer;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        final VCardMessageElement element = (VCardMessageElement) messageElement;
        // Sent messages use the outgoing bubble and received ones the incoming bubble, reusing the
        // file message drawables.
        if (messageElement.isSelf()) {
            cardContainer.setBackgroundResource(R.drawable.file_message_out);
        } else {
            cardContainer.setBackgroundResource(R.drawable.file_message_in);
        }
        nameView.setText(element.getName());
        // The label is chosen by isGroup, so any card type other than "group" is labelled as a
        // friend.
        typeView.setText(element.isGroup() ? R.string.vcard_group : R.string.vcard_friend);
        // Loads the avatar URL without a fade animation and shows the default head image while it
        // loads.
        Glide.with(mContext).load(element.getAvatar()).dontAnimate().placeholder(R.mipmap.default_head).into(avatarView);
        // The listener is replaced on every bind, so a reused view always opens the card that is
        // bound now, captured as the final element.
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Group cards open GroupInfoActivity with the id under "group_id". User cards open
                // UserInfoActivity with the id under "userid".
                if (element.isGroup()) {
                    intent = new Intent(mContext, GroupInfoActivity.class);
                    intent.putExtra("group_id", element.getId());
                } else {
                    intent = new Intent(mContext, UserInfoActivity.class);
                    intent.putExtra("userid", element.getId());
                }
                mContext.startActivity(intent);
            }
        });
    }
}
