/* Backend stand-in: members: verification codes, register, passwords, nickname, avatar upload. */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountApi {
    private static final String IMAGE_URL = "http://image.travelapp.example/avatar/";
    private static final Map<String, Member> BY_PHONE = new HashMap<String, Member>();
    private static final Map<Integer, Member> BY_UID = new HashMap<Integer, Member>();
    /** "phone/sendType" -> the code sent (1 register, 2 reset); phone -> the last code (the phone's inbox). */
    private static final Map<String, String> CODES = new HashMap<String, String>(), INBOX = new HashMap<String, String>();
    /** file name -> {content type, bytes} */
    private static final Map<String, Object[]> UPLOADS = new HashMap<String, Object[]>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextUid = 10001;

    private static final class Member {
        int uid;
        String account, password, nickName, thirdImg = "", registerTime;
    }

    private AccountApi() {
    }

    public static void register() {
        StubServer.route("/member/send_verification", AccountApi::sendCode);
        StubServer.route("/member/register", AccountApi::signUp);
        StubServer.route("/member/login", AccountApi::login);
        StubServer.route("/member/check_captcha", AccountApi::checkCode);
        StubServer.route("/member/modify_passwd", AccountApi::resetPassword);
        StubServer.route("/member/modify_passwd/v2", AccountApi::changePassword);
        StubServer.route("/member/modify_nick/v2", AccountApi::modify);
        StubServer.route("/upload", AccountApi::upload);
        StubServer.route("/avatar/(\\d+\\.\\w+)", AccountApi::image);
        StubServer.route("/stub/sms/(\\d+)", AccountApi::inbox);
    }

    public static synchronized boolean isMember(int uid) {
        return BY_UID.containsKey(uid);
    }

    public static synchronized String nickName(int uid) {
        return BY_UID.containsKey(uid) ? BY_UID.get(uid).nickName : null;
    }

    public static synchronized String thirdImg(int uid) {
        return BY_UID.containsKey(uid) ? BY_UID.get(uid).thirdImg : null;
    }

    /** param{sendType 1 register | 2 reset, phone}: makes a code and "texts" it (printed; kept in the phone's inbox). */
    private static synchronized void sendCode(Call c) throws IOException {
        String phone = c.param("phone"), type = c.param("sendType");
        if (phone == null || !phone.matches("\\d{11}")) {
            c.fail("手机号码格式不正确");
        } else if ("1".equals(type) && BY_PHONE.containsKey(phone)) {
            c.fail("该手机号已注册");
        } else if ("2".equals(type) && !BY_PHONE.containsKey(phone)) {
            c.fail("该手机号未注册");
        } else if (!"1".equals(type) && !"2".equals(type)) {
            c.fail("sendType无效");
        } else {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(phone + "/" + type, code);
            INBOX.put(phone, code);
            System.out.println("SMS to " + phone + ": verification code " + code);
            c.ok(null);
        }
    }

    private static boolean codeOk(String phone, int type, String code) {
        return code != null && code.equals(CODES.get(phone + "/" + type));
    }

    /** The password rule the app's sign-up applies: 6-18 characters, no spaces; null when it holds. */
    private static String badPassword(String p) {
        return p == null || p.length() < 6 || p.length() > 18 || p.contains(" ") ? "密码须为6-18位且不含空格" : null;
    }

    private static Map<String, Object> info(Member m) {
        Map<String, Object> i = new LinkedHashMap<String, Object>();
        i.put("uid", String.valueOf(m.uid));
        i.put("overageMoney", "0");
        i.put("account", m.account);
        i.put("mark", "");
        i.put("registerTime", m.registerTime);
        i.put("nickName", m.nickName);
        i.put("thirdImg", m.thirdImg);
        return Collections.<String, Object>singletonMap("info", i);
    }

    /** param{verification, phone, password, IMEI, platform} -> result.info of the new member. */
    private static synchronized void signUp(Call c) throws IOException {
        String phone = c.param("phone"), password = c.param("password");
        if (phone == null || BY_PHONE.containsKey(phone)) {
            c.fail("该手机号已注册");
        } else if (!codeOk(phone, 1, c.param("verification"))) {
            c.fail("验证码错误");
        } else if (badPassword(password) != null) {
            c.fail(badPassword(password));
        } else {
            CODES.remove(phone + "/1");
            Member m = new Member();
            m.uid = nextUid++;
            m.account = phone;
            m.password = password;
            m.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
            m.registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            BY_PHONE.put(phone, m);
            BY_UID.put(m.uid, m);
            c.ok(info(m));
        }
    }

    /** param{account, password} -> result.info. */
    private static synchronized void login(Call c) throws IOException {
        Member m = BY_PHONE.get(String.valueOf(c.param("account")));
        if (m == null || !m.password.equals(c.param("password"))) c.fail("账号或密码错误");
        else c.ok(info(m));
    }

    /** param{verification, phone}: the code last sent to the phone, for either use; it stays valid. */
    private static synchronized void checkCode(Call c) throws IOException {
        String phone = c.param("phone"), code = c.param("verification");
        if (codeOk(phone, 1, code) || codeOk(phone, 2, code)) c.ok(null);
        else c.fail("验证码错误");
    }

    /** param{account (phone), verification (the reset code), password}. */
    private static synchronized void resetPassword(Call c) throws IOException {
        String phone = c.param("account"), password = c.param("password");
        Member m = BY_PHONE.get(String.valueOf(phone));
        if (m == null) {
            c.fail("该手机号未注册");
        } else if (!codeOk(phone, 2, c.param("verification"))) {
            c.fail("验证码错误");
        } else if (badPassword(password) != null) {
            c.fail(badPassword(password));
        } else {
            CODES.remove(phone + "/2");
            m.password = password;
            c.ok(null);
        }
    }

    private static Member caller(Call c) throws IOException {
        Integer uid = c.uid();
        Member m = uid == null ? null : BY_UID.get(uid);
        if (m == null) c.fail("请先登录");
        return m;
    }

    /** token; param{account, password (new), oldPassword}. */
    private static synchronized void changePassword(Call c) throws IOException {
        Member m = caller(c);
        String password = c.param("password");
        if (m == null) return;
        if (!m.password.equals(c.param("oldPassword"))) {
            c.fail("原密码错误");
        } else if (badPassword(password) != null) {
            c.fail(badPassword(password));
        } else {
            m.password = password;
            c.ok(null);
        }
    }

    /** token; param{nick, img, type}: type 1 sets the nickname, type 2 the avatar URL. */
    private static synchronized void modify(Call c) throws IOException {
        Member m = caller(c);
        if (m == null) return;
        String type = c.param("type"), nick = c.param("nick"), img = c.param("img");
        if ("1".equals(type) && nick != null && !nick.trim().isEmpty() && nick.trim().length() < 20) {
            m.nickName = nick.trim();
            c.ok(null);
        } else if ("2".equals(type) && img != null && img.startsWith(IMAGE_URL)
                && UPLOADS.containsKey(img.substring(IMAGE_URL.length()))) {
            m.thirdImg = img;
            c.ok(null);
        } else {
            c.fail("1".equals(type) ? "昵称须为1-19个字符" : "2".equals(type) ? "头像未上传" : "type无效");
        }
    }

    /** multipart/form-data file parts -> result.files[].url, each served at that URL. */
    private static synchronized void upload(Call c) throws IOException {
        String type = c.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        List<Map<String, String>> files = new ArrayList<Map<String, String>>();
        String body = new String(c.body(), StandardCharsets.ISO_8859_1);
        for (String part : b < 0 ? new String[0] : body.split(Pattern.quote("--" + type.substring(b + 9)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher file = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part);
            if (h < 0 || !file.find() || file.start() > h) continue;
            Matcher ct = Pattern.compile("(?i)content-type: *(\\S+)").matcher(part.substring(0, h));
            String name = (UPLOADS.size() + 1) + (file.group(1) != null ? file.group(1) : ".jpg");
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            UPLOADS.put(name, new Object[]{ct.find() ? ct.group(1) : "application/octet-stream", data});
            files.add(Collections.singletonMap("url", IMAGE_URL + name));
        }
        if (files.isEmpty()) c.fail("没有文件");
        else c.ok(Collections.singletonMap("files", files));
    }

    private static synchronized void image(Call c) throws IOException {
        Object[] f = UPLOADS.get(c.group(1));
        if (f == null) c.status(404);
        else c.bytes((String) f[0], (byte[]) f[1]);
    }

    private static synchronized void inbox(Call c) throws IOException {
        String code = INBOX.get(c.group(1));
        if (code == null) c.fail("没有短信");
        else c.ok(Collections.singletonMap("code", code));
    }
}
