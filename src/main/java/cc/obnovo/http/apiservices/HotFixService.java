/*
 * Asks the server for Android patch information that matches the app's package, version code and
 * current patch version.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.HotFix;
import cc.obnovo.http.HttpResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 增量更新和热修复补丁
 */

public interface HotFixService {


    /**
     * All five filters are strings sent as query parameters, so is_open and issue_rule must
     * already be formatted by the caller.
     */
    @GET("app/android_hotfix")
    Observable<HttpResponse<HotFix>> getNetPatchInfo(@Query("package_name") String packName,
                                                     @Query("app_version_code") String versionCode,
                                                     @Query("patch_version") String patchVersion,
                                                     @Query("is_open") String isOpen,
                                                     @Query("issue_rule") String issueRule);
}
