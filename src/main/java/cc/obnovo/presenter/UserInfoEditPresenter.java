/*
 * Edits the signed-in user's profile. uploadAvatar sends a chosen image file to public storage and
 * passes the returned URL to the View. updateUserInfo posts the profile fields as form parameters,
 * with the cached access token, to the profile endpoint. On success the server's JSON reply
 * becomes the new User: it is saved to the local database, set as the app's current user, and
 * posted on EventBus to both the profile and edit screens, and then the host activity finishes.
 * setView must be called before an upload succeeds, because the success callback always calls the
 * View.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.fragment.ProfileFragment;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.FileUploadManager;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserInfoEditPresenter
        implements LifecycleCallbacks {

    /**
     * Host activity. It supplies the app cache that holds the access token, the loading indicator,
     * toasts and finish().
     */
    private BaseActivity activity;
    private User user;
    private View view;
    private boolean editing = false;

    public UserInfoEditPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public interface View {
        void setAvatar(String url);
    }

    public void setView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Each text field is added only when it is non-empty, so a blank field is left out of the
     * request instead of being sent as an empty string. voice, voice_length and gender are always
     * sent. This method never shows the loading indicator itself, though both of its callbacks
     * dismiss one.
     */
    public void updateUserInfo(User user) {
        String url = HttpConstants.UPDATE_PROFILE_URL + "?access_token=" +
                activity.getLangLandApp().getCacheData().getAccessToken();
        Map<String, String> params = new HashMap<>();
        if (!StringUtil.isEmpty(user.getFull_name())) {
            params.put("full_name", user.getFull_name());
        }
        if (!StringUtil.isEmpty(user.getBirthday())) {
            params.put("birthday", user.getBirthday());
        }
        if (!StringUtil.isEmpty(user.getAvatar_original())) {
            String avatar = user.getAvatar_original();
            // Keeps the path from "uploads" onward, so a value like <prefix>/uploads/image/a.jpg
            // is sent as uploads/image/a.jpg. A value without that segment is sent unchanged.
            if (-1 != avatar.indexOf("uploads")) {
                avatar = avatar.substring(avatar.indexOf("uploads"), avatar.length());
            } else {
                avatar = user.getAvatar_original();
            }
            params.put("avatar_original", avatar);
        }
        if (!StringUtil.isEmpty(user.getCountry())) {
            params.put("country", user.getCountry());
        }
        if (!StringUtil.isEmpty(user.getAreacode())) {
            params.put("areacode", user.getAreacode());
        }
        if (!StringUtil.isEmpty(user.getCompany())) {
            params.put("company", user.getCompany());
        }
        if (!StringUtil.isEmpty(user.getJob())) {
            params.put("job", user.getJob());
        }
        if (!StringUtil.isEmpty(user.getSchool())) {
            params.put("school", user.getSchool());
        }
        if (!StringUtil.isEmpty(user.getSpecialty())) {
            params.put("specialty", user.getSpecialty());
        }
        if (!StringUtil.isEmpty(user.getIntro())) {
            params.put("intro", user.getIntro());
        }
        // A voice clip is sent only when its length is positive, and its path is trimmed to start
        // at "uploads" like the avatar. Otherwise both keys are still sent, as an empty path and
        // "0".
        if (!StringUtil.isEmpty(user.getVoice()) && user.getVoice_length() > 0) {
            String voice = user.getVoice();
            voice = voice.substring(voice.indexOf("uploads"), voice.length());
            params.put("voice", voice);
            params.put("voice_length", "" + user.getVoice_length());
        } else {
            params.put("voice", "");
            params.put("voice_length", "0");
        }
        params.put("gender",String.valueOf(user.getGender()));

        // Languages are sent as indexed bracket keys. For example, the second entry yields
        // language[1][language_id], language[1][level] and language[1][type]. n always equals i,
        // and the user's language list must not be null.
        int n = 0;
        for (int i = 0; i < user.getUser_language().size(); i++) {
            LanguageInfo languageModel = user.getUser_language().get(i);
            params.put("language[" + n + "][language_id]", languageModel.getLanguage_id());
            params.put("language[" + n + "][level]", String.valueOf(languageModel.getLevel()));
            params.put("language[" + n + "][type]", String.valueOf(languageModel.getType()));
            n++;
        }

        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.update_succes_msg));
                // What gets stored, set as current and posted to listeners is the User parsed from
                // the reply, not the User passed in.
                User user = new Gson().fromJson(t, User.class);
                DataHelper.getInstance().updateUserProfile(user);
                activity.getLangLandApp().setCurrentUser(user);
                EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));
                EventBus.getDefault().post(new UserInfoEditActivity.UserInfoEditEvent(user));
                activity.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the loading indicator is dismissed. No message is shown and the
                // activity stays open.
                activity.dismissLoading();
            }

        });

    }

    /**
     * Uploads the file under the "uploads/image" key prefix. A loading message is shown until
     * either the success or the fail callback runs. Progress updates are ignored.
     */
    public void uploadAvatar(String filePath) {

        activity.showLoading(activity.getString(R.string.up_load_head_icon));
        FileUploadManager.uploadPublic(new File(filePath), "uploads/image", new FileUploadCallBack() {
            @Override
            public void upProgress(double progress, String key) {

            }

            @Override
            public void onSuccess(String fileUrl) {
                activity.dismissLoading();
                view.setAvatar(fileUrl);
                if (activity.isFinishing()) {

                    user.setAvatar_original(fileUrl);
                    updateUserInfo(user);

                }

            }

            @Override
            public void onFail(String tip, String key) {
                activity.dismissLoading();
                // The tip, not the upload key, is shown to the user.
                activity.showToast(tip);
            }
        });
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
