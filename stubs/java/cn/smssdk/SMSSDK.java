/*
 * Stand-in for Mob's SMSSDK, written from the app's callers. No SMS leaves the machine: a
 * verification code asked for a phone number is made here and kept; getLastCode hands it to the
 * server stand-in and to tests; submitVerificationCode checks it. The supported countries come from
 * a short built-in list. Results reach the registered EventHandlers on the calling thread.
 */
package cn.smssdk;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** name, zone, id, rule (a regular expression for the numbers of that zone). */
    private static final String[][] COUNTRIES = {
            {"Australia", "61", "AU", "^\\d{9}$"},
            {"Canada", "1", "CA", "^\\d{10}$"},
            {"China", "86", "CN", "^1\\d{10}$"},
            {"France", "33", "FR", "^\\d{9}$"},
            {"Germany", "49", "DE", "^\\d{6,12}$"},
            {"Hong Kong", "852", "HK", "^\\d{8}$"},
            {"Japan", "81", "JP", "^\\d{9,10}$"},
            {"Korea", "82", "KR", "^\\d{9,10}$"},
            {"Russia", "7", "RU", "^\\d{10}$"},
            {"Spain", "34", "ES", "^\\d{9}$"},
            {"Taiwan", "886", "TW", "^\\d{9}$"},
            {"United Kingdom", "44", "GB", "^\\d{10}$"},
            {"United States", "1", "US", "^\\d{10}$"},
    };

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    /** "zone:phone" -> code. */
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static String lastCode;
    private static final SecureRandom random = new SecureRandom();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Answers EVENT_GET_SUPPORTED_COUNTRIES with a list of maps holding "zone" and "rule". */
    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (String[] c : COUNTRIES) {
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("zone", c[1]);
            m.put("rule", c[3]);
            list.add(m);
        }
        fire(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
    }

    /** Countries by the first letter of their name, letters in order; each row is {name, zone, id}. */
    public static HashMap<Character, ArrayList<String[]>> getGroupedCountryList() {
        TreeMap<Character, ArrayList<String[]>> sorted = new TreeMap<Character, ArrayList<String[]>>();
        for (String[] c : COUNTRIES) {
            Character key = c[0].charAt(0);
            if (!sorted.containsKey(key)) {
                sorted.put(key, new ArrayList<String[]>());
            }
            sorted.get(key).add(new String[]{c[0], c[1], c[2]});
        }
        return new LinkedHashMap<Character, ArrayList<String[]>>(sorted);
    }

    /** Makes a 4-digit code for the number and answers EVENT_GET_VERIFICATION_CODE. */
    public static void getVerificationCode(String country, String phone) {
        if (phone == null || phone.length() == 0) {
            fire(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("phone number is empty"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(key(country, phone), code);
            lastCode = code;
        }
        fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** Answers EVENT_SUBMIT_VERIFICATION_CODE: complete when the code is the one last made for the number. */
    public static void submitVerificationCode(String country, String phone, String code) {
        if (code != null && code.equals(getLastCode(country, phone))) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("verification code is wrong"));
        }
    }

    /** The code last made for this zone and number, or null. */
    public static String getLastCode(String country, String phone) {
        synchronized (codes) {
            return codes.get(key(country, phone));
        }
    }

    /** The code last made for any number, or null. */
    public static String getLastCode() {
        synchronized (codes) {
            return lastCode;
        }
    }

    /** The zone without a leading "+", then the number without spaces. */
    private static String key(String country, String phone) {
        String zone = country == null ? "" : country.trim();
        if (zone.startsWith("+")) {
            zone = zone.substring(1);
        }
        return zone + ":" + (phone == null ? "" : phone.replace(" ", ""));
    }

    private static void fire(int event, int result, Object data) {
        for (EventHandler h : handlers) {
            h.afterEvent(event, result, data);
        }
    }
}
