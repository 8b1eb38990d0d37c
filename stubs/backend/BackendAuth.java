import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * sign-in, sign-up, password reset, third-party login, e-mail binding, version check.
 *
 * Codes sent by mail are kept in the collection "emailCodes" ({purpose reset|bind, email, userId, code, verified}).
 * A third-party account keeps its identity in "google" (the Google account id) or "facebook" (what the Facebook
 * token names: the e-mail, or the phone number of a Facebook account without e-mail); an account without e-mail
 * answers 1001 with its userId until an e-mail is bound to it.
 */
final class BackendAuth {

    /** The app's utils/Constants key, iv and key_md5 (plain placeholder values, copied by hand). */
    static final String KEY = "KEY_PLACEHOLDER";
    static final String IV = "";
    static final String KEY_MD5 = "KEY_MD5_PLACEHOLDER";

    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private BackendAuth() {
    }

    static void routes(Map<String, Backend.Handler> r) {
        r.put("/osfingerlogin/user/signup.html", BackendAuth::signup);
        r.put("/osfingerlogin/user/sendEmailCode.html", BackendAuth::sendEmailCode);
        r.put("/osfingerlogin/user/checkResetPawValidCode.html", BackendAuth::checkResetPawValidCode);
        r.put("/osfingerlogin/user/resetPassword.html", BackendAuth::resetPassword);
        r.put("/osfingerlogin/user/thirdLogin.html", BackendAuth::thirdLogin);
        r.put("/osfingerauth/email/sendBindPadCode.html", BackendAuth::sendBindPadCode);
        r.put("/osfingerauth/user/bindUserEmail.html", BackendAuth::bindUserEmail);
        r.put("/download/app.apk", BackendAuth::apk);
        r.put("/stub/appVersion", BackendAuth::appVersion);
    }

    /** RegisterActivity (userEmail, pwd, uuid): a new account; an e-mail that has one is refused. */
    static Object signup(Backend.Req q) {
        String email = q.get("userEmail").trim();
        if (!EMAIL.matcher(email).matches()) {
            return Backend.err(1003, Backend.t(q, "Please enter a valid e-mail", "請輸入正確的郵箱"));
        }
        if (q.get("pwd").isEmpty()) {
            return Backend.err(1004, Backend.t(q, "Please enter a password", "請輸入密碼"));
        }
        if (Backend.account(email) != null) {
            return Backend.err(1011, Backend.t(q, "This e-mail is already registered", "該郵箱已註冊"));
        }
        newAccount(email, q.get("pwd"));
        return Backend.ok(Backend.t(q, "Signed up, please log in", "註冊成功，請登錄"));
    }

    /** RetrieveActivity step 1 (userEmail): mails a reset code to an e-mail that has an account. */
    static Object sendEmailCode(Backend.Req q) {
        Map<String, Object> a = Backend.account(q.get("userEmail"));
        if (a == null) {
            return Backend.err(1010, Backend.t(q, "The user does not exist", "用戶不存在"));
        }
        String code = newCode("reset", Backend.str(a.get("userEmail")), Backend.str(a.get("userId")));
        Backend.mail(Backend.str(a.get("userEmail")), "Password reset code", "Your code to reset the password: " + code);
        return Backend.ok(Backend.t(q, "The code has been sent", "驗證碼已發送"));
    }

    /** RetrieveActivity step 2 (emailCode only): marks the reset code as verified. */
    static Object checkResetPawValidCode(Backend.Req q) {
        Map<String, Object> c = code("reset", null, null, q.get("emailCode").trim());
        if (c == null) {
            return Backend.err(1020, Backend.t(q, "Wrong verification code", "驗證碼錯誤"));
        }
        c.put("verified", true);
        return Backend.ok(Backend.t(q, "The code is right", "驗證成功"));
    }

    /** RetrieveActivity step 3 (email, pwd, pwdRepeat): needs a verified code of that e-mail; uses it up. */
    static Object resetPassword(Backend.Req q) {
        Map<String, Object> a = Backend.account(q.get("email"));
        if (a == null) {
            return Backend.err(1010, Backend.t(q, "The user does not exist", "用戶不存在"));
        }
        if (q.get("pwd").isEmpty() || !q.get("pwd").equals(q.get("pwdRepeat"))) {
            return Backend.err(1005, Backend.t(q, "The two passwords differ", "兩次密碼不一致"));
        }
        Map<String, Object> c = code("reset", Backend.str(a.get("userEmail")), null, null);
        if (c == null || !Boolean.TRUE.equals(c.get("verified"))) {
            return Backend.err(1020, Backend.t(q, "Please verify the e-mail code first", "請先驗證郵箱驗證碼"));
        }
        Backend.list("emailCodes").remove(c);
        a.put("password", q.get("pwd"));
        return Backend.ok(Backend.t(q, "The password has been changed", "密碼已修改"));
    }

