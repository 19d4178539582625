/*
 * Builds and holds, in one shared instance, the Retrofit client used for API calls, plus a second
 * Retrofit used only to refresh the access token. Both clients add language and device headers.
 * The main client also signs each request from the cached session (access token, token sign,
 * timestamp and body) and attaches the token as a query parameter. When a call comes back
 * unauthorised, the authenticator refreshes the token through the second client, stores the new
 * tokens in shared preferences and in the in-memory cache, and retries the call re-signed. Session
 * state is read from LangLandApp.instance by both the interceptor and the authenticator.
 */
package cc.obnovo.http;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.datacenter.model.AccessToken;
import cc.obnovo.http.apiservices.LoginService;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.ToolsUtils;

import de.greenrobot.event.EventBus;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    /**
     * Created eagerly, so getInstance needs no locking. The retrofit field is only read or written
     * inside the two synchronized methods below.
     */
    private static RetrofitFactory ourInstance = new RetrofitFactory();
    private Retrofit retrofit;
    private String apiBaseUrl;
    /**
     * Set each time the main client is built, and read by that client's authenticator.
     */
    private Retrofit refreshTokenRetrofit;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static RetrofitFactory getInstance() {
        return ourInstance;
    }

    private RetrofitFactory() {
        apiBaseUrl = HttpConstants.API_BASE_URL + "/";
    }

    /**
     * This client has neither an authenticator nor the signing interceptor, so a 401 on the
     * refresh call itself is returned as is instead of starting another refresh. Its timeouts are
     * 15 seconds to connect and 20 to read, against 10 each on the main client.
     */
    private void createRefreshTokenRetrofit(String baseUrl){
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonManager.getInstance().createGson()));
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(15, TimeUnit.SECONDS);
        client.readTimeout(20, TimeUnit.SECONDS);
        client.retryOnConnectionFailure(true);
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("language-code", NetworkManager.getInstance().getLanguageCodeHeader())
                        .addHeader("device", "android")
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });
        builder.client(client.build());
        refreshTokenRetrofit = builder.baseUrl(baseUrl).build();
    }

    private Retrofit createRetrofit(String baseUrl) {
        // Must run first, because the authenticator below creates its LoginService from the
        // refreshTokenRetrofit field set here.
        createRefreshTokenRetrofit(baseUrl);
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonManager.getInstance().createGson()));
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(10, TimeUnit.SECONDS);
        client.readTimeout(10, TimeUnit.SECONDS);
        client.writeTimeout(10, TimeUnit.SECONDS);
        client.retryOnConnectionFailure(true);
        client.authenticator(new Authenticator() {
            @Override
            public synchronized Request authenticate(Route route, Response response) throws IOException {
                if (LangLandApp.instance.getCacheData() == null) {
                    return null;
                } else if (TextUtils.equals(response.request().url().queryParameter("access_token"), LangLandApp.instance.getCacheData().getAccessToken())) {
                    LoginService service = refreshTokenRetrofit.create(LoginService.class);
                    // The 16-character random string is sent through LLCrypto.rsaEncrypt as "s"
                    // and also kept in plain form, because decryptAes needs it again when the
                    // response is decoded.
                    String s = ToolsUtils.randomString(16);
                    Map<String, String> map = new HashMap<>();
                    map.put("grant_type", "refresh_token");
                    map.put("refresh_token", LangLandApp.instance.getCacheData().getRefreshToken());
                    map.put("client_id", LangLandApp.instance.getClientId());
                    map.put("client_secret", LangLandApp.instance.getClientSecret());
                    map.put("user_id", String.valueOf(LangLandApp.instance.getCacheData().getUserId()));
                    map.put("s", LLCrypto.rsaEncrypt(s));
                    Call<HttpResponse<EncryptedTokenInfo>> call = service.refreshToken(map);
                    try {
                        // execute runs synchronously on the thread already handling the failed
                        // call. A non-successful HTTP status takes the logout branch below.
                        retrofit2.Response<HttpResponse<EncryptedTokenInfo>> execute = call.execute();
                        if (execute.isSuccessful()) {
                            EncryptedTokenInfo body = execute.body().getData();
                            String sign = body.getS();
                            String d = body.getD();
                            // The payload d is decoded with a key obtained from the response's s
                            // and with the random string sent above. The resulting JSON is parsed
                            // as an AccessToken.
                            String rsaKey = LLCrypto.rsaDecrypt(sign);
                            String accessInfo = LLCrypto.decryptAes(d, rsaKey, s);
                            AccessToken refreshToken = GsonManager.getInstance().createGson().fromJson(accessInfo, AccessToken.class);
                            // Integer.valueOf throws on a missing or non-numeric user_id, which
                            // sends the whole refresh into the catch below and logs the user out.
                            SharedPreferences.Editor editor = LangLandApp.instance.getSharedPreferences("langlandCache", 0).edit();
                            editor.putString("access_token", refreshToken.getAccess_token());
                            editor.putString("token_type", refreshToken.getToken_type());
                            editor.putString("expires_in", String.valueOf(refreshToken.getExpires_in()));
                            editor.putString("refresh_token", refreshToken.getRefresh_token());
                            editor.putInt("user_id", Integer.valueOf(refreshToken.getUser_id()));
                            editor.putString("user_sig", refreshToken.getUser_sig());
                            editor.putString("token_sign", refreshToken.getToken_sign());
                            editor.apply();
                            LangLandApp.instance.getCacheData().setAccessToken(refreshToken.getAccess_token());
                            LangLandApp.instance.getCacheData().setRefreshToken(refreshToken.getRefresh_token());
                            LangLandApp.instance.getCacheData().setExpiresIn(String.valueOf(refreshToken.getExpires_in()));
                            LangLandApp.instance.getCacheData().setUserSig(refreshToken.getUser_sig());
                            LangLandApp.instance.getCacheData().setToken_sign(refreshToken.getToken_sign());

                            // Application interceptors are not run again for requests returned by
                            // an authenticator, so the retry is signed here with a fresh timestamp
                            // and the new token and sign. header replaces the ll-check and
                            // timestamp values the interceptor added instead of appending to them.
                            Request.Builder newRequestBuilder = response.request().newBuilder();
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String json = getRequestBody(response.request().body());
                            String md5Fingerprint = LLCrypto.getRequestMd5(timestamp, refreshToken.getAccess_token(), json, refreshToken.getToken_sign());
                            // An empty signature means the new session cannot sign requests, so
                            // the user is logged out and the call ends with the 401 response.
                            if (TextUtils.isEmpty(md5Fingerprint)) {
                                AccountManager.getInstance().logout();
                                EventBus.getDefault().post(new AccountManager.RefreshTokenInvalidEvent());
                                return null;
                            } else {
                                newRequestBuilder.header("ll-check", md5Fingerprint);
                                newRequestBuilder.header("timestamp", timestamp);
                                newRequestBuilder.header("ll-app-id", LLCrypto.getAppId());
                                HttpUrl.Builder urlBuilder = response.request().url().newBuilder();
                                // setQueryParameter replaces the old access_token in the URL with
                                // the new one.
                                HttpUrl url = urlBuilder.setQueryParameter("access_token", refreshToken.getAccess_token()).build();
                                newRequestBuilder.url(url);
                                return newRequestBuilder.build();
                            }
                        } else {
                            AccountManager.getInstance().logout();
                            EventBus.getDefault().post(new AccountManager.RefreshTokenInvalidEvent());
                            return null;
                        }
                    } catch (Exception e) {
                        // Any failure during the refresh, whether a network error or a bad
                        // payload, logs the user out, posts the invalid-token event and rethrows,
                        // so the original call fails with that exception.
                        AccountManager.getInstance().logout();
                        EventBus.getDefault().post(new AccountManager.RefreshTokenInvalidEvent());
                        throw e;
                    }
                } else {
                    // The token changed since this request was sent, so it is retried with the
                    // current cached token set.
                    Request.Builder newRequestBuilder = response.request().newBuilder();
                    HttpUrl.Builder urlBuilder = response.request().url().newBuilder();
                    HttpUrl url = urlBuilder.setQueryParameter("access_token", LangLandApp.instance.getCacheData().getAccessToken()).build();
                    newRequestBuilder.url(url);
                    return newRequestBuilder.build();
                }
            }
        });
        // Runs once per call, before any authenticator retry. Every request gets the language and
        // device headers. When a session is cached, the request is also signed and given the
        // access token; with no session, any access_token already in the URL is removed.
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder newRequestBuilder = original.newBuilder()
                        .addHeader("language-code", NetworkManager.getInstance().getLanguageCodeHeader())
                        .addHeader("device", "android")
                        .method(original.method(), original.body());
                if (LangLandApp.instance.getCacheData()!=null){
                    String accessToken = LangLandApp.instance.getCacheData().getAccessToken();
                    String tokenSign = LangLandApp.instance.getCacheData().getToken_sign();
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The body text is what gets signed; an absent or binary-looking body
                    // contributes an empty string.
                    String json = getRequestBody(original.body());
                    // A session without a token sign cannot sign requests; this logs out and
                    // fails the call with an IOException instead of sending the request.
                    if (TextUtils.isEmpty(tokenSign)) {
                        AccountManager.getInstance().logout();
                        EventBus.getDefault().post(new AccountManager.RefreshTokenInvalidEvent());
                        throw new IOException("Session has no token sign");
                    }
                    String md5Fingerprint = LLCrypto.getRequestMd5(timestamp, accessToken, json, tokenSign);
                    if (TextUtils.isEmpty(md5Fingerprint)) {
                        AccountManager.getInstance().logout();
                        EventBus.getDefault().post(new AccountManager.RefreshTokenInvalidEvent());
                        throw new IOException("Request signature is empty");
                    }
                    newRequestBuilder.addHeader("ll-check", md5Fingerprint);
                    newRequestBuilder.addHeader("timestamp", timestamp);
                    newRequestBuilder.addHeader("ll-app-id", LLCrypto.getAppId());
                    HttpUrl.Builder urlBuilder = original.url().newBuilder();
                    // addQueryParameter appends the token after any existing parameters. The
                    // authenticator later compares this parameter with the cached token to decide
                    // whether a refresh is needed.
                    HttpUrl url = urlBuilder.addQueryParameter("access_token", accessToken).build();
                    newRequestBuilder.url(url);
                } else {
                    HttpUrl.Builder urlBuilder = original.url().newBuilder();
                    HttpUrl url = urlBuilder.removeAllQueryParameters("access_token").build();
                    newRequestBuilder.url(url);
                }
                Response response = chain.proceed(newRequestBuilder.build());
                return response;

            }
        });
        builder.client(client.build());
        return builder.baseUrl(baseUrl).build();
    }

    /**
     * Rebuilds both clients against the new URL at once. Services already created from the old
     * Retrofit keep using it.
     */
    public synchronized void changeApiBaseUrl(String newApiUrl) {
        apiBaseUrl = newApiUrl;
        retrofit = createRetrofit(newApiUrl);
    }

    public synchronized Retrofit getRetrofit() {
        // Built lazily on first use from the default base URL, to which the constructor appended a
        // trailing slash.
        if (retrofit == null) {
            retrofit = createRetrofit(apiBaseUrl);
        }
        return retrofit;
    }

    /**
     * Copies the body into a buffer to produce the text that is signed, using the charset from the
     * content type and defaulting to UTF-8. A null body, or one that looks binary (for example one
     * starting with a NUL byte), gives "".
     */
    private String getRequestBody(RequestBody body) throws IOException {
        String requestBodyStr;
        if (body == null) {
            requestBodyStr = "";
        } else {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            if (isPlaintext(buffer)) {
                requestBodyStr = buffer.readString(charset);
            } else {
                requestBodyStr = "";
            }
        }
        return requestBodyStr;
    }

    private static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Only a prefix is checked, at most 64 bytes and 16 code points. A 200-byte body is
            // judged on its first 64 bytes, and a 10-byte body on all 10.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Control characters other than whitespace mark the body as binary, so tabs and
                // newlines in JSON or form text pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
