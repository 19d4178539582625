package cc.obnovo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cc.obnovo.AppTestSupport;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.LLCrypto;
import rx.Observable;

/**
 * The app's own NetworkManager/Retrofit client against the server stand-in (the refresh after a 401 is
 * accounts.SessionTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends AppTestSupport {

    /** Subscribes as the app's screens do and waits: {data, ApiException}. */
    private static <T> Object[] call(Observable<T> request) {
        // Slot 0 takes the data, slot 1 the ApiException, and slot 2 is set by both callbacks, so
        // the wait ends on success or failure alike.
        Object[] box = new Object[3];
        request.subscribe(new HttpResponseSubscriber<T>() {
            @Override public void onSuccess(T data) { box[0] = data; box[2] = true; }
            @Override public void onFailure(ApiException e) { box[1] = e; box[2] = true; }
        });
        // Callbacks arrive through the main looper, which idleUntil keeps running; after 20 s it
        // throws AssertionError.
        idleUntil(() -> box[2] != null, 20);
        return box;
    }

    /** The parameters LoginPresenter sends: the password and the salt RSA-encrypted. */
    private static Map<String, String> login(String account, String password, String salt) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", LangLandApp.instance.getClientId());
        params.put("client_secret", LangLandApp.instance.getClientSecret());
        params.put("account", account);
        params.put("type", "2");
        params.put("password", LLCrypto.rsaEncrypt(password));
        params.put("s", LLCrypto.rsaEncrypt(salt));
        return params;
    }

    @Test
    public void loginThenSignedRequests() {
        String salt = "0123456789abcdef";
        Object[] r = call(NetworkManager.getInstance().accountLogin(login("emma@example.com", "stub123", salt), null, null));
        // The same salt sent encrypted in the login must be passed here with the token reply; this
        // sets the current user and cache data that the asserts check.
        AccountManager.getInstance().handleLoginResponse(false, (EncryptedTokenInfo) r[0], salt, "emma@example.com", "2");
        assertEquals("2", LangLandApp.instance.getCurrentUser().getUser_id());
        assertEquals(2, LangLandApp.instance.getCacheData().getUserId());
        // later requests carry the token and the ll-check signature the server checks
        User lin = (User) call(NetworkManager.getInstance().getUserInfo("1"))[0];
        assertEquals("1", lin.getUser_id());
        assertFalse(lin.getFull_name().isEmpty());
    }

    @Test
    public void errorEnvelopesReachApiException() {
        // The password differs by one character, so the reply comes through onFailure with code
        // 10002 and slot 0 stays null.
        ApiException wrong = (ApiException) call(NetworkManager.getInstance().accountLogin(
                login("emma@example.com", "stub124", "0123456789abcdef"), null, null))[1];
        assertEquals(10002, wrong.getCode());
        assertEquals("wrong account or password", wrong.getMessage());

        signIn("emma@example.com", "stub123");
        // A wrong token sign makes the next request's ll-check signature fail, which the server
        // answers with HTTP status 403.
        LangLandApp.instance.getCacheData().setToken_sign("not-the-sign");
        ApiException unsigned = (ApiException) call(NetworkManager.getInstance().getUserInfo("1"))[1];
        assertEquals(403, unsigned.getStatus());
        assertEquals("request signature (ll-check) does not match", unsigned.getMessage());
    }
}
