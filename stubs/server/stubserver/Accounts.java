package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Auth;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

/**
 * Stand-in for the app's API server: accounts and sessions. Registration by phone (the SMS code must be the
 * one the SMSSDK stand-in issued for the number) and by email (an activation link, printed on the server's
 * output and served as a page, must be opened before the first login); login by phone or email with the
 * RSA-encrypted password; third-party login for the ShareSDK stand-in's accounts; tokens and
 * oauth/refresh_token, answered as EncryptedTokenInfo {d, s} exactly as the client decrypts it (s = the AES key
 * encrypted with the private RSA key; d = base64 AES/CBC/NoPadding of the JSON, space-padded, with the
 * client's random key as IV); login and payment passwords; account bindings; IM user sig, IP list, online
 * config, hot-fix info, Qiniu upload tokens.
 */
final class Accounts {

    private static final long DEFAULT_TTL = 7200;
    private static PrivateKey privateKey;

    private Accounts() {
    }

    static void routes() {
        on("POST", "login/phone", Auth.NONE, Accounts::login);
        on("POST", "oauth/access_token", Auth.NONE, Accounts::login);
        on("POST", "login/third_party", Auth.NONE, Accounts::thirdParty);
        on("POST", "oauth/refresh_token", Auth.NONE, Accounts::refresh);
        on("POST", "sign/register", Auth.OPTIONAL, Accounts::register);
        on("POST", "sign/send_email", Auth.NONE, Accounts::sendEmail);
        on("GET", "setting/phone_status", Auth.OPTIONAL, r -> obj("status", ownerOf(r.need("phone_account"),
                r.i("type", 1) == 2 ? 2 : 1) == null ? 1 : 0));
        on("POST", "setting/bind_phone", Auth.REQUIRED, Accounts::bindPhone);
        on("GET", "setting/account_status", Auth.REQUIRED, r -> accountStatus(r.me(), true));
        on("POST", "setting/bind_account", Auth.REQUIRED, Accounts::bindAccount);
        on("POST", "setting/change_account", Auth.REQUIRED, Accounts::changeAccount);
        on("POST", "setting/unbind_account", Auth.REQUIRED, Accounts::unbindAccount);
        on("POST", "password/telephone", Auth.OPTIONAL, Accounts::passwordByPhone);
        on("POST", "password/email", Auth.NONE, Accounts::passwordByEmail);
        on("POST", "password/modify", Auth.REQUIRED, Accounts::modifyPassword);
        on("GET", "setting/isset_password", Auth.REQUIRED, r -> obj("status", r.me().payPassword == null ? 0 : 1));
        on("POST", "setting/set_password", Auth.REQUIRED, Accounts::setPayPassword);
        on("POST", "setting/verify_password", Auth.REQUIRED, r -> {
            if (r.me().payPassword == null || !r.me().payPassword.equals(secret(r.need("password")))) {
                throw new ApiError(422, 10030, "wrong payment password");
            }
            return obj("status", 1);
        });
        on("GET", "user/sig", Auth.REQUIRED, r -> obj("user_sig", userSig(r.uid())));
        on("GET", "server/ip_list", Auth.OPTIONAL, r -> obj("tcp", obj("host", "127.0.0.1", "port",
                Integer.parseInt(StubServer.base().replaceAll(".*:", ""))), "udp", obj("host", "127.0.0.1", "port", StubServer.presencePort())));
        on("GET", "app/config_params", Auth.OPTIONAL, r -> {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : Store.config.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            return o;
        });
        // The newest open patch published for the app's package and version code above the patch it has; else none.
        on("GET", "app/android_hotfix", Auth.OPTIONAL, r -> {
            JsonObject best = null;
            for (JsonObject p : Store.patches) {
                if (p.get("package_name").getAsString().equals(r.p("package_name"))
                        && p.get("app_version_code").getAsString().equals(r.p("app_version_code"))
                        && p.get("patch_version").getAsInt() > r.i("patch_version", 0)
                        && (best == null || p.get("patch_version").getAsInt() > best.get("patch_version").getAsInt())) {
                    best = p;
                }
            }
            return best == null ? JsonNull.INSTANCE : Store.copy(best);
        });
        on("GET", "files/patch/*", Auth.NONE, r -> {
            for (JsonObject p : Store.patches) {
                if (p.get("patch_url").getAsString().endsWith("/files/patch/" + r.args.get(0))) {
                    return new StubServer.Html(p.get("content").getAsString());
                }
            }
            throw new ApiError(404, 10004, "no such file");
        });
        on("GET", "qiniu/token", Auth.REQUIRED, r -> {
            return obj("qfile_token", Qiniu.token(r.p("bucket", "public")));
        });
        on("POST", "voip/wake_up", Auth.REQUIRED, r -> {
            Store.account(r.i("target_user_id", 0));
            return obj("target_user_id", r.need("target_user_id"));
        });
    }

