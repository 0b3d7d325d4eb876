/*
 * Drives the account screens under Robolectric against a live HTTP test server, checking toasts,
 * the next started activity and the user info the app stores. Most tests first sign up a fresh
 * random phone number through the sign-up screen. They then go on through login, password reset,
 * password change, profile edits or log-out. The helpers at the bottom read the texted code and
 * try logins by posting JSON straight to the server, so whether a password holds is judged by the
 * server rather than by the app's views. An errorCode of "1" from the login call marks the pair as
 * accepted and "0" as refused.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.mine.ChangeNickActivity;
import com.jalvino.around.view.mine.ChangePasswordActivity;
import com.jalvino.around.view.mine.CreatePasswordActivity;
import com.jalvino.around.view.mine.FindPasswordActivity;
import com.jalvino.around.view.mine.LoginActivity;
import com.jalvino.around.view.mine.PersonDataActivity;
import com.jalvino.around.view.mine.PhoneSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import static com.jalvino.around.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 10 and 16: register by phone, log in, reset and change the password, nickname, avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
        // Each test starts with an empty stored user; later assertions treat an empty uid as
        // logged out.
        SharedPreferencesUtil.setUserInfo(new LoginAccountInfo());
    }

    @Test
    public void registerByPhone() throws Exception {
        String phone = newPhone();
        // With mistype false the code from the server's inbox is typed, so this returns once the
        // success toast is up.
        PhoneSignInActivity a = signUp(phone, "secret1", false);
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        LoginAccountInfo me = SharedPreferencesUtil.getUserInfo();
        assertEquals(phone, me.account);
        // The uid must be a number the server assigned.
        assertTrue(me.uid.matches("\\d+"));
        // The stored token names this user to the server; the sign-in screen now opens the main screen.
        JsonObject echo = http("/stub/echo", "{\"accessToken\":\"" + EncryptionManager.getAccessToken(app)
                + "\",\"param\":{\"text\":\"x\"}}");
        // The echo endpoint answers with the uid it resolved from the token, which proves the
        // token stored at sign-up belongs to this user.
        assertEquals(me.uid, echo.getAsJsonObject("result").get("uid").getAsString());
        // With a user stored, a fresh sign-in screen goes straight on to the main screen.
        PhoneSignInActivity again = Robolectric.buildActivity(PhoneSignInActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInAgainAfterLoggingOut() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1", false);
        String uid = SharedPreferencesUtil.getUserInfo().uid;
        // Empties the stored user to log out without going through the profile screen.
        SharedPreferencesUtil.setUserInfo(new LoginAccountInfo());
        PhoneSignInActivity signIn = Robolectric.buildActivity(PhoneSignInActivity.class).setup().get();
        // The link for users who already have an account opens the login screen and closes the
        // sign-in screen.
        click(signIn, R.id.tv_have_id);
        assertEquals(LoginActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tv_forget_password);
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        type(a, R.id.et_phone_number, phone);
        type(a, R.id.et_password, "secret2");
        // Reset so the wait below sees the login toast and not the one left over from sign-up.
        ShadowToast.reset();
        click(a, R.id.tv_login);
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A refused login must store no user.
        assertEquals("", SharedPreferencesUtil.getUserInfo().uid);

        type(a, R.id.et_password, "secret1");
        click(a, R.id.tv_login);
        // A successful login closes the screen and stores the same uid and account that sign-up
        // created.
        until(a::isFinishing);
        assertEquals(uid, SharedPreferencesUtil.getUserInfo().uid);
        assertEquals(phone, SharedPreferencesUtil.getUserInfo().account);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = newPhone();
        signUp(phone, "oldpass1", false);
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_phone_number, phone);
        click(find, R.id.tv_get_auth_code);
        // The code is read only after the send toast, so sms returns the code texted for this
        // request.
        until(() -> app.getString(R.string.security_code_send).equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.et_auth_code, sms(phone));
        click(find, R.id.tv_next);
        // A correct code closes this screen and starts the password change screen; the intent is
        // reused below so its extras carry over.
        until(find::isFinishing);
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        type(change, R.id.et_new_password1, "newpass2");
        type(change, R.id.et_new_password2, "newpass2");
        click(change, R.id.tv_change_now);
        until(change::isFinishing);
        assertEquals(app.getString(R.string.pwd_change_success), ShadowToast.getTextOfLatestToast());
        // After a reset the app stays logged out; the server checks show which password now holds.
        assertEquals("", SharedPreferencesUtil.getUserInfo().uid);
        assertEquals("1", login(phone, "newpass2"));
        assertEquals("0", login(phone, "oldpass1"));
    }

    @Test
    public void changePasswordWhenLoggedIn() throws Exception {
        String phone = newPhone();
        signUp(phone, "first11", false);
        // The logged-in user reaches the screen through the "info" extra.
        Intent intent = new Intent(app, CreatePasswordActivity.class).putExtra("info", SharedPreferencesUtil.getUserInfo());
        CreatePasswordActivity a = Robolectric.buildActivity(CreatePasswordActivity.class, intent).setup().get();
        type(a, R.id.et_now_password, "wrong11");
        type(a, R.id.et_new_password1, "second22");
        type(a, R.id.et_new_password2, "second22");
        click(a, R.id.tv_right);
        // The server refuses the wrong current password and its message is shown as given.
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        type(a, R.id.et_now_password, "first11");
        click(a, R.id.tv_right);
        until(a::isFinishing);
        assertEquals(app.getString(R.string.pwd_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", login(phone, "second22"));
        assertEquals("0", login(phone, "first11"));
    }

    @Test
    public void nicknameAvatarAndLogOut() throws Exception {
        String phone = newPhone();
        signUp(phone, "pass123", false);
        Intent intent = new Intent(app, PersonDataActivity.class).putExtra("info", SharedPreferencesUtil.getUserInfo());
        PersonDataActivity p = Robolectric.buildActivity(PersonDataActivity.class, intent).setup().get();
        assertEquals(phone, text(p, R.id.tv_login_name));

        click(p, R.id.ll_nick_name);
        Intent toNick = shadowOf(p).getNextStartedActivity();
        ChangeNickActivity nick = Robolectric.buildActivity(ChangeNickActivity.class, toNick).setup().get();
        type(nick, R.id.et_input_new_nick, "Wanderer");
        click(nick, R.id.tv_right);
        until(nick::isFinishing);
        // The nickname screen finishes with result code 1004, and passing its result intent back
        // to the profile screen, as the OS would, must update the shown nickname.
        assertEquals(1004, shadowOf(nick).getResultCode());
        shadowOf(p).receiveResult(toNick, 1004, shadowOf(nick).getResultIntent());
        assertEquals("Wanderer", text(p, R.id.tv_nick_name));

        // A photo from the gallery, cropped, saved to the SD card and uploaded.
        File sdcard = new File("/sdcard"), saved = new File(sdcard, "avatar.png");
        // made records whether this test created the directory, so cleanup removes only what it
        // made.
        boolean made = sdcard.mkdirs();
        // The app saves the cropped photo only when external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(p, R.id.ll_head_view);
        // Chooses the option to pick a new photo in the avatar dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_new).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        // A gallery result carrying a content URI makes the profile screen start the crop step
        // next.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(p).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        // The crop result carries the bitmap in the "data" extra, which the app saves and uploads.
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload runs asynchronously; the test waits until the stored user holds the image
        // URL.
        until(() -> !SharedPreferencesUtil.getUserInfo().thirdImg.isEmpty());
        String url = SharedPreferencesUtil.getUserInfo().thirdImg;
        assertTrue(url, url.startsWith("http://image.travelapp.example/"));
        // The bytes served at the uploaded URL must equal the file saved on the card.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), get(url));
        saved.delete();
        if (made) sdcard.delete();

        // Logging in again on the server reads the profile as stored there, not as the app shows
        // it.
        JsonObject info = http("/member/login", "{\"param\":{\"account\":\"" + phone + "\",\"password\":\"pass123\"}}")
                .getAsJsonObject("result").getAsJsonObject("info");
        assertEquals("Wanderer", info.get("nickName").getAsString());
        assertEquals(url, info.get("thirdImg").getAsString());

        click(p, R.id.tv_log_out);
        // Confirms log-out in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(p::isFinishing);
        assertEquals("", SharedPreferencesUtil.getUserInfo().uid);
        // Log-out clears the access token as well as the stored user.
        assertEquals("", EncryptionManager.getAccessToken(app));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        String phone = newPhone();
        PhoneSignInActivity a = signUp(phone, "secret1", true);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", SharedPreferencesUtil.getUserInfo().uid);
        // The refused code left no account behind on the server.
        assertEquals("0", login(phone, "secret1"));
    }

    @Test
    public void localChecksStand() {
        PhoneSignInActivity a = Robolectric.buildActivity(PhoneSignInActivity.class).setup().get();
        String phone = newPhone();
        // Ten digits, one short of a valid number, is refused before any request is sent.
        type(a, R.id.et_phone_number, "1380013800");
        click(a, R.id.tv_get_auth_code);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone_number, phone);
        // With the code empty, the code check fires before the password is looked at.
        click(a, R.id.tv_sign_up);
        assertEquals(app.getString(R.string.security_code_can_not_be_null), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_auth_code, "123456");
        // Five characters, one below the minimum of six.
        type(a, R.id.et_password, "12345");
        click(a, R.id.tv_sign_up);
        assertEquals(app.getString(R.string.pwd_must_be_six_to_eighty), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password, "abc 123");
        click(a, R.id.tv_sign_up);
        assertEquals(app.getString(R.string.pwd_can_not_contain_space), ShadowToast.getTextOfLatestToast());
        // Clicking the agreement box unchecks it, so the last local check fails on the agreement.
        click(a, R.id.checkbox);
        click(a, R.id.tv_sign_up);
        assertEquals(app.getString(R.string.can_not_continue_unless_agree_deal), ShadowToast.getTextOfLatestToast());

        // The 60-second resend wait.
        click(a, R.id.tv_get_auth_code);
        // Once a code is sent the button shows the countdown and refuses further sends.
        until(() -> "60秒".equals(text(a, R.id.tv_get_auth_code)));
        click(a, R.id.tv_get_auth_code);
        assertEquals(app.getString(R.string.please_send_later), ShadowToast.getTextOfLatestToast());
        // Idling the main looper for 61 seconds runs out the 60-second wait, and the button offers
        // to send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(a, R.id.tv_get_auth_code));
        // Reset so the wait sees the new send toast, not the earlier one.
        ShadowToast.reset();
        click(a, R.id.tv_get_auth_code);
        until(() -> app.getString(R.string.security_code_send).equals(ShadowToast.getTextOfLatestToast()));

        // Changing the password: the new one typed twice alike, at least 6 long, not the old one.
        CreatePasswordActivity c = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        type(c, R.id.et_now_password, "first11");
        type(c, R.id.et_new_password1, "second22");
        type(c, R.id.et_new_password2, "second23");
        click(c, R.id.tv_right);
        assertEquals(app.getString(R.string.pwd_must_be_equals), ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_new_password1, "short");
        type(c, R.id.et_new_password2, "short");
        click(c, R.id.tv_right);
        assertEquals(app.getString(R.string.pwd_must_longer_than_six), ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_new_password1, "first11");
        type(c, R.id.et_new_password2, "first11");
        click(c, R.id.tv_right);
        assertEquals(app.getString(R.string.pwd_must_dif_with_last), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementLeftUncheckedStaysSoAfterARotation() {
        ActivityController<PhoneSignInActivity> c = Robolectric.buildActivity(PhoneSignInActivity.class).setup();
        click(c.get(), R.id.checkbox);
        // Recreating the activity stands in for a rotation; the box must still be unchecked
        // afterwards.
        c.recreate();
        PhoneSignInActivity a = c.get();
        type(a, R.id.et_phone_number, newPhone());
        type(a, R.id.et_auth_code, "123456");
        type(a, R.id.et_password, "secret1");
        ShadowToast.reset();
        click(a, R.id.tv_sign_up);
        assertEquals(app.getString(R.string.can_not_continue_unless_agree_deal), ShadowToast.getTextOfLatestToast());
    }

    /** Fills the sign-up screen as a user would: phone, "send code", the code from the SMS (or a mistyped one), password. */
    private PhoneSignInActivity signUp(String phone, String password, boolean mistype) throws Exception {
        PhoneSignInActivity a = Robolectric.buildActivity(PhoneSignInActivity.class).setup().get();
        type(a, R.id.et_phone_number, phone);
        click(a, R.id.tv_get_auth_code);
        until(() -> app.getString(R.string.security_code_send).equals(ShadowToast.getTextOfLatestToast()));
        String code = sms(phone);
        // For a six-character code, the first five characters are kept and the last is swapped so
        // it always differs: "482910" becomes "482911", and "482917" becomes "482910".
        type(a, R.id.et_auth_code, mistype ? code.substring(0, 5) + (code.charAt(5) == '0' ? 1 : 0) : code);
        type(a, R.id.et_password, password);
        ShadowToast.reset();
        click(a, R.id.tv_sign_up);
        // Waits for any toast, success or error, so callers check which one came.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    private static String newPhone() {
        // Gives 13000000000 to 13999999998, always eleven digits starting with 13; numbers are
        // random per call, so tests rarely share one.
        return String.valueOf(13000000000L + new Random().nextInt(999999999));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last code texted to the phone (the stand-in phone's inbox). */
    private static String sms(String phone) throws IOException {
        return http("/stub/sms/" + phone, null).getAsJsonObject("result").get("code").getAsString();
    }

    private static String login(String phone, String password) throws IOException {
        return http("/member/login", "{\"param\":{\"account\":\"" + phone + "\",\"password\":\"" + password + "\"}}")
                .get("errorCode").getAsString();
    }

    private static JsonObject http(String path, String body) throws IOException {
        // Every JSON call goes to this host, and the reply is decoded as UTF-8 and must be a JSON
        // object.
        return JsonParser.parseString(new String(request("http://api.travelguide.example" + path, body),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] get(String url) throws IOException {
        return request(url, null);
    }

    private static byte[] request(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST; without a body the request stays a
        // GET.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an error status, so a failing server call fails the test.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
