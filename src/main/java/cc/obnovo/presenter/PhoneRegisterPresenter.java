/*
 * Builds the registration form and posts it through NetworkManager.phoneReg, with the activity's
 * loading actions shown around the request. On success, AccountManager handles the encrypted token
 * reply with this request's key and the account string, and the screen closes. The subscription is
 * added to the activity's subscriptions collection.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.PhoneRegActivity;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * Sends the phone registration form; a successful reply logs the new account in like a password
 * login.
 */
public class PhoneRegisterPresenter {

    private PhoneRegActivity activity;
    /**
     * The 16-character key sent RSA-wrapped in "s"; the reply's token is decrypted with it.
     */
    private String secretKey;

    public PhoneRegisterPresenter(PhoneRegActivity activity) {
        this.activity = activity;
    }

    public void register(String phoneCode, String zone, String phone, String password,
                         String invitationCode, String nickname) {
        // The zone and number are joined by a dash: zone "86" and "13812345678" give
        // "86-13812345678". The result is sent as both account and phone_account and is also
        // passed to the login handling.
        final String account = zone + "-" + phone;
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("phone_account", account);
        map.put("type", "1");
        map.put("phone_zone", zone);
        map.put("phone_code", phoneCode);
        map.put("full_name", nickname);
        // The invitation code is sent only when one was entered.
        if (!StringUtil.isEmpty(invitationCode)) {
            map.put("invitation_code", invitationCode);
        }
        map.put("client_id", activity.getLangLandApp().getClientId());
        map.put("client_secret", activity.getLangLandApp().getClientSecret());
        map.put("grant_type", "password");
        // The password and the random key are each RSA-wrapped with LLCrypto before they are sent.
        map.put("password", LLCrypto.rsaEncrypt(password));
        // A new key is made on every call and stored in the field, so the success callback always
        // uses the key from the most recent request.
        secretKey = ToolsUtils.randomString(16);
        map.put("s", LLCrypto.rsaEncrypt(secretKey));
        MobclickAgentEvent.onEvent(activity, "phone_register");
        Subscription subscription = NetworkManager.getInstance().phoneReg(map, activity.showLoadingAction, activity.dismissLoadingAction).subscribe(new HttpResponseSubscriber<EncryptedTokenInfo>() {
            @Override
            public void onSuccess(EncryptedTokenInfo encryptedTokenInfo) {
                AccountManager.getInstance()
                        .handleLoginResponse(false, encryptedTokenInfo, secretKey, account, "1");
                activity.finish();
            }

            @Override
            public void onFailure(ApiException e) {
                // A failure that arrives without an ApiException shows nothing.
                if (e != null) {
                    activity.showMessageDialog(activity.getString(R.string.register_fail_msg),
                            e.getMessage(), null);
                }
            }
        });
        activity.subscriptions.add(subscription);
    }
}