    /**
     * LoginActivity Google/Facebook (encryptParams, timeStamp, params, loginType, uuid): params must be signed by
     * encryptParams = MD5(params + key_md5); params decrypts (TripleDesUtil scheme) to the Google profile text or
     * {"token": Facebook access token}. Finds or creates the account; opens a session, or answers 1001 with the
     * userId while the account has no e-mail.
     */
    static Object thirdLogin(Backend.Req q) throws Exception {
        String params = q.get("params");
        if (!Backend.md5(params + KEY_MD5).equalsIgnoreCase(q.get("encryptParams"))) {
            return Backend.err(1042, Backend.t(q, "The parameters do not match", "參數校驗失敗"));
        }
        String text = decrypt(params, q.get("timeStamp"));
        if (text == null) {
            return Backend.err(1042, Backend.t(q, "The parameters cannot be read", "參數無法解析"));
        }
        Map<String, Object> a;
        if ("google".equals(q.get("loginType"))) {
            String email = field(text, "email");
            if (email == null || !EMAIL.matcher(email).matches()) {
                return Backend.err(1040, Backend.t(q, "The Google account has no e-mail", "Google賬號沒有郵箱"));
            }
            a = Backend.account(email);
            if (a == null) {
                a = newAccount(email, "");
            }
            a.putIfAbsent("google", text.substring(0, Math.max(0, text.indexOf('"'))));
        } else if ("facebook".equals(q.get("loginType"))) {
            String token = field(text, "token");
            String who = token == null ? null : Backend.facebookEmail(token);
            if (who == null || who.isEmpty()) {
                return Backend.err(1041, Backend.t(q, "The Facebook login is not valid", "Facebook登錄無效"));
            }
            a = Backend.find("accounts", "facebook", who);
            if (a == null && who.contains("@")) {
                a = Backend.account(who);
            }
            if (a == null) {
                a = newAccount(who.contains("@") ? who : "", "");
            }
            a.put("facebook", who);
        } else {
            return Backend.err(400, Backend.t(q, "Unknown login type", "未知的登錄方式"));
        }
        String userId = Backend.str(a.get("userId"));
        if (Backend.str(a.get("userEmail")).isEmpty()) {
            return Backend.err(1001, userId);
        }
        String session = Backend.randomHex(16);
        Backend.sessions.put(session, userId);
        return Backend.ok(Backend.obj("userEmail", Backend.str(a.get("userEmail")), "session", session, "userId", userId));
    }

    /** ThirdBindEmailActivity step 1 (userEmail, userId): mails a bind code for an account without e-mail. */
    static Object sendBindPadCode(Backend.Req q) {
        Map<String, Object> a = Backend.find("accounts", "userId", q.get("userId"));
        String email = q.get("userEmail").trim();
        Object refused = bindRefused(q, a, email);
        if (refused != null) {
            return refused;
        }
        String code = newCode("bind", email, q.get("userId"));
        Backend.mail(email, "E-mail binding code", "Your code to bind this e-mail: " + code);
        return Backend.ok(Backend.t(q, "The code has been sent", "驗證碼已發送"));
    }

    /** ThirdBindEmailActivity step 2 (userEmail, userId, pwd, validCode): binds e-mail and password (8+). */
    static Object bindUserEmail(Backend.Req q) {
        Map<String, Object> a = Backend.find("accounts", "userId", q.get("userId"));
        String email = q.get("userEmail").trim();
        Object refused = bindRefused(q, a, email);
        if (refused != null) {
            return refused;
        }
        if (q.get("pwd").length() < 8) {
            return Backend.err(1006, Backend.t(q, "The password needs at least 8 characters", "密碼至少8位"));
        }
        Map<String, Object> c = code("bind", email, q.get("userId"), q.get("validCode").trim());
        if (c == null) {
            return Backend.err(1020, Backend.t(q, "Wrong verification code", "驗證碼錯誤"));
        }
        Backend.list("emailCodes").remove(c);
        a.put("userEmail", email);
        a.put("password", q.get("pwd"));
        return Backend.ok(Backend.t(q, "The e-mail has been bound", "郵箱綁定成功"));
    }

