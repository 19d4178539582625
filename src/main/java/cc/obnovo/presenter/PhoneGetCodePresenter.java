/*
 * Handles the verification-code part of the phone screens. registerSmsEventHandler routes SMSSDK
 * events onto the UI thread and loads the per-country number patterns if none are known.
 * onGetCodeClicked checks the typed number against the pattern for the current zone code.
 * requestCodeForPhone starts a 60-second button countdown and then asks SMSSDK to send the code. A
 * failed send cancels the countdown, and onDestroy stops the countdown and unregisters the handler
 * so the SDK stops calling into a closed screen.
 */
package cc.obnovo.presenter;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.utils.StringUtil;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Country choice and SMS code request shared by the phone screens. The code itself is sent by
 * SMSSDK; the screens send it on to the server with the country code from getCode().
 */
public class PhoneGetCodePresenter {

    /**
     * Length of the resend lockout and the number of ticks the countdown takes.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private BaseActivity activity;
    private TextView countryNameView;
    private TextView telPrefixView;
    private Button getCodeButton;
    private EditText phoneInput;
    private EditText codeInput;

    /**
     * Zone code to phone number pattern, from SMSSDK or from SelectCountryActivity.
     */
    private HashMap<String, String> countryRules;
    // China until a country is picked
    private String name;
    /**
     * The zone code sent with every request and used to look up the number rule; name and id only
     * record the picked country for the screen.
     */
    private String code = "86";
    private String id;

    private EventHandler eventHandler;
    private Subscription countdown;

    public PhoneGetCodePresenter(BaseActivity activity, TextView countryNameView, TextView telPrefixView,
                                 Button getCodeButton, EditText phoneInput, EditText codeInput) {
        this.activity = activity;
        this.countryNameView = countryNameView;
        this.telPrefixView = telPrefixView;
        this.getCodeButton = getCodeButton;
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.name = activity.getString(R.string.default_country_name);
    }

    /**
     * Listens for SMSSDK results; asks for the country rules when none are known yet.
     */
    public void registerSmsEventHandler() {
        // Unregistering first means a repeated call never leaves two handlers receiving each
        // event.
        unregisterSmsEventHandler();
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // SDK callbacks may come off the main thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSmsEvent(event, result, data);
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        if (countryRules == null) {
            // The list arrives later through onSmsEvent; until then every number passes
            // checkPhoneNumber.
            SMSSDK.getSupportedCountries();
        }
    }

    private void onSmsEvent(int event, int result, Object data) {
        if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
            // The list is taken only from a complete result whose data is an ArrayList; anything
            // else leaves countryRules as it was.
            if (result == SMSSDK.RESULT_COMPLETE && data instanceof ArrayList) {
                onCountryListGot((ArrayList<HashMap<String, Object>>) data);
            }
        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            // On success, focus moves to the code field; any other result cancels the countdown so
            // the user can ask again at once.
            if (result == SMSSDK.RESULT_COMPLETE) {
                activity.showToast(activity.getString(R.string.smssdk_code_sent));
                codeInput.requestFocus();
            } else {
                stopCountdown();
                activity.showToast(activity.getString(R.string.smssdk_code_failed));
            }
        }
    }

    private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
        HashMap<String, String> rules = new HashMap<String, String>();
        for (HashMap<String, Object> country : countries) {
            String zone = (String) country.get("zone");
            String rule = (String) country.get("rule");
            // Entries missing either a zone or a rule are skipped, and a later duplicate zone
            // overwrites an earlier one.
            if (!(TextUtils.isEmpty(zone) || TextUtils.isEmpty(rule))) {
                rules.put(zone, rule);
            }
        }
        // The map is replaced rather than merged, so a reload drops countries that are missing
        // from the new list.
        countryRules = rules;
    }

    public void onGetCodeClicked() {
        // trim plus removing all whitespace turns " 138 1234 5678 " into "13812345678" before it
        // is checked.
        String phone = phoneInput.getText().toString().trim().replaceAll("\\s*", "");
        String tip = activity.getString(R.string.tip);
        if (StringUtil.isEmpty(phone)) {
            activity.showMessageDialog(tip, activity.getString(R.string.smssdk_write_mobile_phone), null);
        } else if (!checkPhoneNumber(phone)) {
            activity.showMessageDialog(tip, activity.getString(R.string.phone_num_error_tips), null);
        } else {
            requestCodeForPhone(phone);
        }
    }

    /**
     * Sends a code to the phone number in the chosen country; the button counts down meanwhile.
     */
    public void requestCodeForPhone(String phone) {
        // Requests are ignored while a countdown is running, so repeated taps send at most one
        // code per countdown.
        if (countdown != null && !countdown.isUnsubscribed()) {
            return;
        }
        // The countdown starts before the request so the button is disabled at once; a failure
        // reported later stops it.
        startCountdown();
        SMSSDK.getVerificationCode(code, phone);
    }

    // A number is accepted when no rule is known for the country
    private boolean checkPhoneNumber(String phone) {
        String rule = countryRules == null ? null : countryRules.get(code);
        // The rule is compiled on every check and must match the whole number; a missing or empty
        // rule accepts anything.
        return TextUtils.isEmpty(rule) || Pattern.compile(rule).matcher(phone).matches();
    }

    private void startCountdown() {
        getCodeButton.setEnabled(false);
        // interval(0, 1) emits 0 at once and then one value per second, and take(60) stops after
        // 0..59. The label therefore counts from 60 down to 1, and onCompleted re-enables the
        // button about 59 seconds after the start.
        countdown = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(COUNTDOWN_SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        resetGetCodeButton();
                    }

                    @Override
                    public void onError(Throwable e) {
                        resetGetCodeButton();
                    }

                    @Override
                    public void onNext(Long second) {
                        getCodeButton.setText(activity.getString(R.string.smssdk_resend_countdown,
                                COUNTDOWN_SECONDS - second));
                    }
                });
    }

    private void stopCountdown() {
        if (countdown != null) {
            countdown.unsubscribe();
        }
        // Unsubscribing does not trigger onCompleted, so the button is reset here directly.
        resetGetCodeButton();
    }

    private void resetGetCodeButton() {
        getCodeButton.setEnabled(true);
        getCodeButton.setText(activity.getString(R.string.send_code));
    }

    private void unregisterSmsEventHandler() {
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler = null;
        }
    }

    /**
     * Unlike stopCountdown, this leaves the button alone and also drops the SDK handler.
     */
    public void onDestroy() {
        if (countdown != null) {
            countdown.unsubscribe();
        }
        unregisterSmsEventHandler();
    }

    public HashMap<String, String> getCountryRules() {
        return countryRules;
    }

    /**
     * Lets a screen pass in rules it already has; a non-null map makes registerSmsEventHandler
     * skip the download.
     */
    public void setCountryRules(HashMap<String, String> countryRules) {
        this.countryRules = countryRules;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }
}
