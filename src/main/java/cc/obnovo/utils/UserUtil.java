/*
 * View helpers for user data: an identity badge, a country flag from bundled assets, a currency
 * symbol and a default-avatar check.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.User;

import com.bumptech.glide.Glide;

public class UserUtil {

    public static void setAuthBadge(Context context, User user, ImageView imageView) {
        if (imageView == null || user == null) {
            return;
        }
        // The badge shows for any identity above 0; 1 and 4 share one image, and values above 4
        // are shown with whatever image the view already held.
        if (user.getAuth_identity() > 0) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        switch (user.getAuth_identity()) {
            case 1:
                imageView.setImageResource(R.mipmap.vip_club);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.vip_daren);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.vip_person);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.vip_club);
                break;
            default:
                break;
        }
    }

    public static void loadCountryFlag(Context context, User user, ImageView imageView) {
        // The flag is the asset pic/<country>.png with the code lowercased, so "CN" loads
        // pic/cn.png; blank or whitespace-only countries fall back to that same file.
        if (!StringUtil.isEmpty(user.getCountry())) {
            Glide.with(context).load(Uri.parse("file:///android_asset/pic/" + user.getCountry().toLowerCase() + ".png")).asBitmap().into(imageView);
        } else {// 默认中国
            Glide.with(context).load(Uri.parse("file:///android_asset/" + "pic/" + "cn" + ".png")).asBitmap().into(imageView);
        }
    }

    public static String getCurrencySymbol(String currencyCode) {
        // Anything but CNY, including null, gives "$"; the comparison ignores case.
        String currencySymbol = "$";
        if ("CNY".equalsIgnoreCase( currencyCode )) {
            currencySymbol = "￥";
        } else if ("USD".equalsIgnoreCase( currencyCode )) {
            currencySymbol = "$";
        }
        return currencySymbol;
    }

    /**
     * 是否是默认头像
     *
     * @param user
     * @return
     */
    public static boolean hasDefaultAvatar(User user) {
        String avatar = "avatar.png";
        // Compares the text after the last '/' of avatar_original with avatar.png; a value without
        // '/' is compared whole. A null user or blank avatar returns false.
        if (user != null && !StringUtil.isEmpty(user.getAvatar_original()) && avatar.equals(user.getAvatar_original().substring(user.getAvatar_original().lastIndexOf("/") + 1, user.getAvatar_original().length()))) {
            return true;
        }
        return false;
    }

}
