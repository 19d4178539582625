/*
 * Supplies the rows of a share dialog: each row shows a target's logo and label, and tapping it
 * asks the dialog to share through that target. The targets are fixed at construction, with an
 * optional first entry decided by the dialog followed by two further targets. getView builds each
 * row and attaches a click handler bound to that row's mode, and setLogo picks the icon and text
 * from the mode's integer value.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.common.Constants.ShareMode;
import cc.obnovo.component.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareAdpter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ShareMode> data = new ArrayList<ShareMode>();

    private Context context;

    private ShareDialog dialog;

    public ShareAdpter(Context context, ShareDialog dialog) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dialog = dialog;
        // The dialog decides whether the first entry is offered; the remaining two are listed in
        // this order every time.
        if (dialog.isShowLangland()) {
            data.add(ShareMode.LangLand);
        }
        data.add(ShareMode.WechatMoments);
        data.add(ShareMode.Wechat);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShareMode getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell entries apart.
        return 0;
    }

    /**
     * Captures the mode at bind time so each row shares through its own target.
     */
    class MyOnClick implements View.OnClickListener {
        private ShareMode mode;

        public MyOnClick(ShareMode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            // With no dialog the tap does nothing.
            if (dialog != null) {
                dialog.share(mode);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListView listView = null;

        // A fresh row is inflated on every call and convertView is not reused, so each row gets a
        // new holder and click handler.
        listView = new ListView();
        convertView = inflater.inflate(R.layout.share_mode_item, null);
        listView.logo = (ImageView) convertView.findViewById(R.id.logo);
        listView.label = (TextView) convertView.findViewById(R.id.label);

        convertView.setOnClickListener(new MyOnClick(getItem(position)));

        setLogo(listView, data.get(position));
        convertView.setTag(listView);
        return convertView;
    }

    /**
     * Maps the mode's integer value to a logo and label; a value outside 0 to 11 leaves both as
     * the layout defines them.
     */
    private void setLogo(ListView listView, ShareMode mode) {
        switch (mode.getValue()) {
            case 0:
                listView.logo.setImageResource(R.mipmap.logo_sinaweibo);
                listView.label.setText(context.getString(R.string.sinaweibo));
                break;
            case 1:
                listView.logo.setImageResource(R.mipmap.logo_wechat);
                listView.label.setText(context.getString(R.string.wechatf));
                break;
            case 2:
                listView.logo.setImageResource(R.mipmap.logo_wechatmoments);
                listView.label.setText(
                        context.getString(R.string.wechatmoments));
                break;
            case 3:
                listView.logo.setImageResource(R.mipmap.logo_qq);
                listView.label.setText(context.getString(R.string.qq));
                break;
            case 4:
                listView.logo.setImageResource(R.mipmap.logo_facebook);
                listView.label.setText(context.getString(R.string.facebook));
                break;
            case 5:
                listView.logo.setImageResource(R.mipmap.logo_twitter);
                listView.label.setText(context.getString(R.string.twitter));
                break;
            case 6:
                listView.logo.setImageResource(R.drawable.logo_email);
                listView.label.setText(context.getString(R.string.email));
                break;
            case 7:
                listView.logo.setImageResource(R.drawable.logo_shortmessage);
                listView.label.setText(context.getString(R.string.shortmessage));
                break;
            case 8:
                listView.logo.setImageResource(R.mipmap.logo_langlandmoments);
                // This entry is labelled with the app's own name.
                listView.label.setText(context.getString(R.string.app_name));
                break;
            case 9:
                listView.logo.setImageResource(R.mipmap.logo_relay);
                listView.label.setText(context.getString(R.string.relay));
                break;
            case 10:
                listView.logo.setImageResource(R.mipmap.logo_instagram);
                listView.label.setText(context.getString(R.string.instagram));
                break;
            case 11:
                listView.logo.setImageResource(R.mipmap.logo_qqzone);
                listView.label.setText(context.getString(R.string.qzone));
                break;
        }
    }

    /**
     * Row holder for the logo and label views, stored as the row's tag.
     */
    private class ListView {
        public ImageView logo;
        public TextView label;
    }
}