    // ------------------------------------------------------------------ crypto

    private static synchronized PrivateKey key() throws Exception {
        if (privateKey == null) {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(StubKeys.RSA_PRIVATE_KEY)));
        }
        return privateKey;
    }

    /** Plain text of a value the client encrypted with the public key (LLCrypto.rsaEncrypt). */
    static String rsaDecrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A password field: RSA-encrypted by most screens, plain from a few (email registration). */
    static String secret(String value) {
        String plain = rsaDecrypt(value);
        return plain != null ? plain : value;
    }

    /** What LLCrypto.rsaDecrypt turns back into the text: encrypted with the private key. */
    static String rsaPrivateEncrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key());
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] zeroPad(byte[] b) {
        byte[] out = new byte[(b.length + 15) / 16 * 16];
        System.arraycopy(b, 0, out, 0, b.length);
        return out;
    }

    /**
     * EncryptedTokenInfo {d, s} for the JSON: the client sent s = RSA(random16); it gets back s = RSA_private(key)
     * and d = base64(AES/CBC/NoPadding(json space-padded to 16, key, IV = random16 zero-padded)).
     */
    static JsonObject encryptedToken(Req r, JsonElement payload) throws Exception {
        String iv = rsaDecrypt(r.need("s"));
        if (iv == null || iv.isEmpty()) {
            throw new ApiError(400, 10003, "cannot read the key field s");
        }
        String aesKey = Store.randomHex(8);
        byte[] plain = payload.toString().getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(zeroPad(aesKey.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(zeroPad(iv.getBytes(StandardCharsets.UTF_8))));
        return obj("d", Base64.getEncoder().encodeToString(c.doFinal(padded)), "s", rsaPrivateEncrypt(aesKey));
    }

    // ------------------------------------------------------------------ tokens

    private static void checkClient(Req r) {
        if (!StubKeys.CLIENT_ID.equals(r.p("client_id")) || !StubKeys.CLIENT_SECRET.equals(r.p("client_secret"))) {
            throw new ApiError(400, 10001, "invalid client");
        }
    }

    static String userSig(int uid) {
        return "sig-" + StubServer.md5Hex(uid + StubKeys.SIGN_KEY);
    }

    /** A new session for the account, as the AccessToken JSON the client reads. */
    static JsonObject issue(Store.Account a) {
        Store.Token t = new Store.Token();
        t.access = Store.randomHex(16);
        t.refresh = Store.randomHex(16);
        t.sign = Store.randomHex(8);
        t.userId = a.id;
        long ttl = Long.getLong("stubserver.token_ttl", DEFAULT_TTL);
        t.expiresAt = System.currentTimeMillis() + ttl * 1000;
        Store.tokens.put(t.access, t);
        Store.refreshTokens.put(t.refresh, t);
        return obj("access_token", t.access, "refresh_token", t.refresh, "token_type", "Bearer", "expires_in", ttl,
                "user_id", String.valueOf(a.id), "user_sig", userSig(a.id), "sw_user_id", String.valueOf(a.id),
                "sw_token", "sw-" + StubServer.md5Hex(t.access), "token_sign", t.sign, "user_info", Store.user(a, a.id));
    }

    /** Drops every session of the account except the given one (after a password change). */
    private static void dropSessions(int uid, Store.Token keep) {
        Store.tokens.values().removeIf(t -> t.userId == uid && t != keep);
        Store.refreshTokens.values().removeIf(t -> t.userId == uid && t != keep);
    }

    // ------------------------------------------------------------------ phone numbers and SMS codes

    /** "86-13800000001" from "86-13800000001", "+86 13800000001" or "8613800000001"-less forms. */
    static String phoneAccount(String account) {
        String a = account.trim().replace(" ", "");
        if (a.startsWith("+")) {
            a = a.substring(1);
        }
        return a;
    }

    /** The account that owns a phone ("cc-phone") or email (type 2), or null. */
    static Store.Account ownerOf(String account, int type) {
        for (Store.Account a : Store.accounts.values()) {
            if (type == 2 && a.email != null && a.email.equalsIgnoreCase(account.trim())) {
                return a;
            }
            if (type != 2 && a.phone != null && a.phone.equals(phoneAccount(account))) {
                return a;
            }
        }
        return null;
    }

    /** Checks an SMS code against the one the SMSSDK stand-in issued for "cc-phone". */
    static void checkSmsCode(String phoneAccount, String code) {
        String[] parts = phoneAccount(phoneAccount).split("-", 2);
        String zone = parts.length == 2 ? parts[0] : "86";
        String phone = parts.length == 2 ? parts[1] : parts[0];
        String issued = null;
        try {
            Class<?> sms = Class.forName("cn.smssdk.SMSSDK");
            issued = (String) sms.getMethod("getLastCode", String.class, String.class).invoke(null, zone, phone);
        } catch (Throwable ignored) {
            // the SMSSDK stand-in is not in this JVM
        }
        if (issued == null) {
            issued = System.getProperty("stubserver.sms_code");
        }
        if (code == null || issued == null || !issued.equals(code.trim())) {
            throw new ApiError(422, 10020, "verification code is wrong");
        }
    }

    // ------------------------------------------------------------------ login, register, refresh

    private static Object login(Req r) throws Exception {
        checkClient(r);
        String account = r.need("account");
        int type = r.i("type", account.contains("@") ? 2 : 1);
        Store.Account a = ownerOf(account, type);
        if (a == null && type == 1 && !account.contains("-")) {
            a = ownerOf("86-" + account, 1);
        }
        String password = rsaDecrypt(r.need("password"));
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new ApiError(422, 10002, "wrong account or password");
        }
        if (type == 2 && !a.emailActive) {
            throw new ApiError(403, 10005, "please open the activation link sent to " + a.email + " first");
        }
        return encryptedToken(r, issue(a));
    }

    private static Object thirdParty(Req r) throws Exception {
        checkClient(r);
        String account = r.need("account");
        int type = r.i("type", 4);
        Store.Account found = null;
        for (Store.Account a : Store.accounts.values()) {
            if (account.equals(a.third.get(type))) {
                found = a;
            }
        }
        if (found == null) {
            found = Store.newAccount(r.p("full_name", "User"));
            found.third.put(type, account);
            found.profile.addProperty("avatar_original", r.p("remote_avatar", ""));
            found.profile.addProperty("avatar_small", r.p("remote_avatar", ""));
            found.profile.addProperty("perfect_status", "need_bind_phone");
        }
        return encryptedToken(r, issue(found));
    }

    private static Object refresh(Req r) throws Exception {
        checkClient(r);
        if (!"refresh_token".equals(r.p("grant_type"))) {
            throw new ApiError(400, 10003, "unsupported grant_type");
        }
        Store.Token old = Store.refreshTokens.get(r.need("refresh_token"));
        if (old == null || !String.valueOf(old.userId).equals(r.p("user_id"))) {
            throw new ApiError(401, 10009, "invalid refresh token");
        }
        Store.refreshTokens.remove(old.refresh);
        Store.tokens.remove(old.access);
        return encryptedToken(r, issue(Store.account(old.userId)));
    }

    private static Object register(Req r) throws Exception {
        if (r.i("type", 1) == 2) {
            return registerEmail(r);
        }
        checkClient(r);
        String phone = phoneAccount(r.p("phone_account") != null ? r.p("phone_account") : r.need("account"));
        if (ownerOf(phone, 1) != null) {
            throw new ApiError(422, 10021, "this phone number is already registered");
        }
        checkSmsCode(phone, r.need("phone_code"));
        String password = rsaDecrypt(r.need("password"));
        if (password == null || password.length() < 6) {
            throw new ApiError(422, 10022, "the password needs at least 6 characters");
        }
        Store.Account a = Store.newAccount(r.p("full_name", phone));
        a.phone = phone;
        a.password = password;
        a.profile.addProperty("areacode", phone.split("-")[0]);
        return encryptedToken(r, issue(a));
    }

    private static Object registerEmail(Req r) {
        String email = r.need("account").trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, 10022, "not an email address");
        }
        if (ownerOf(email, 2) != null) {
            throw new ApiError(422, 10021, "this email is already registered");
        }
        String password = secret(r.need("password"));
        if (password.length() < 6) {
            throw new ApiError(422, 10022, "the password needs at least 6 characters");
        }
        Store.Account a = Store.newAccount(r.p("full_name", email));
        a.email = email;
        a.password = password;
        sendActivation(r, a);
        return obj("account", email, "status", 0);
    }

    private static void sendActivation(Req r, Store.Account a) {
        a.emailActive = false;
        a.activationCode = Store.randomHex(12);
        System.out.println("[stub server] activation link for " + a.email + ": " + activationLink(r.base(), a));
    }

    static String activationLink(String base, Store.Account a) {
        return base + "/web/activate/" + a.activationCode;
    }

    /** The activation link last made for an email address (the stand-in sends no mail). */
    static String lastActivationLink(String base, String email) {
        synchronized (Store.LOCK) {
            Store.Account a = ownerOf(email, 2);
            return a == null || a.activationCode == null ? null : activationLink(base, a);
        }
    }

    private static Object sendEmail(Req r) {
        Store.Account a = ownerOf(r.need("account"), 2);
        if (a == null) {
            throw new ApiError(404, 10004, "this email is not registered");
        }
        if (a.emailActive) {
            throw new ApiError(422, 10023, "this email is already activated");
        }
        sendActivation(r, a);
        return obj("account", a.email);
    }

    // ------------------------------------------------------------------ bindings

    static JsonObject accountStatus(Store.Account a, boolean withAccount) {
        JsonObject o = obj("telephone", obj("account", a.phone, "status", a.phone == null ? 0 : 1),
                "email", obj("account", a.email, "status", a.email == null ? 0 : a.emailActive ? 1 : 2),
                "wechat", obj("account", a.third.get(3), "status", a.third.containsKey(3) ? 1 : 0),
                "facebook", obj("account", a.third.get(4), "status", a.third.containsKey(4) ? 1 : 0));
        if (withAccount) {
            o.addProperty("account", a.phone != null ? a.phone : a.email != null ? a.email : "");
        }
        return o;
    }

    private static Object bindPhone(Req r) throws Exception {
        Store.Account me = r.me();
        String phone = phoneAccount(r.need("phone_account"));
        Store.Account owner = ownerOf(phone, 1);
        if (owner != null && owner != me) {
            throw new ApiError(422, 10021, "this phone number is already registered");
        }
        checkSmsCode(phone, r.need("phone_code"));
        String password = rsaDecrypt(r.need("password"));
        if (password == null || password.length() < 6) {
            throw new ApiError(422, 10022, "the password needs at least 6 characters");
        }
        me.phone = phone;
        me.password = password;
        if ("need_bind_phone".equals(me.profile.get("perfect_status").getAsString())) {
            me.profile.addProperty("perfect_status", "need_perfect_profile");
        }
        return encryptedToken(r, accountStatus(me, false));
    }

    private static Object bindAccount(Req r) {
        Store.Account me = r.me();
        int type = r.i("type", 0);
        String account = r.need("account");
        String password = r.p("password");
        switch (type) {
            case 1: {
                String phone = phoneAccount(account);
                Store.Account owner = ownerOf(phone, 1);
                if (owner != null && owner != me) {
                    throw new ApiError(422, 10021, "this phone number is already registered");
                }
                checkSmsCode(phone, r.need("phone_code"));
                me.phone = phone;
                break;
            }
            case 2: {
                Store.Account owner = ownerOf(account, 2);
                if (owner != null && owner != me) {
                    throw new ApiError(422, 10021, "this email is already registered");
                }
                me.email = account.trim().toLowerCase(Locale.ROOT);
                sendActivation(r, me);
                break;
            }
            case 3:
            case 4:
                for (Store.Account a : Store.accounts.values()) {
                    if (a != me && account.equals(a.third.get(type))) {
                        throw new ApiError(422, 10021, "this account is already bound to another user");
                    }
                }
                me.third.put(type, account);
                return accountStatus(me, false);
            default:
                throw new ApiError(422, 10022, "unknown account type");
        }
        if (password != null && !password.isEmpty() && me.password == null) {
            me.password = secret(password);
        }
        return accountStatus(me, false);
    }

    private static Object changeAccount(Req r) {
        Store.Account me = r.me();
        int type = r.i("type", 0);
        if (type == 1 && me.phone == null || type == 2 && me.email == null) {
            throw new ApiError(422, 10024, "no account of this type is bound");
        }
        if (type != 1 && type != 2) {
            throw new ApiError(422, 10022, "only phone and email can be changed");
        }
        return bindAccount(r);
    }

    private static Object unbindAccount(Req r) {
        Store.Account me = r.me();
        int type = r.i("type", 0);
        int ways = (me.phone != null ? 1 : 0) + (me.email != null ? 1 : 0) + me.third.size();
        boolean bound = type == 1 ? me.phone != null : type == 2 ? me.email != null : me.third.containsKey(type);
        if (!bound) {
            throw new ApiError(422, 10024, "no account of this type is bound");
        }
        if (ways <= 1) {
            throw new ApiError(422, 10025, "the only way to log in cannot be unbound");
        }
        if (type == 1) {
            me.phone = null;
        } else if (type == 2) {
            me.email = null;
            me.emailActive = false;
        } else {
            me.third.remove(type);
        }
        return accountStatus(me, false);
    }

    // ------------------------------------------------------------------ passwords

    /** Resets the login password with an SMS code, or (no new_password) only checks the code. */
    private static Object passwordByPhone(Req r) {
        String phone = phoneAccount(r.need("account"));
        Store.Account a = ownerOf(phone, 1);
        if (a == null && r.me != null && r.me.phone != null && r.me.phone.endsWith("-" + phone)) {
            a = r.me;
        }
        if (a == null) {
            throw new ApiError(404, 10004, "this phone number is not registered");
        }
        checkSmsCode(a.phone, r.need("phone_code"));
        String next = r.p("new_password");
        if (next != null) {
            String plain = secret(next);
            if (plain.length() < 6) {
                throw new ApiError(422, 10022, "the password needs at least 6 characters");
            }
            a.password = plain;
            dropSessions(a.id, null);
        }
        return obj("status", 1);
    }

    private static Object passwordByEmail(Req r) {
        Store.Account a = ownerOf(r.need("account"), 2);
        if (a == null) {
            throw new ApiError(404, 10004, "this email is not registered");
        }
        a.activationCode = Store.randomHex(12);
        System.out.println("[stub server] password reset link for " + a.email + ": " + r.base()
                + "/web/reset_password/" + a.activationCode);
        return obj("account", a.email);
    }

    private static Object modifyPassword(Req r) {
        Store.Account me = r.me();
        if (me.password == null || !me.password.equals(secret(r.need("old_password")))) {
            throw new ApiError(422, 10002, "the old password is wrong");
        }
        String next = secret(r.need("new_password"));
        if (next.length() < 6) {
            throw new ApiError(422, 10022, "the password needs at least 6 characters");
        }
        me.password = next;
        dropSessions(me.id, r.token);
        return obj("status", 1);
    }

    private static Object setPayPassword(Req r) {
        String pw = secret(r.need("password"));
        if (!pw.matches("\\d{6}") && pw.length() < 6) {
            throw new ApiError(422, 10022, "the payment password needs 6 digits");
        }
        r.me().payPassword = pw;
        return obj("status", 1);
    }
}
