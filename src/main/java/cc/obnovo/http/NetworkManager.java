/*
 * Turns the app's server API into RxJava 1 Observables through one eagerly built singleton. Almost
 * every call gets its interface from ApiServicesFactory and runs through httpResponseTransformer,
 * which subscribes on the io scheduler, shows a toast when a response carries an intimacy gain and
 * unwraps the HttpResponse to its payload. The call may then pass through showWaitingTransformer
 * for a waiting indicator, and it is observed on the Android main thread. Several methods also
 * copy the server's answer into the local database through DataHelper or ProfileManager, and many
 * of these read the current user from LangLandApp.instance, which must be set first. The
 * deprecated compat methods subscribe at once and forward results to plain callbacks, returning
 * the Subscription so it can be cancelled; the others return the Observable for the caller to
 * subscribe to.
 */
package cc.obnovo.http;

import android.support.annotation.NonNull;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.HomeAdvertisement;
import cc.obnovo.component.ToastCommom;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DataProcessFunc;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.AccountStatue;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.datacenter.model.Course;
import cc.obnovo.datacenter.model.CourseBuyResult;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.HotFix;
import cc.obnovo.datacenter.model.IntimacyInfo;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.datacenter.model.PresentModule;
import cc.obnovo.datacenter.model.Region;
import cc.obnovo.datacenter.model.School;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.datacenter.model.TopicRecommand;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.apiservices.AdvertisementService;
import cc.obnovo.http.apiservices.BlackListService;
import cc.obnovo.http.apiservices.ChatOperationService;
import cc.obnovo.http.apiservices.CollectService;
import cc.obnovo.http.apiservices.CourseService;
import cc.obnovo.http.apiservices.CurrencySetService;
import cc.obnovo.http.apiservices.FollowShipApiService;
import cc.obnovo.http.apiservices.HotFixService;
import cc.obnovo.http.apiservices.LoginService;
import cc.obnovo.http.apiservices.OnLineConfigService;
import cc.obnovo.http.apiservices.OrderCourseService;
import cc.obnovo.http.apiservices.PasswordService;
import cc.obnovo.http.apiservices.PasswordSetService;
import cc.obnovo.http.apiservices.PresentMoneyService;
import cc.obnovo.http.apiservices.RegionService;
import cc.obnovo.http.apiservices.TopicService;
import cc.obnovo.http.apiservices.UrlApiService;
import cc.obnovo.http.apiservices.UserAuthService;
import cc.obnovo.http.apiservices.UserInfoService;
import cc.obnovo.http.apiservices.VoipService;
import cc.obnovo.http.apiservices.WithdrawCashService;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class NetworkManager {

    /**
     * Language code kept for request headers; it starts as "zh" and changes only through
     * setLanguageCodeHeader.
     */
    private String header_language_code = "zh";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking; the
     * private constructor keeps this the only instance.
     */
    private static NetworkManager ourInstance = new NetworkManager();

    public static NetworkManager getInstance() {
        return ourInstance;
    }

    private NetworkManager() {
    }


    //Unwraps the response and shows a toast when it carries an intimacy update
    private <T> Observable.Transformer<HttpResponse<T>, T> httpResponseTransformer() {
        // A new transformer is built on each call so T can follow each endpoint's response type.
        // The intimacy check must look at the wrapped HttpResponse before HttpResponseFunc reduces
        // it to T, because the extra data is gone after that map.
        return new Observable.Transformer<HttpResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<HttpResponse<T>> httpResponseObservable) {
                // The subscribeOn(Schedulers.io()) at the end of this chain moves the subscription
                // to the request onto the io scheduler, so the request starts off the main thread;
                // unsubscribing is moved to io as well.
                return httpResponseObservable.doOnNext(new Action1<HttpResponse<T>>() {
                    @Override
                    public void call(HttpResponse<T> httpResponse) {
                        // Either getExtra or getIntimacy_info may be null; a response without them
                        // passes through untouched and shows no toast.
                        final HttpResponseExtra extra = httpResponse.getExtra();
                        if (extra != null) {
                            final IntimacyInfo intimacyInfo = extra.getIntimacy_info();
                            if (intimacyInfo != null) {
                                // The user's name comes from the local database. If that lookup
                                // fails, the error is dropped and no toast appears, but the
                                // response still continues downstream.
                                DataHelper.getInstance().getUser(intimacyInfo.getUser_id(), new DatabaseCallBack<User>() {
                                    @Override
                                    public void onError(String err) {
                                    }

                                    @Override
                                    public void onSuccess(User user) {
                                        // The gain becomes the suffix text, e.g. an intimacy_up of
                                        // 5 gives " + 5", shown beside the user's full name.
                                        String intInfo = " + " + intimacyInfo.getIntimacy_up();
                                        ToastCommom.createToastConfig().ToastShow(LangLandApp.instance, null, user.getFull_name(), intInfo);
                                    }
                                });
                            }
                        }
                    }
                }).map(new HttpResponseFunc<T>()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io());
            }
        };
    }

    //Shows the waiting indicator on subscribe and hides it on terminate
    private <T> Observable.Transformer<T, T> showWaitingTransformer(final Action0 showWaiting, final Action0 hideWaiting) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // When either action is null the source is returned unchanged, so a caller never
                // gets a show hook without a matching hide hook.
                if (showWaiting == null || hideWaiting == null) {
                    return tObservable;
                }
                // doOnSubscribe sits below subscribeOn(mainThread), so showWaiting runs on the
                // main thread. The io subscribeOn from httpResponseTransformer is nearer the
                // source and still decides where the request runs. doOnTerminate fires only on
                // completion or error, on the thread that delivers that event, and not when the
                // subscriber unsubscribes first.
                return tObservable
                        .doOnSubscribe(showWaiting)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(hideWaiting);
            }
        };
    }


    /**
     * 设置语言类型 header
     */
    public void setLanguageCodeHeader(@NonNull String language) {
        // Replaces the stored code used by later requests; @NonNull marks null as unexpected, but
        // this setter does not check for it.
        header_language_code = language;
    }

    public String getLanguageCodeHeader() {
        return header_language_code;
    }


    //----------------------------------Http Compat-----------------------------

    @Deprecated
    public Subscription compatAsyncHttpGetText(String url, final HttpCallBack callBack) {
        // Subscribes at once and returns the Subscription, which the caller keeps in order to
        // cancel. callBack is only a listener: the local subscriber gets each outcome and forwards
        // its string, or its error code and message, unchanged on the main thread.
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getAsyncHttpCompatJSONObject(url)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String jsonElement) {
                        callBack.onSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(int err_code, String msg) {
                        callBack.onFailure(err_code, msg);
                    }
                });
    }

    /**
     * Passes postParams to the service's compat post call; the string result or the failure goes
     * straight to callBack on the main thread.
     */
    @Deprecated
    public Subscription compatAsyncHttpPostText(String url, Map<String, String> postParams, final HttpCallBack callBack) {

        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .postAsyncHttpCompatJSONObject(url, postParams)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String jsonElement) {
                        callBack.onSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(int err_code, String msg) {
                        callBack.onFailure(err_code, msg);
                    }
                });
    }

    /**
     * Same as the map overload, but a ready-made RequestBody goes to the service, so the caller
     * chooses content type and encoding.
     */
    @Deprecated
    public Subscription compatAsyncHttpPostText(String url, @NonNull RequestBody requestBody, final HttpCallBack callBack) {
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .postAsyncHttpCompatJSONObject(url, requestBody)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String jsonElement) {
                        callBack.onSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(int err_code, String msg) {
                        callBack.onFailure(err_code, msg);
                    }
                });
    }

    /**
     * Uses the service's compat put call with only the URL. Like the other compat calls, it
     * forwards results to callBack on the main thread and returns the live Subscription.
     */
    @Deprecated
    public Subscription compatAsyncHttpPutText(String url, final HttpCallBack callBack) {

        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .putAsyncHttpCompatJSONObject(url)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String jsonElement) {
                        callBack.onSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(int err_code, String msg) {
                        callBack.onFailure(err_code, msg);
                    }
                });
    }

    /**
     * Uses the compat delete call with only the URL; a failure reaches callBack as its code and
     * message.
     */
    @Deprecated
    public Subscription compatAsyncHttpDeleteText(String url, final HttpCallBack callBack) {

        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .deleteAsyncHttpCompatJSONObject(url)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseTextCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(String jsonElement) {
                        callBack.onSuccess(jsonElement);
                    }

                    @Override
                    public void onFailure(int err_code, String msg) {
                        callBack.onFailure(err_code, msg);
                    }
                });
    }

    /**
     * Uses the same get call as compatAsyncHttpGetText, but a JSON-object subscriber hands
     * callBack an org.json JSONObject. callBack's own methods are called directly; callBack is
     * never subscribed.
     */
    @Deprecated
    public Subscription compatAsyncHttpGetJSONObject(String url, final HttpResponseJSONObjectCompatSubscriber<JsonObject> callBack) {
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getAsyncHttpCompatJSONObject(url)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseJSONObjectCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(int code, JSONObject msg) {
                        callBack.onSuccess(code, msg);
                    }

                    @Override
                    public void onFailure(int code, Throwable t, JSONObject msg) {
                        callBack.onFailure(code, t, msg);
                    }
                });
    }

    /**
     * Posts post_params and reports through callBack's JSONObject callbacks; on failure callBack
     * receives the code, the Throwable and a JSONObject.
     */
    @Deprecated
    public Subscription compatAsyncHttpPostJSONObject(String url, final Map<String, String> post_params, final HttpResponseJSONObjectCompatSubscriber<JsonObject> callBack) {
        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .postAsyncHttpCompatJSONObject(url, post_params)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseJSONObjectCompatSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(int code, JSONObject msg) {
                        callBack.onSuccess(code, msg);
                    }

                    @Override
                    public void onFailure(int code, Throwable t, JSONObject msg) {
                        callBack.onFailure(code, t, msg);
                    }
                });
    }

    /**
     * Uses the service's compat JSON-array get call; on success callBack receives the code, the
     * message and a JSONArray.
     */
    @Deprecated
    public Subscription compatAsyncHttpGetJSONArray(String url, final HttpResponseJSONArrayCompatSubscriber<ListResultCompat> callBack) {

        return ApiServicesFactory.getFactory()
                .getApiService(UrlApiService.class)
                .getAsyncHttpCompatJSONArray(url)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int code, String msg, JSONArray listResultCompat) {
                        callBack.onSuccess(code, msg, listResultCompat);
                    }

                    @Override
                    public void onFailure(int code, Throwable t, JSONObject errorResponse) {
                        callBack.onFailure(code, t, errorResponse);
                    }
                });
    }


    //----------------------------Voip------------------------------------------------------
    public Observable<ResponseBody> wakeupVoip(String indalto_id) {
        // Returns the raw ResponseBody and skips httpResponseTransformer, so there is no
        // unwrapping and no intimacy toast. It repeats that transformer's io scheduling and still
        // delivers on the main thread.
        return ApiServicesFactory.getFactory().
                getApiService(VoipService.class).
                wakeUp(indalto_id).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //--------------------------------------follower------------------------------------
    public Observable<JsonElement> followWithAsy(final @NonNull List<User> mData, Action0 showWaiting, Action0 hideWaiting) {

        // Stays null if building the JSON throws, so callers must check for null before
        // subscribing; the exception is only printed.
        Observable<JsonElement> observable = null;
        try {
            // Each user becomes one entry in the follow array, e.g. two users give
            // {"follow":[{"follow_user_id":"7","status":1},{"follow_user_id":"9","status":0}]}. An
            // empty list sends an empty array.
            JSONArray follow = new JSONArray();
            for (User u : mData) {
                JSONObject param = new JSONObject();
                int status = 1;
                // A missing followship, or one in the cancelling state, sends status 0; any other
                // state sends 1. The local update below uses the same test to choose between
                // saving and unfollowing.
                if (u.getFollowship() == null || u.getFollowship().getState() == FollowShip.IS_CANCEL_ATTENTIONING) {
                    status = 0;
                }
                // Appending "" turns the user id into its string form before it goes into the
                // JSON.
                param.put("follow_user_id", u.getUser_id() + "");
                param.put("status", status);
                follow.put(param);
            }
            JSONObject unite_param = new JSONObject();
            unite_param.put("follow", follow);

            // The whole batch goes out as one JSON body, so every change reaches the server in a
            // single request.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), unite_param.toString());
            observable = ApiServicesFactory.getFactory().
                    getApiService(FollowShipApiService.class).
                    asyFollow(requestBody).
                    compose(httpResponseTransformer()).
                    compose(showWaitingTransformer(showWaiting, hideWaiting)).
                    map(new DataProcessFunc<JsonElement>() {
                        @Override
                        public void processData(JsonElement o) {
                            // Runs only after a successful response and before observeOn, so the
                            // database writes happen on the thread that delivered the response.
                            // Users still followed have their FollowShip saved; the others are
                            // unfollowed for the current user, who must be set in LangLandApp.
                            for (User u : mData) {
                                if (u.getFollowship() != null &&
                                        u.getFollowship().getState() != FollowShip.IS_CANCEL_ATTENTIONING) {
                                    DataHelper.getInstance().saveFollowShipAsync(u.getFollowship());
                                } else {
                                    // The id stored in the followship is used first; without a
                                    // followship the user's own id is used, e.g. user 9 with none
                                    // is unfollowed as "9".
                                    String followAttentionId = u.getFollowship() != null
                                            ? u.getFollowship().getFollow_user_id() : u.getUser_id() + "";
                                    DataHelper.getInstance().unfollow(LangLandApp.instance.getCurrentUser().getUser_id(), followAttentionId);
                                }
                            }
                        }
                    }).
                    observeOn(AndroidSchedulers.mainThread());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return observable;
    }

    /**
     * The FollowShip returned by the server is saved locally before it reaches the caller on the
     * main thread, and the optional waiting indicator covers the request.
     */
    public Observable<FollowShip> followWithAdd(@NonNull String followUid, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                addFollow(followUid).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                map(new DataProcessFunc<FollowShip>() {
                    @Override
                    public void processData(FollowShip followShip) {
                        DataHelper.getInstance().saveFollowShipAsync(followShip);
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * After the server confirms, the local follow from the current user to followUid is removed.
     * An error response skips the map, so local state stays as it was.
     */
    public Observable<JsonElement> followWithCancel(@NonNull final String followUid, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                cancelFollow(followUid).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                map(new DataProcessFunc<JsonElement>() {
                    @Override
                    public void processData(JsonElement d) {
                        DataHelper.getInstance().unfollow(LangLandApp.instance.getCurrentUser().getUser_id(), followUid);
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the full follow list and rebuilds the local record from it, so the server's list
     * replaces whatever the database held for the current user.
     */
    public Observable<List<User>> followWithGetList() {
        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                listFollow().
                compose(httpResponseTransformer()).
                map(new Func1<ListResult<User>, List<User>>() {
                    @Override
                    public List<User> call(ListResult<User> userListResult) {
                        // A null ListResult becomes a null list, which is handed to the next map.
                        return userListResult == null ? null : userListResult.getResp_data();
                    }
                }).
                map(new DataProcessFunc<List<User>>() {
                    @Override
                    public void processData(List<User> users) {
                        // Gathers each user's followship in list order and caches every profile
                        // through ProfileManager before the single replaceFollowShips call.
                        List<FollowShip> followShipList = new ArrayList<FollowShip>();
                        for (int i = 0; i < users.size(); i++) {
                            followShipList.add(users.get(i).getFollowship());
                            ProfileManager.getInstance().cacheUser(users.get(i));
                        }
                        DataHelper.getInstance().replaceFollowShips(LangLandApp.instance.getCurrentUser().getUser_id(), followShipList);
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each recommended user gets a new FollowShip set with setFollowship(0), replacing whatever
     * followship the server sent. Nothing is written to the database, and a null result passes on
     * as null.
     */
    public Observable<ListResult<User>> followWithGetRecoFollows() {
        return ApiServicesFactory.getFactory()
                .getApiService(FollowShipApiService.class)
                .getRecFollows()
                .compose(httpResponseTransformer())
                .map(new Func1<ListResult<User>, ListResult<User>>() {
                    @Override
                    public ListResult<User> call(ListResult<User> userListResult) {
                        if (userListResult == null) {
                            return null;
                        }
                        for (User user : userListResult.getResp_data()) {
                            FollowShip followShip = new FollowShip();
                            followShip.setFollowship(0);
                            user.setFollowship(followShip);
                        }
                        return userListResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies the server's check into the database: a null FollowShip removes the local follow to
     * user_id, and any other value is saved.
     */
    public Observable<FollowShip> followWithCheck(final String user_id) {
        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                checkFollow(user_id).
                compose(httpResponseTransformer()).
                map(new DataProcessFunc<FollowShip>() {
                    @Override
                    public void processData(FollowShip followShip) {
                        if (followShip == null) {
                            DataHelper.getInstance().unfollow(LangLandApp.instance.getCurrentUser().getUser_id(), user_id);
                        } else {
                            DataHelper.getInstance().saveFollowShipAsync(followShip);
                        }
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Building the body can throw JSONException before any request is made. The body is
     * {"follow_user_id":user_id,"is_star":isStar}, with isStar sent exactly as given.
     */
    public Observable<JsonElement> followWithStar(final String user_id, final int isStar, Action0 showWaiting, Action0 hideWaiting) throws JSONException {

        JSONObject param = new JSONObject();
        param.put("follow_user_id", user_id);
        param.put("is_star", isStar);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), param.toString());

        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                starFollow(requestBody).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                map(new DataProcessFunc<JsonElement>() {
                    @Override
                    public void processData(JsonElement d) {
                        // The local copy keeps only 1 as starred, and any other value, e.g. 2 or
                        // -1, is stored as 0, although the raw value went to the server.
                        int real_is_star = isStar == 1 ? 1 : 0;
                        DataHelper.getInstance().updateFollowStar(LangLandApp.instance.getCurrentUser().getUser_id(), user_id, real_is_star);
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * observeOn comes before the map here, so insertUser runs on the main thread once the
     * recommended user arrives.
     */
    public Observable<User> recoFriend() {
        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                recoFriend().
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread()).
                map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(User user) {
                        DataHelper.getInstance().insertUser(user);
                    }
                });
    }

    /**
     * Searches users by keyword and page. As in recoFriend, observeOn comes before both maps, so
     * unwrapping, profile caching and the database update all run on the main thread.
     */
    public Observable<List<User>> discoverFriend(String keyword, int page) {
        return ApiServicesFactory.getFactory().
                getApiService(FollowShipApiService.class).
                discoverFriend(keyword, page).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread()).
                map(new Func1<ListResult<User>, List<User>>() {
                    @Override
                    public List<User> call(ListResult<User> userListResult) {
                        return userListResult != null ? userListResult.getResp_data() : null;
                    }
                }).
                map(new DataProcessFunc<List<User>>() {
                    @Override
                    public void processData(List<User> d) {
                        // Exceptions in the local update are printed and caught by the nested try
                        // blocks, so the caller still gets the list; a null list skips the update.
                        // The follow ships from this single page go to replaceFollowShips for the
                        // current user.
                        try {
                            if (d != null) {
                                try {
                                    List<FollowShip> followShipList = new ArrayList<>();
                                    for (int i = 0; i < d.size(); i++) {
                                        User u = d.get(i);
                                        ProfileManager.getInstance().cacheUser(u);
                                        followShipList.add(u.getFollowship());
                                    }
                                    DataHelper.getInstance().replaceFollowShips(LangLandApp.instance.getCurrentUser().getUser_id(), followShipList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //-----------------------Topic--------------------------------
    public Observable<ListResult<Topic>> loadAttentionTopics(int page) {
        // Requests topics with the fixed first argument 3 and the given page. The page's topics
        // are inserted locally on the background thread before main-thread delivery; a null result
        // skips the insert.
        return ApiServicesFactory.getFactory().
                getApiService(TopicService.class).
                loadTopic(3, page).
                compose(httpResponseTransformer()).
                map(new DataProcessFunc<ListResult<Topic>>() {
                    @Override
                    public void processData(ListResult<Topic> d) {
                        if (d != null) {
                            List<Topic> list = d.getResp_data();
                            DataHelper.getInstance().insertTopics(list);
                        }
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each recommendation wraps a topic. Only the inner Topic of each is stored, in order, while
     * the caller still receives the full recommendation list.
     */
    public Observable<ListResult<TopicRecommand>> loadRecAttentionTopics() {
        return ApiServicesFactory.getFactory().
                getApiService(TopicService.class).
                loadRecTopic().
                compose(httpResponseTransformer()).
                map(new DataProcessFunc<ListResult<TopicRecommand>>() {
                    @Override
                    public void processData(ListResult<TopicRecommand> d) {
                        if (d != null) {
                            List<TopicRecommand> recommands = d.getResp_data();
                            List<Topic> list = new ArrayList<>();
                            for (TopicRecommand r : recommands) {
                                list.add(r.getTopic());
                            }
                            DataHelper.getInstance().insertTopics(list);
                        }
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Topic> publishTopic(UploadModel topic) {
        Observable<Topic> observable = null;
        // only an upload type of 0 is published; any other type yields null
        if (topic.getSourceType() == 0) {
            // Every value goes into the form map as a string: numbers pass through String.valueOf,
            // and fields the model leaves null stay null in the map.
            Map<String, String> params = new HashMap<>();
            params.put("language_id", topic.getLanguage_id());
            params.put("show_type", String.valueOf(topic.getShow_type()));
            params.put("image_url", topic.getImageUrl());
            params.put("voice_url", topic.getVoiceUrl());
            params.put("cover_url", topic.getCoverUrl());
            params.put("video_url", topic.getVideoUrl());
            params.put("file_size", String.valueOf(topic.getFileSize()));
            params.put("file_length", String.valueOf(topic.getDuration()));
            // Trimming writes back into the UploadModel that was passed in, so the caller's object
            // holds the trimmed content afterwards; null content is left null.
            if (topic.getContent()!=null) {
                topic.setContent(topic.getContent().trim());
            }
            params.put("content", topic.getContent());
            params.put("pay_type", String.valueOf(topic.getPay_type()));
            params.put("amount", String.valueOf(topic.getPrice()));
            params.put("channel_id",topic.getChannel_id());
            params.put("file_width", String.valueOf(topic.getVideo_width()));
            params.put("file_height", String.valueOf(topic.getVideo_height()));
            params.put("is_mount", String.valueOf(topic.getIs_private()));
            // chat_time is divided by 60f and sent as float text, e.g. 90 becomes "1.5" and 60
            // becomes "1.0".
            params.put("chat_time", String.valueOf(topic.getChat_time() / 60f));
            // Each label adds an indexed key, e.g. two labels give topic_poly_title[0] and
            // topic_poly_title[1], each holding that label's title.
            for (int i = 0; i < topic.getTopicLabels().size(); i++) {
                String id = topic.getTopicLabels().get(i).getTopic_poly_multi().getTopic_poly_title();
                params.put("topic_poly_title[" + i + "]", id);
            }

            // The saved location is split on commas: the first part is sent as lng and the second
            // as lat, e.g. "12.5,34.25" gives lng "12.5" and lat "34.25". When StringUtil.isEmpty
            // reports it empty, neither key is added.
            String loc = GPSUtil.getSavedLocation();
            if (!StringUtil.isEmpty(loc)){
                String str[] = loc.split(",");
                if (str.length>0) {
                    String lng = str[0];
                    String lat = str[1];
                    params.put("lng",lng);
                    params.put("lat",lat);
                }
            }

            observable =
                    ApiServicesFactory.getFactory().
                            getApiService(TopicService.class).
                            publishTopic(params).
                            compose(httpResponseTransformer()).
                            map(new DataProcessFunc<Topic>() {
                                // This topic is the published Topic from the server, shadowing the
                                // UploadModel parameter; it is inserted locally as a one-element
                                // list.
                                @Override
                                public void processData(Topic topic) {
                                    List<Topic> list = new ArrayList<>();
                                    list.add(topic);
                                    DataHelper.getInstance().insertTopics(list);
                                }
                            }).
                            observeOn(AndroidSchedulers.mainThread());
        }
        return observable;
    }


    //--------------------------------------present-money--------------------------------------------
    public Observable<JsonElement> presentMoney(String reward_user_id, float amount, String content, Action0 showWaiting, Action0 hideWaiting) {
        // The float amount is turned into text by String.valueOf, e.g. 2.5f gives "2.5" and 10f
        // gives "10.0"; the other two values are sent as given.
        Map<String, String> param = new HashMap<>();
        param.put("reward_user_id", reward_user_id);
        param.put("amount", String.valueOf(amount));
        param.put("content", content);
        return ApiServicesFactory.getFactory().
                getApiService(PresentMoneyService.class).
                presentMoney(param).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends reward_id as the only parameter and emits the PresentModule the server returns, with
     * the optional waiting indicator around the call.
     */
    public Observable<PresentModule> openPresentMoney(String reward_id, Action0 showWaiting, Action0 hideWaiting) {
        Map<String, String> param = new HashMap<>();
        param.put("reward_id", reward_id);

        return ApiServicesFactory.getFactory().getApiService(PresentMoneyService.class).
                open(param).compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queries by topic_id instead of a reward id; nothing is stored, and the PresentModule goes
     * straight to the caller.
     */
    public Observable<PresentModule> checkOpenPresent(String topic_id, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().getApiService(PresentMoneyService.class).
                checkIsOpen(topic_id).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------Collect----------------------------------------------------
    public Observable<JsonElement> collect(int topic_id, int type) {
        // Forwards topic_id and type to the service unchecked and attaches no waiting indicator.
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .collect(topic_id, type)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike collect, this call accepts waiting actions; neither call caches anything locally.
     */
    public Observable<JsonElement> cancelCollect(int topic_id, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .collectCancel(topic_id)
                .compose(httpResponseTransformer())
                .compose(showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * First page of collected topics. This class does not track paging, so the caller keeps the
     * cursor for loadMoreCollect.
     */
    public Observable<ListResult<Topic>> loadCollect() {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .getCollect()
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Continues the collected-topic list from cursor, which is sent unchanged.
     */
    public Observable<ListResult<Topic>> loadMoreCollect(String cursor) {
        return ApiServicesFactory.getFactory()
                .getApiService(CollectService.class)
                .getMoreCollect(cursor)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //--------------------------------------------withDraw----------------------------------------------
    public Observable<JsonElement> receiverAccount(String account, int account_type, String account_name, Action0 showWaiting, Action0 hideWaiting) {
        // Sends the receiving account, its type and the account name; the JsonElement reply is
        // returned as it is, with nothing stored.
        return ApiServicesFactory.getFactory().
                getApiService(WithdrawCashService.class).
                receiverAccount(account, account_type, account_name).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes the same three arguments as receiverAccount but calls the service's separate
     * receiverJiGouAccount endpoint.
     */
    public Observable<JsonElement> receiverJiGouAccount(String account, int account_type, String account_name, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(WithdrawCashService.class).
                receiverJiGouAccount(account, account_type, account_name).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //--------------------------------------------currency-----------------------------------------------
    public Observable<User> currencySet(String account_type, Action0 showWaiting, Action0 hideWaiting) {
        // Here observeOn(mainThread) comes before showWaitingTransformer and the map, so
        // hideWaiting and the user update run on the main thread.
        return ApiServicesFactory.getFactory().
                getApiService(CurrencySetService.class).
                currencySet(account_type).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(User user) {
                        // The returned User first becomes the current user and is then inserted
                        // into the database.
                        LangLandApp.instance.setCurrentUser(user);
                        DataHelper.getInstance().insertUser(user);
                    }
                });
    }

    /**
     * Returns the currency-initialisation reply as an untouched JsonElement for the caller to
     * parse.
     */
    public Observable<JsonElement> currencyInit(Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CurrencySetService.class).
                currencyInit().
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches exchange rates as a raw JsonElement, with the optional waiting indicator.
     */
    public Observable<JsonElement> exchangeRate(Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CurrencySetService.class).
                exchangeRate().
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------------status-------------------------------------

    public Observable<JsonElement> userAuthStatus(Action0 showWaiting, Action0 hideWaiting) {
        // The authentication status arrives as a raw JsonElement, and nothing is stored.
        return ApiServicesFactory.getFactory().
                getApiService(UserAuthService.class).
                userAuthStatus().
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The reply is a map from string keys to integers; no key is read here, so the caller
     * interprets it.
     */
    public Observable<Map<String, Integer>> userAuthIsPerfect(Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(UserAuthService.class).
                userAuthIsPerfect().
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }


    //------------------------Invitation/chat------------------------------
    public Observable<OrderChat> openInvitation(int topicId, double chatTime) {
        // Passes topicId and chatTime unchanged and emits the resulting OrderChat on the main
        // thread, with no waiting indicator.
        return ApiServicesFactory.getFactory().
                getApiService(ChatOperationService.class).
                openInvitation(topicId, chatTime).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Answers an invitation by group_id, forwarding confirm_status unchanged, and emits the
     * OrderChat the server returns.
     */
    public Observable<OrderChat> invitationHandle(String group_id, int confirm_status) {
        return ApiServicesFactory.getFactory().
                getApiService(ChatOperationService.class).
                invitationHandle(group_id, confirm_status).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //----------------------course -----------------------------------------------
    /**
     * 获取他人课程列表
     */
    public Observable<Course> getCourseListFromUserId(String kUid) {
        // kUid selects whose courses are fetched and the second service argument is fixed at "1";
        // the emitted value is a single Course object.
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                getCourseListFromUserId(kUid, "1").
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the CourseBuyResult from the server with the optional waiting indicator; nothing is
     * stored locally.
     */
    public Observable<CourseBuyResult> buyCourse(String trueName, String phoneNum, String courseId, Action0 showWaiting, Action0 hideWaiting) {
        // The service takes the course id first, in a different order from this method's
        // parameters.
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                buyCourse(courseId, trueName, phoneNum).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For example, payType 2 and useBalance 0 go out as "2" and "0".
     */
    public Observable<JsonElement> payCourse(int payType, int useBalance, String courseSn, Action0 showWaiting, Action0 hideWaiting) {
        // The pay type and balance flag are sent as strings, together with the fixed values "1" and
        // "app".
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                payCourse(payType + "", useBalance + "", courseSn, "1", "app").
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends kOrderId and returns the raw reply; no order state changes locally.
     */
    public Observable<JsonElement> applyForBack(String kOrderId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                applyForBack(kOrderId).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests a consume code for kOrderId and passes the reply through as a JsonElement.
     */
    public Observable<JsonElement> sendConsumeCode(String kOrderId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                sendConsumeCode(kOrderId).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Confirms by orderSn; like the other order calls, it stores nothing and shows the optional
     * waiting indicator.
     */
    public Observable<JsonElement> confirmCode(String orderSn, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                confirmCode(orderSn).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Polls the purchase state. Each time a request completes, repeatWhen resubscribes after a
     * 3-second delay, at most three times, so there are at most four requests. Replies reach the
     * subscriber as they arrive, and when the allowance runs out the handler completes and ends
     * the stream. An error is not repeated and ends polling at once.
     */
    public Observable<JsonElement> checkBuyState(String courseSn, String rechargeSn) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .checkBuyState(courseSn, rechargeSn)
                .compose(httpResponseTransformer())
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> completed) {
                        // range(1, 3) emits 1, 2 and 3, so zipWith lets only three completions
                        // through; the zipped number itself is not used afterwards.
                        return completed.zipWith(Observable.range(1, 3), new Func2<Void, Integer, Object>() {
                            @Override
                            public Object call(Void aVoid, Integer integer) {
                                return integer;
                            }
                        }).flatMap(new Func1<Object, Observable<?>>() {
                            @Override
                            public Observable<?> call(Object i) {
                                // Each completion let through becomes a 3-second wait before the
                                // next subscription. Observable.timer waits on the computation
                                // scheduler by default, and httpResponseTransformer's subscribeOn
                                // puts each new request back on io.
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    //----------------HotFix----------------------------
    public Observable<HotFix> hotFixObservable(String packageName, String versionCode, String patchVersion, String isOpen, String issueRule) {
        // HttpResponseFunc is applied directly instead of httpResponseTransformer, so patch checks
        // never show the intimacy toast but keep the same io scheduling and main-thread delivery;
        // all five string arguments are forwarded.
        return ApiServicesFactory.getFactory().
                getApiService(HotFixService.class).
                getNetPatchInfo(packageName, versionCode, patchVersion, isOpen, issueRule).
                map(new HttpResponseFunc<HotFix>()).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //--------------------------------evaluate-------------------------
    public Observable<ListResult<Evaluate>> getEvaluationList(String user_id) {
        // Evaluations come from UrlApiService, and the list is passed through without being
        // stored.
        return ApiServicesFactory.getFactory().getApiService(UrlApiService.class).getEvaluateListResult(user_id).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //--------------------------getBlackList------------------------
    public Observable<ListResult<User>> getBlackList() {
        // The blacklist is fetched fresh each time and not cached here.
        return ApiServicesFactory.getFactory().getApiService(BlackListService.class).getBlackList().
                compose(httpResponseTransformer()).observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------perfectUserInfo--------------------
    public Observable<User> perfectUserInfo(User user, String avatarUrl, Action0 showWaiting, Action0 hideWaiting) {
        // Reads the profile fields from user, which must be non-null. Gender goes as a string,
        // with a fixed "CN" and a fixed final argument 1, while avatarUrl is supplied separately.
        // The returned User is not stored here.
        return ApiServicesFactory.getFactory().getApiService(UserAuthService.class).
                perfectUserInfo(avatarUrl, user.getFull_name(), user.getGender() + "", "CN", user.getBirthday(), user.getIntro(), user.getIdentity(), 1).
                compose(httpResponseTransformer()).compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //----------------onLineVersion-------------------------------
    public Observable<Map<String, String>> getOnLineConfig() {
        // Always requests the "android" configuration and returns the string map as received.
        return ApiServicesFactory.getFactory()
                .getApiService(OnLineConfigService.class)
                .getOnLineConfig("android")
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //===================orderCourse===================================
    public Observable<ListResult<OrderCourse>> getOrderCourses(int type, int status) {
        // First page of order courses, filtered by type and status; getMoreOrderCourses continues
        // from a cursor.
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .getOrderCourses(type, status)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Paging continuation that sends the cursor as given.
     */
    public Observable<ListResult<OrderCourse>> getMoreOrderCourses(String cursor) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .getMoreOrderCourses(cursor)
                .compose(httpResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up one order by orderId, with the optional waiting indicator.
     */
    public Observable<OrderCourse> getOrderCourseInfo(String orderId, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory()
                .getApiService(OrderCourseService.class)
                .getOrderCourseInfo(orderId)
                .compose(httpResponseTransformer())
                .compose(showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Goes through CourseService rather than OrderCourseService, yet emits an OrderCourse for the
     * checked code.
     */
    public Observable<OrderCourse> verifyCode(String code, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                verifyCode(code).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one course by its numeric id, unlike getCourseListFromUserId, which takes a user id
     * string.
     */
    public Observable<Course> getCourseFromId(int course_id, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(CourseService.class).
                getCourseFromId(course_id).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //==============================ThirdLogin===========================================
    public Observable<EncryptedTokenInfo> thirdLogin(Map<String, String> params, Action0 showWaiting, Action0 hideWaiting) {
        // The caller supplies every login field in params. The EncryptedTokenInfo is not stored
        // here, so saving the token falls to the subscriber.
        return ApiServicesFactory.getFactory().getApiService(LoginService.class).
                thirdLogin(params).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //==============================accountLogin===========================================
    public Observable<EncryptedTokenInfo> accountLogin(Map<String, String> params, Action0 showWaiting, Action0 hideWaiting) {
        // Same flow as thirdLogin, but through the account-login endpoint.
        return ApiServicesFactory.getFactory().getApiService(LoginService.class).
                accountLogin(params).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 绑定手机号
     */
    public Observable<EncryptedTokenInfo> bindPhone(Map<String, String> map, Action0 showWaiting, Action0 hideWaiting) {
        // Binds a phone using caller-built fields and emits the EncryptedTokenInfo the server
        // returns.
        return ApiServicesFactory
                .getFactory()
                .getApiService(LoginService.class)
                .bindPhone(map)
                .compose(httpResponseTransformer())
                .compose(showWaitingTransformer(showWaiting, hideWaiting))
                .observeOn(AndroidSchedulers.mainThread());
    }

    //==============================resetPassword===========================================
    public Observable<JsonElement> isSetPassword(Action0 showWaiting, Action0 hideWaiting) {
        // Returns the raw reply on whether a password is set, for the caller to read from the
        // JsonElement.
        return ApiServicesFactory.getFactory().getApiService(PasswordSetService.class).
                isSetPassword().
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<JsonElement> retrievePassword(String account, String phoneCode, Action0 showWaiting, Action0 hideWaiting) {
        // Sends the fixed values 1 and "1" along with the account and the code.
        return ApiServicesFactory.getFactory().
                getApiService(PasswordService.class).
                findPasswordByPhone(account,phoneCode, 1, "1").
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the password string unchanged to the service's verify call.
     */
    public Observable<JsonElement> verifyPassword(String password, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(PasswordSetService.class).
                verifyPassword(password).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the AccountStatue from PasswordService, with the optional waiting indicator.
     */
    public Observable<AccountStatue> getAccountStatus(Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(PasswordService.class).
                getAccountStatus().
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the password string unchanged to the set-password call.
     */
    public Observable<JsonElement> setPassword(String password, Action0 showWaiting, Action0 hideWaiting) {
        return ApiServicesFactory.getFactory().
                getApiService(PasswordSetService.class).
                setPassword(password).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //==============================UserShare===========================================
    public Observable<User> getUserInfo(String kUid) {
        // The map runs before observeOn, on the thread that delivered the response.
        return ApiServicesFactory.getFactory().
                getApiService(UserAuthService.class).
                getUserInfo(kUid).
                compose(httpResponseTransformer()).
                map(new DataProcessFunc<User>() {
                    @Override
                    public void processData(final User user) {
                        // hasUser decides the write: a known id gets updateUserProfile and a new
                        // one gets insertUser. An error from the check is dropped and nothing is
                        // written.
                        DataHelper.getInstance().hasUser(user.getUser_id(), new DatabaseCallBack<Boolean>() {
                            @Override
                            public void onError(String err) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (aBoolean)
                                    DataHelper.getInstance().updateUserProfile(user);
                                else
                                    DataHelper.getInstance().insertUser(user);
                            }
                        });
                    }
                }).
                observeOn(AndroidSchedulers.mainThread());
    }

    //==============================TopicShare===========================================
    public Observable<Map<String, Integer>> shareTopicSucceedStat(String userId) {
        // Reports a successful share for userId and returns the integer map to the caller.
        return ApiServicesFactory.getFactory().
                getApiService(TopicService.class).
                shareTopicSucceedStat(userId).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //==========================获取手机已注册状态======================================
    public Observable<Map<String, Integer>> getPhoneStatus(String phone, int type) {
        // Checks a phone number's registration state for the given type and returns the integer
        // map untouched.
        return ApiServicesFactory.getFactory().getApiService(LoginService.class).
                phoneStatus(phone, type).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //===========================手机号注册=========================================
    public Observable<EncryptedTokenInfo> phoneReg(Map<String, String> params, Action0 showWaiting, Action0 hideWaiting) {
        // Registers by phone with caller-built params and emits the token info without storing it.
        return ApiServicesFactory.getFactory().
                getApiService(LoginService.class).
                phoneReg(params).
                compose(httpResponseTransformer()).
                compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }

    //============================loadRecommend===================================
    public Observable<ListResult<TopicChannel>> loadRecommend() {
        // Fetches recommended channels; unlike loadAttentionTopics, nothing is written to the
        // database.
        return ApiServicesFactory.getFactory().
                getApiService(TopicService.class).
                loadRecommend().
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }
    //=======================获取广告=============================================
    public Observable<ListResult<Advertisement>> getAdvertisement(Map<String, String> map) {
        // The caller's map goes to the advertisement lookup, and the list is passed through.
        return ApiServicesFactory.getFactory().getApiService(AdvertisementService.class).getAdvertisement(map).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same service but its own home endpoint, returning a single HomeAdvertisement.
     */
    public Observable<HomeAdvertisement> getHomeAdvertisement(Map<String, String> map) {
        return ApiServicesFactory.getFactory().getApiService(AdvertisementService.class).getHomeAdvertisement(map).
                compose(httpResponseTransformer()).
                observeOn(AndroidSchedulers.mainThread());
    }
    //=====================getUserExtra==========================================
    public Observable<Map<String, String>> getUserExtra() {
        // Extra user data arrives as a string map and is not merged into the current user.
        return ApiServicesFactory.getFactory().getApiService(UserInfoService.class).getUserExtra().
                compose(httpResponseTransformer()).observeOn(AndroidSchedulers.mainThread());
    }
    //==========================getRegion=============================================
    public Observable<ListResult<Region>> getRegion(int id, Action0 showWaiting, Action0 hideWaiting) {
        // Child regions for id, with the optional waiting indicator and no local cache.
        return ApiServicesFactory.getFactory().getApiService(RegionService.class).getRegion(id).
                compose(httpResponseTransformer()).compose(showWaitingTransformer(showWaiting, hideWaiting)).observeOn(AndroidSchedulers.mainThread());
    }
    //=========================getSchool===========================================
    public Observable<ListResult<School>> getSchools(int distId, int cityId, Action0 showWaiting, Action0 hideWaiting) {
        // Schools are served by TopicService and selected by district and city ids.
        return ApiServicesFactory.getFactory().getApiService(TopicService.class).getSchools(distId, cityId).
                compose(httpResponseTransformer()).compose(showWaitingTransformer(showWaiting, hideWaiting)).observeOn(AndroidSchedulers.mainThread());
    }
    //==========================profile_update=======================================
    public Observable<User> profileUpdate(final Map<String, String> params, Action0 showWaiting, Action0 hideWaiting) {
        // Sends the changed fields in params and emits the updated User. Unlike currencySet, the
        // result is neither made the current user nor saved here.
        return ApiServicesFactory.getFactory().getApiService(UserInfoService.class).profileUpdate(params).
                compose(httpResponseTransformer()).compose(showWaitingTransformer(showWaiting, hideWaiting)).
                observeOn(AndroidSchedulers.mainThread());
    }
}