    static Object bindRefused(Backend.Req q, Map<String, Object> a, String email) {
        if (a == null) {
            return Backend.err(1010, Backend.t(q, "The user does not exist", "用戶不存在"));
        }
        if (!Backend.str(a.get("userEmail")).isEmpty()) {
            return Backend.err(1043, Backend.t(q, "This account already has an e-mail", "該賬號已綁定郵箱"));
        }
        if (!EMAIL.matcher(email).matches()) {
            return Backend.err(1003, Backend.t(q, "Please enter a valid e-mail", "請輸入正確的郵箱"));
        }
        if (Backend.account(email) != null) {
            return Backend.err(1011, Backend.t(q, "This e-mail is already registered", "該郵箱已註冊"));
        }
        return null;
    }

    /** The APK of the channel's current version (channelCode, versionCode) that checkAppVersion points to. */
    static Object apk(Backend.Req q) throws Exception {
        Map<String, Object> v = Backend.find("appVersions", "channelCode", q.get("channelCode"));
        if (v == null || !Backend.str(v.get("versionCode")).equals(q.get("versionCode"))) {
            return Backend.err(404, "No such version");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("package=" + v.get("channelCode") + "\nversionCode=" + v.get("versionCode") + "\n" + v.get(
                    "versionDesc") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] body = new byte[64 * 1024];
            Backend.random.nextBytes(body);
            zip.write(body);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /**
     * Stand-in control (tests): sets the current version of a channel (channelCode; versionCode, minVersionCode,
     * versionDesc, each when given) and answers the record.
     */
    static Object appVersion(Backend.Req q) {
        Map<String, Object> v = Backend.find("appVersions", "channelCode", q.get("channelCode"));
        if (v == null) {
            v = Backend.obj("channelCode", q.get("channelCode"), "versionCode", 0L, "minVersionCode", 0L,
                    "versionDesc", "");
            Backend.list("appVersions").add(v);
        }
        for (String k : new String[]{"versionCode", "minVersionCode"}) {
            if (!q.get(k).isEmpty()) {
                v.put(k, Long.parseLong(q.get(k)));
            }
        }
        if (q.params.containsKey("versionDesc")) {
            v.put("versionDesc", q.get("versionDesc"));
        }
        return Backend.ok(v);
    }

    // ---------------------------------------------------------------------------------------------------- helpers

    static Map<String, Object> newAccount(String email, String password) {
        long max = 10000;
        for (Map<String, Object> r : Backend.list("accounts")) {
            try {
                max = Math.max(max, Long.parseLong(Backend.str(r.get("userId"))));
            } catch (NumberFormatException ignored) {
                // not a numeric id
            }
        }
        Map<String, Object> a = Backend.obj("userId", String.valueOf(max + 1), "userEmail", email, "password",
                password, "imageUrl", "");
        Backend.list("accounts").add(a);
        return a;
    }

    /** A new 6-digit code for that purpose and e-mail (replacing an earlier one). */
    static String newCode(String purpose, String email, String userId) {
        for (Iterator<Map<String, Object>> i = Backend.list("emailCodes").iterator(); i.hasNext(); ) {
            Map<String, Object> c = i.next();
            if (purpose.equals(c.get("purpose")) && email.equalsIgnoreCase(Backend.str(c.get("email")))) {
                i.remove();
            }
        }
        String code = String.format("%06d", Backend.random.nextInt(1000000));
        Backend.list("emailCodes").add(Backend.obj("purpose", purpose, "email", email, "userId", userId, "code", code,
                "verified", false));
        return code;
    }

    /** The code record of that purpose matching each of email, userId and code that is given (not null). */
    static Map<String, Object> code(String purpose, String email, String userId, String code) {
        for (Map<String, Object> c : Backend.list("emailCodes")) {
            if (purpose.equals(c.get("purpose"))
                    && (email == null || email.equalsIgnoreCase(Backend.str(c.get("email"))))
                    && (userId == null || userId.equals(Backend.str(c.get("userId"))))
                    && (code == null || (!code.isEmpty() && code.equals(c.get("code"))))) {
                return c;
            }
        }
        return null;
    }

    /** TripleDesUtil.get3DES undone: DESede/CBC/PKCS5, key KEY + timeStamp, IV IV + timeStamp; null if unreadable. */
    static String decrypt(String params, String timeStamp) {
        try {
            byte[] key = (KEY + timeStamp).getBytes(StandardCharsets.UTF_8);
            byte[] iv = Arrays.copyOf((IV + timeStamp).getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(
                    new DESedeKeySpec(key)), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getDecoder().decode(params)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The string value of "name":"..." in the (not always well-formed) JSON text, or null. */
    static String field(String text, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
