/*
 * Supplies one cell per share target, in the fixed order of data. setLogo sets each cell's logo
 * and label, and a tap on the logo hands that target to the LLShareDialog. Every getView call
 * inflates a new cell and does not reuse convertView, so this class never reads back the holder
 * set as the tag.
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
import cc.obnovo.component.LLShareDialog;

public class LLShareAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater inflater;
  private LLShareDialog dialog;
  /**
   * Nine targets; this order is the display order, and getItem(position) indexes this array
   * directly.
   */
  private ShareMode[] data = new ShareMode[] {
          ShareMode.LangLand,
          ShareMode.Wechat,
          ShareMode.WechatMoments,
          ShareMode.SinaWeibo,
          ShareMode.QQ,
          ShareMode.Facebook,
          ShareMode.Twitter,
          ShareMode.Instagram,
          ShareMode.QQZone
  };

  public LLShareAdapter(Context context, LLShareDialog dialog) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.dialog = dialog;
  }

  @Override
  public int getCount() {
    return data.length;
  }

  @Override
  public ShareMode getItem(int position) {
    return data[position];
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ListView listview = new ListView();
    View view = inflater.inflate(R.layout.share_mode_item, null);
    listview.logo = (ImageView) view.findViewById(R.id.logo);
    listview.label = (TextView) view.findViewById(R.id.label);
    // Each cell gets its own listener bound to its target; only the logo responds to taps.
    listview.logo.setOnClickListener(new MyOnClick(getItem(position)));
    setLogo(listview, data[position]);
    view.setTag(listview);
    return view;
  }

  class MyOnClick implements View.OnClickListener {
    private ShareMode mode;

    public MyOnClick(ShareMode mode) {
      this.mode = mode;
    }

    @Override
    public void onClick(View v) {
      // With no dialog, a tap does nothing.
      if (dialog != null) {
        dialog.share(mode);
      }
    }
  }

  /**
   * Holder for the two child views of a cell; despite its name it is not android.widget.ListView.
   */
  private class ListView {
    public ImageView logo;
    public TextView label;
  }

  /**
   * Chooses the logo and label by ShareMode.getValue(), not by enum constant. A value with no
   * case, such as 9, leaves both views as the layout inflated them.
   */
  private void setLogo(ListView listview, ShareMode mode) {
    switch (mode.getValue()) {
      case 0:
        listview.logo.setImageResource(R.mipmap.logo_sinaweibo);
        listview.label.setText(context.getString(R.string.sinaweibo));
        break;
      case 1:
        listview.logo.setImageResource(R.mipmap.logo_wechat);
        listview.label.setText(context.getString(R.string.wechatf));
        break;
      case 2:
        listview.logo.setImageResource(R.mipmap.logo_wechatmoments);
        listview.label.setText(context.getString(R.string.wechatmoments));
        break;
      case 3:
        listview.logo.setImageResource(R.mipmap.logo_qq);
        listview.label.setText(context.getString(R.string.qq));
        break;
      case 4:
        listview.logo.setImageResource(R.mipmap.logo_facebook);
        listview.label.setText(context.getString(R.string.facebook));
        break;
      case 5:
        listview.logo.setImageResource(R.mipmap.logo_twitter);
        listview.label.setText(context.getString(R.string.twitter));
        break;
      case 6:
        listview.logo.setImageResource(R.drawable.logo_email);
        listview.label.setText(context.getString(R.string.email));
        break;
      case 7:
        listview.logo.setImageResource(R.drawable.logo_shortmessage);
        listview.label.setText(context.getString(R.string.shortmessage));
        break;
      case 8:
        listview.logo.setImageResource(R.mipmap.broadcast_icon);
        listview.label.setText(context.getString(R.string.langland_friend));
        break;
      case 10:
        listview.logo.setImageResource(R.mipmap.logo_instagram);
        listview.label.setText(context.getString(R.string.instagram));
        break;
      case 11:
        listview.logo.setImageResource(R.mipmap.logo_qqzone);
        listview.label.setText(context.getString(R.string.qzone));
        break;
    }
  }
}
