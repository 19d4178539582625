/*
 * Adds or removes blacklist entries for the signed-in user. It calls the app server first and,
 * only if that succeeds, repeats the change in the TIM friendship manager and in ProfileManager.
 * Both methods follow the same steps: a permission check on Android M and above, a loading dialog
 * on the hosting BaseActivity, the server call, then the IM call. Every server or IM outcome
 * dismisses the dialog, shows a toast and notifies the listener. Only the first id in userIds is
 * sent to the server, while the whole list goes to the IM SDK and ProfileManager.
 */
package cc.obnovo.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.ProfileManager;

import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListPresenter {

    /**
     * The host screen supplies the loading dialog, toasts, strings and the cached access token. It
     * is held for as long as the presenter lives.
     */
    private BaseActivity activity;

    public BlackListPresenter(BaseActivity activity){
        this.activity = activity;
    }

    public void addToBlackList(final List<String> userIds, final AddBlackListListener listener){
        // On API 23 and above, all three runtime permissions must already be granted. If any is
        // missing, the listener fails at once, with no dialog, no toast and no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || LangLandApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                listener.onFailure();
                return;
            }
        }
        //pop up dialog first
        activity.showLoading("");
        Map<String,String> map = new HashMap<>();
        // Only userIds.get(0) is sent, so an empty list throws here, after the loading dialog is
        // already shown.
        map.put("black_user_id",userIds.get(0));
        String URL = HttpConstants.BLACKLIST_URL
                +
                "?access_token="+activity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpPostText(URL, map, new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                // The server accepted the block, so the IM blacklist is updated next. An IM error
                // still reports failure to the listener, even though the server call succeeded.
                TIMFriendshipManager.getInstance().addBlackList(userIds, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        if (listener!=null) listener.onFailure();
                        activity.dismissLoading();
                        activity.showToast(activity
                                .getString(R.string.add_blacklist_failed));
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> timFriendResults) {
                        ProfileManager.getInstance().addContactIds(userIds);
                        //here we need to remove the data from follower table as well.
                        if (listener!=null) listener.onSuccess();
                        ProfileManager.getInstance().addContactIds(userIds);
                        // Deletes the local follow relation from the current user, using the
                        // cached user id as a string, to the first blocked id.
                        DataHelper.getInstance().unfollow(activity.getLangLandApp().getCacheData().getUserId()+"" ,userIds.get(0));
                        activity.dismissLoading();
                        activity.showToast(activity
                                .getString(R.string.add_blacklist_succeeded));

                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                if (listener!=null) listener.onFailure();
                activity.dismissLoading();
                activity.showToast(activity
                        .getString(R.string.add_blacklist_failed));
            }
        });

    }

    /**
     * Mirrors addToBlackList: on server success it removes the ids from the IM blacklist and from
     * ProfileManager's contact ids.
     */
    public void removeFromBlackList(final List<String> userIds, final RemoveBlackListListener listener){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || LangLandApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Unlike addToBlackList, a missing permission here also shows a long toast before
                // the listener fails.
                Toast.makeText(LangLandApp.instance, R.string.tim_permission_error, Toast.LENGTH_LONG).show();
                listener.onFailure();
                return;
            }
        }
        //pop up dialog first
        activity.showLoading("");
        // The blocked user's id is a path segment, and the request is a DELETE with no body map.
        String URL = HttpConstants.BLACKLIST_URL
                +
                "/"+userIds.get(0)
                +
                "?access_token="+activity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpDeleteText(URL, new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                // The IM removal runs only after the server deletion succeeds. An IM error reports
                // failure even though the server entry is already gone.
                TIMFriendshipManager.getInstance().delBlackList(userIds, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        if (listener!=null) listener.onFailure();
                        activity.dismissLoading();
                        activity.showToast(activity
                                .getString(R.string.remove_blacklist_failed));
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> timFriendResults) {
                        ProfileManager.getInstance().removeContactIds(userIds);
                        if (listener!=null) listener.onSuccess();
                        ProfileManager.getInstance().removeContactIds(userIds);
                        activity.dismissLoading();
                        activity.showToast(activity
                                .getString(R.string.remove_blacklist_succeeded));
                    }
                });
            }

            // A server failure on removal shows a toast and notifies the listener.
            @Override
            public void onFailure(int i, String s) {
                if (listener!=null) listener.onFailure();
                activity.dismissLoading();
                activity.showToast(activity
                        .getString(R.string.remove_blacklist_failed));
            }
        });

    }


    /**
     * Outcome callback for addToBlackList. It carries no data, only success or failure.
     */
    public interface AddBlackListListener {

        void onSuccess();

        void onFailure();
    }

    /**
     * Outcome callback for removeFromBlackList, shaped the same as AddBlackListListener.
     */
    public interface RemoveBlackListListener {

        void onSuccess();

        void onFailure();
    }
}
