/*
 * Rebuilds a horizontal row of friend avatars from an Intimacy model. There is one cell per listed
 * user, each opening that user's profile on tap, with medal icons on the first three. Cells share
 * the row width equally through weight 1 and zero width. After the user cells, a counter cell is
 * appended when the total friend count reaches count + 1.
 */
package cc.obnovo.utils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.base.SuperBaseActivity;
import cc.obnovo.datacenter.model.Intimacy;
import cc.obnovo.datacenter.model.IntimacyUsers;

import com.bumptech.glide.Glide;

/**
 * 好友列表帮助
 *
 */
public class IntimacyUtil {

    public static void fillIntimacyLayout(LinearLayout intimacy_layout, Intimacy intimacy,
                                          LayoutInflater layoutInflater, final SuperBaseActivity activity, int count) {

        // Clearing first lets the method run again on the same layout without duplicating cells.
        intimacy_layout.removeAllViews();
        for (int i = 0; i < intimacy.getIntimacy_users().size(); i++) {

            final IntimacyUsers user = intimacy.getIntimacy_users().get(i);
            // Inflated without a parent, so the view has no layout params until it is added below.
            View view = layoutInflater.inflate(R.layout.intimacy_user, null);

            ImageView user_head_pic = (ImageView) view.findViewById(R.id.user_head_pic);
            ImageView top_icon = (ImageView) view.findViewById(R.id.top_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent = new Intent(activity, UserInfoActivity.class);

                    // The id is passed as a String extra under "userid".
                    intent.putExtra("userid",  ""+user.getUser_id());
                    activity.startIntentSlideRight(intent);


                }
            });

            // 头像
            Glide.with(activity.getApplicationContext()).load(user.getAvatar_small())
                    .dontAnimate()
                    .placeholder(R.mipmap.default_head)
                    .into(user_head_pic);
            // 前三的标志

            if (i == 0) {
                top_icon.setVisibility(View.VISIBLE);
                top_icon.setImageResource(R.mipmap.top_1_icon);
            } else if (i == 1) {
                top_icon.setVisibility(View.VISIBLE);
                top_icon.setImageResource(R.mipmap.top_2_icon);

            } else if (i == 2) {
                top_icon.setVisibility(View.VISIBLE);
                top_icon.setImageResource(R.mipmap.top_3_icon);

            }

            intimacy_layout.addView(view);

            // Params are read after addView, which gives the view LinearLayout params; reading
            // them earlier would yield null.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = 1.0f;
            params.width = 0;
            view.setLayoutParams(params);

            // The break comes after the cell is added, so up to count + 1 users are shown; e.g.
            // count 4 shows indices 0 to 4.
            if (i == count)
                break;

        }

        // 更多
        if (intimacy.getIntimacy_num() >= count + 1) {
            View view = layoutInflater.inflate(R.layout.intimacy_user_more, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            TextView num = (TextView) view.findViewById(R.id.num);
            int numInt = intimacy.getIntimacy_num();
            // Counts up to 98 are shown exactly; 99 and above show "99+".
            if (numInt < 99) {
                num.setText("" + (numInt));
            } else {
                num.setText("99+");
            }

            intimacy_layout.addView(view);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = 1.0f;
            params.width = 0;
            view.setLayoutParams(params);
        }
    }

}
