/*
 * Loads a saved hot-fix patch at startup and fetches, downloads and applies new ones through
 * AndFix's PatchManager. The applied patch version is kept in SharedPreferences under
 * "patch_version" plus the app versionCode, so a new app build starts from "0" and loads no patch.
 * checkHotFix sends the package name, versionCode and saved patch version to the server. A
 * non-null HotFix it returns is downloaded to a file and passed to applyPatch, which records the
 * new version. applyPatch reads packageInfo, which is set by checkHotFix.
 */
package cc.obnovo.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cc.obnovo.datacenter.model.HotFix;
import cc.obnovo.download.DownloadFile;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;

import rx.schedulers.Schedulers;

public class LanglandPatchManager {

    private static LanglandPatchManager instance;
    private com.alipay.euler.andfix.patch.PatchManager patchManager;
    /**
     * Set by checkHotFix and read by applyPatch to build the preference key.
     */
    private PackageInfo packageInfo = null;

    private LanglandPatchManager() {
    }

    public static LanglandPatchManager getInstance() {
        if (instance == null) {
            instance = new LanglandPatchManager();
        }
        return instance;
    }

    /**
     * The AndFix manager is created once from the first context passed in, and later contexts are
     * not used.
     */
    public com.alipay.euler.andfix.patch.PatchManager getPatchManager(Context context) {
        if (patchManager == null) {
            patchManager = new com.alipay.euler.andfix.patch.PatchManager(context);
        }
        return patchManager;
    }

    /**
     * Starts AndFix with the saved patch version and loads stored patches only when a version
     * other than "0" was saved. It returns the singleton for chaining. If the package info lookup
     * fails, nothing is started.
     */
    public LanglandPatchManager initPatch(Context context) {
        try {
            String defaultVersion = SharedPreferencesUtil.getString(context, "patch_version" +
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, "0");
            getPatchManager(context).init(defaultVersion);
            if (!"0".equals(defaultVersion)) {
                getPatchManager(context).loadPatch();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void checkHotFix(final Context context) {
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String defaultVersion = SharedPreferencesUtil.getString(context, "patch_version" +
                    packageInfo.versionCode, "0");
                // Runs the patch check for this package and build, reporting the currently saved
                // patch version.
                NetworkManager.getInstance().hotFixObservable(context.getPackageName(),"" + packageInfo.versionCode, defaultVersion, "1", "1")
                    .subscribe(new HttpResponseSubscriber() {
                        @Override
                        public void onSuccess(Object data) {
                            handleHotFix((HotFix)data);
                        }

                        public void handleHotFix(HotFix hotfix) {
                            if (hotfix != null) {
                                downloadPatch(hotfix, context);
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {

                        }
                        @Override
                        protected boolean isShowToast() {
                            // Failures are not shown to the user as a toast, so the check runs
                            // silently.
                            return false;
                        }
                    });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void downloadPatch(final HotFix hotfix, final Context context) {
        final String url = hotfix.getPatch_url();
        // The file name comes from the URL's hashCode, so the same URL always maps to the same
        // file in directory 4 of FileManager.
        String path = FileManager.getInstance().getDirectory(4).getAbsolutePath() + File.separator + "patch_" + url.hashCode() + ".apatch";
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.downloadFile(url, path, Schedulers.io())
                .subscribe(new HttpResponseSubscriber<String>() {
                    @Override
                    public void onSuccess(String path) {
                        applyPatch(path, hotfix, context);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        super.onFailure(e);
                    }
                });
    }

    private void applyPatch(final String path, final HotFix hotfix, Context context) {
        if (path != null) {
            try {
                // AndFix is restarted with the new patch version before the file is added. The
                // version is saved only after addPatch returns, so on an IOException the old
                // version stays in place.
                getPatchManager(context).init("" + hotfix.getPatch_version());
                getPatchManager(context).addPatch(path);
                SharedPreferencesUtil.putString(context, "patch_version" +packageInfo.versionCode, "" + hotfix.getPatch_version());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
