/*
 * Drives the account screens end to end under Robolectric against the local CookerServer that
 * AppTest starts. Each test sets up users through direct server calls, then fills fields and taps
 * buttons, and checks the toast text, the next started activity, the values kept in WzhSpUtil's
 * preferences and, through further direct calls, what the server now accepts. The helpers build
 * screens, type text, click only visible views and run the main looper until replies that arrive
 * from other threads have been handled.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.activity.EditUserActivity;
import com.galdedex.electriccooker.activity.ForgetPwdActivity;
import com.galdedex.electriccooker.activity.GradeActivity;
import com.galdedex.electriccooker.activity.LoginActivity;
import com.galdedex.electriccooker.activity.MyActivity;
import com.galdedex.electriccooker.activity.MyWalletActivity;
import com.galdedex.electriccooker.activity.RegisterActivity;
import com.galdedex.electriccooker.activity.ReplacePasswordActivity;
import com.galdedex.electriccooker.activity.UpdatePwdActivity;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account screens (log in, register, forgotten password, change password and profile, "mine"). */
public class AccountTest extends AppTest {
    /**
     * Eleven digits starting with 1; the refusal tests get phone_error for a ten-digit copy and
     * for an eleven-digit number starting with 2.
     */
    private static final String PHONE = "13800138000";


    /**
     * Sets the text directly, without key events; the view with that id must be an EditText or the
     * cast fails.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks a view the user can see. */
    private static void tap(Activity a, int id) {
        // Fails the test if the view is hidden, so a click never reaches a button the user could
        // not see.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    /** Clicks, waits for the toast it brings (at once or with the reply), returns its text. */
    private static String click(Activity a, int id) throws Exception {
        // Counts toasts before the click so that an older toast cannot end the wait; waitFor gives
        // up after 10 s.
        final int shown = ShadowToast.shownToastCount();
        tap(a, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers straight through the server with no screen involved: it requests a type 1 code,
     * reads that code back with server.code and submits it with the other fields.
     */
    private void signUp(String phone, String email, String pwd) {
        call("electriccookerUser/sendCode", "phone", phone, "type", "1");
        call("electriccookerUser/register", "nickname", "Ann", "password", pwd, "phone", phone,
                "code", server.code(phone, "1"), "email", email);
    }

    /**
     * A refused login comes back as a JSON null response, so any other reply counts as success.
     */
    private boolean canLogIn(String login, String pwd) {
        return !"null".equals(call("electriccookerUser/userLogin", "phoneOrEmail", login, "password", pwd));
    }

    /**
     * Takes the intent the source screen started, checks its target class and builds that screen
     * from the same intent so its extras arrive; if nothing was started, getComponent on null
     * fails the test.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Opens a fresh login screen with both fields filled but not submitted.
     */
    private static LoginActivity logInScreen(String login, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_login_phone, login);
        type(a, R.id.et_login_pwd, pwd);
        return a;
    }

    /**
     * Logs in to one account twice, first by phone and then by email; each pass must finish the
     * login screen, open the connect history screen and store the name, the phone, the logged-in
     * flag and a non-empty id. The stored phone is the account's phone even when the login was by
     * email.
     */
    @Test
    public void logInWithPhoneOrEmailSavesTheUserAndOpensTheHome() throws Exception {
        signUp(PHONE, "ann@example.com", "secret1");
        for (String login : new String[]{PHONE, "ann@example.com"}) {
            LoginActivity a = logInScreen(login, "secret1");
            tap(a, R.id.btn_login);
            // The login reply arrives over HTTP on another thread, so the test waits for the
            // screen to finish instead of checking at once.
            waitFor(a::isFinishing);
            next(a, ConnectHistoryActivity.class);
            assertEquals("Ann", WzhSpUtil.getSp().getString("username", ""));
            assertEquals(PHONE, WzhSpUtil.getSp().getString("phone", ""));
            assertTrue(WzhSpUtil.getSp().getBoolean("isLogin", false));
            assertFalse(WzhSpUtil.getSp().getString("id", "").isEmpty());
        }
    }

    /**
     * Either empty field gives phone_pwd_no_null, and a wrong password gives a message text; the
     * screen stays open, nothing is started and the logged-in flag stays false.
     */
    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        signUp(PHONE, "", "secret1");
        LoginActivity a = logInScreen(PHONE, "");
        assertEquals(a.getString(R.string.phone_pwd_no_null), click(a, R.id.btn_login));
        type(a, R.id.et_login_phone, "");
        type(a, R.id.et_login_pwd, "secret1");
        assertEquals(a.getString(R.string.phone_pwd_no_null), click(a, R.id.btn_login));
        type(a, R.id.et_login_phone, PHONE);
        type(a, R.id.et_login_pwd, "secret2");
        // Unlike the other cases, this message is compared with a literal rather than a string
        // resource.
        assertEquals("wrong account or password", click(a, R.id.btn_login));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(WzhSpUtil.getSp().getBoolean("isLogin", false));
    }

    /**
     * Fills every register field with valid values and ticks the terms box, so that the refusal
     * test can break one field at a time; the success test overwrites the code field with the
     * server's code before registering.
     */
    private static RegisterActivity fill(RegisterActivity a) {
        type(a, R.id.et_register_name, "Ann");
        type(a, R.id.et_register_phone, PHONE);
        type(a, R.id.et_register_mail, "ann@example.com");
        type(a, R.id.et_register_pwd, "secret1");
        type(a, R.id.et_register_repwd, "secret1");
        type(a, R.id.et_register_code, "123456");
        ((CheckBox) a.findViewById(R.id.cb_register_content)).setChecked(true);
        return a;
    }

    /**
     * Reaches the register screen through the login screen's tv_function link and requests a code.
     * It then checks the countdown: 60s once the request is answered, 59s one simulated second
     * later with the button disabled, and after 60 more seconds the get_vcode label on an enabled
     * button. Only then does it type the server's code and register.
     */
    @Test
    public void registerGetsTheCodeWithACountdownThenRegisters() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_function);
        RegisterActivity a = fill(next(login, RegisterActivity.class));
        tap(a, R.id.btn_register_code);
        final TextView code = a.findViewById(R.id.btn_register_code);
        // The first label is awaited with waitFor because the code request returns on another
        // thread; after that the clock is driven by idleFor.
        waitFor(() -> "60s".equals(code.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", code.getText().toString());
        assertFalse(code.isEnabled());
        // With 1 + 60 = 61 simulated seconds since 60s showed, the countdown has passed zero and
        // the label is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(a.getString(R.string.get_vcode), code.getText().toString());
        assertTrue(code.isEnabled());

        // Uses the code the server issued for type 1, the same type signUp requests.
        type(a, R.id.et_register_code, server.code(PHONE, "1"));
        assertEquals(a.getString(R.string.register_success), click(a, R.id.btn_register_finish));
        assertTrue(a.isFinishing());
        // The email typed by fill works as a login afterwards, so the registration sent it to the
        // server.
        assertTrue(canLogIn("ann@example.com", "secret1"));
    }

    /**
     * Breaks one field of the filled form at a time and restores it before breaking the next, so
     * each click meets exactly one bad value and its own message. Finally it leaves the screen and
     * checks what a new register screen shows.
     */
    @Test
    public void registerRefusesEachMistakeWithItsMessage() throws Exception {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity a = fill(c.get());
        type(a, R.id.et_register_phone, "");
        // With an empty phone, the code button gives phone_num while the finish button gives
        // msg_no_finish.
        assertEquals(a.getString(R.string.phone_num), click(a, R.id.btn_register_code));
        assertEquals(a.getString(R.string.msg_no_finish), click(a, R.id.btn_register_finish));
        // Ten digits, one fewer than PHONE.
        type(a, R.id.et_register_phone, "1380013800");
        assertEquals(a.getString(R.string.phone_error), click(a, R.id.btn_register_code));
        type(a, R.id.et_register_phone, PHONE);
        type(a, R.id.et_register_name, "");
        assertEquals(a.getString(R.string.msg_no_finish), click(a, R.id.btn_register_finish));
        type(a, R.id.et_register_name, "Ann");
        // Five matching characters give pwd_limit, while the six of secret1 pass.
        type(a, R.id.et_register_pwd, "secre");
        type(a, R.id.et_register_repwd, "secre");
        assertEquals(a.getString(R.string.pwd_limit), click(a, R.id.btn_register_finish));
        // Different texts in the two password fields give pwd_diffent.
        type(a, R.id.et_register_repwd, "secret2");
        type(a, R.id.et_register_pwd, "secret1");
        assertEquals(a.getString(R.string.pwd_diffent), click(a, R.id.btn_register_finish));
        type(a, R.id.et_register_repwd, "secret1");
        type(a, R.id.et_register_mail, "ann@example");
        assertEquals(a.getString(R.string.email_wrong), click(a, R.id.btn_register_finish));
        // An empty email gets past the email check, so the next refusal comes from the unticked
        // terms box.
        type(a, R.id.et_register_mail, "");
        ((CheckBox) a.findViewById(R.id.cb_register_content)).setChecked(false);
        assertEquals(a.getString(R.string.agree_clause), click(a, R.id.btn_register_finish));
        // leaving keeps the draft, but no password
        c.pause().stop().destroy();
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(PHONE, text(again, R.id.et_register_phone));
        assertEquals("", text(again, R.id.et_register_pwd));
        // Searches every stored preference value rather than one key, so the password may not be
        // kept under any name.
        assertFalse(WzhSpUtil.getSp().getAll().containsValue("secret1"));
    }

    /**
     * Signs up and then follows login to the forgotten-password screen, where a type 2 code from
     * the server leads on to the replace-password screen. The new password set there logs in
     * through the login screen, and the server then refuses the old one.
     */
    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        signUp(PHONE, "", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_forget_pwd);
        ForgetPwdActivity f = next(login, ForgetPwdActivity.class);
        type(f, R.id.et_forget_phone, PHONE);
        tap(f, R.id.btn_forget_getcode);
        // Waits until the countdown starts before asking the server for the type 2 code.
        waitFor(() -> "60s".equals(text(f, R.id.btn_forget_getcode)));
        type(f, R.id.et_forget_code, server.code(PHONE, "2"));
        tap(f, R.id.btn_forget_finish);
        // next builds the replace screen from the intent the forgot screen started, so it gets
        // whatever extras that screen set.
        ReplacePasswordActivity r = next(f, ReplacePasswordActivity.class);
        type(r, R.id.et_replace_pwd, "newpass1");
        type(r, R.id.et_replace_repwd, "newpass1");
        assertEquals(r.getString(R.string.password_change), click(r, R.id.btn_replace_finish));
        assertTrue(r.isFinishing());

        LoginActivity again = logInScreen(PHONE, "newpass1");
        tap(again, R.id.btn_login);
        waitFor(again::isFinishing);
        // Checked directly on the server, because the login screen just used has already finished.
        assertFalse(canLogIn(PHONE, "secret1"));
    }

    /**
     * A missing phone, a malformed one and then a missing code each give their message, and
     * nothing is started. The replace screen is then built directly from an intent with phone and
     * code extras, so its own checks can be tried without the forgot screen.
     */
    @Test
    public void forgottenPasswordRefusesEachMistakeWithItsMessage() throws Exception {
        signUp(PHONE, "", "secret1");
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        assertEquals(f.getString(R.string.phone_num), click(f, R.id.btn_forget_getcode));
        // Eleven digits like PHONE but starting with 2; it still gets phone_error on both buttons.
        type(f, R.id.et_forget_phone, "23800138000");
        assertEquals(f.getString(R.string.phone_error), click(f, R.id.btn_forget_getcode));
        assertEquals(f.getString(R.string.phone_error), click(f, R.id.btn_forget_finish));
        type(f, R.id.et_forget_phone, PHONE);
        assertEquals(f.getString(R.string.msg_no_finish), click(f, R.id.btn_forget_finish));
        assertNull(shadowOf(f).getNextStartedActivity());

        Intent i = new Intent().putExtra("phone", PHONE).putExtra("code", "000000");
        ReplacePasswordActivity r = Robolectric.buildActivity(ReplacePasswordActivity.class, i).setup().get();
        type(r, R.id.et_replace_pwd, "newpass1");
        // With only the first password field filled, the message is pwd_no_null.
        assertEquals(r.getString(R.string.pwd_no_null), click(r, R.id.btn_replace_finish));
        type(r, R.id.et_replace_repwd, "newpass2");
        assertEquals(r.getString(R.string.pwd_diffent), click(r, R.id.btn_replace_finish));
        // Four matching characters fail the length check with pwd_limit.
        type(r, R.id.et_replace_pwd, "new1");
        type(r, R.id.et_replace_repwd, "new1");
        assertEquals(r.getString(R.string.pwd_limit), click(r, R.id.btn_replace_finish));
    }

    /**
     * Logs in by direct calls, opens the Mine screen and waits for the name to appear. The
     * password change is checked on the server. The profile edit must update the preferences and,
     * after Mine pauses and resumes, its shown name, phone and email.
     */
    @Test
    public void changePasswordAndEditProfileFromMine() throws Exception {
        logIn("Ann", PHONE, "secret1");
        ActivityController<MyActivity> mine = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = mine.get();
        // The name may come from a reply on another thread, so it is waited for before any tap.
        waitFor(() -> "Ann".equals(text(my, R.id.tv_my_name)));

        tap(my, R.id.tv_my_pwd);
        UpdatePwdActivity u = next(my, UpdatePwdActivity.class);
        type(u, R.id.et_update_pwd, "secret1");
        type(u, R.id.et_update_new, "secret2");
        type(u, R.id.et_update_new_again, "secret2");
        // This screen's messages are compared as literal Chinese texts rather than string
        // resources.
        assertEquals("修改成功", click(u, R.id.btn_update_ok));
        assertTrue(u.isFinishing());
        assertTrue(canLogIn(PHONE, "secret2"));

        tap(my, R.id.tv_my_edit);
        EditUserActivity e = next(my, EditUserActivity.class);
        type(e, R.id.et_edit_name, "Bob");
        type(e, R.id.et_edit_phone, "13900139000");
        type(e, R.id.et_edit_email, "bob@example.com");
        // The same tv_function id is the register link on the login screen and the save action on
        // this edit screen.
        tap(e, R.id.tv_function);
        waitFor(e::isFinishing);
        assertEquals("Bob", WzhSpUtil.getSp().getString("username", ""));
        assertEquals("13900139000", WzhSpUtil.getSp().getString("phone", ""));
        assertEquals("bob@example.com", WzhSpUtil.getSp().getString("email", ""));
        // Pausing and resuming Mine makes it show the edited profile; waitFor covers a reload that
        // may answer on another thread.
        mine.pause().resume();
        waitFor(() -> "Bob".equals(text(my, R.id.tv_my_name)));
        assertEquals("13900139000", text(my, R.id.tv_my_phone));
        assertEquals("bob@example.com", text(my, R.id.tv_my_email));
    }

    /**
     * Each wrong input on the change-password and edit-profile screens gets its message, both
     * screens stay open, the old password still logs in and the stored name stays Ann.
     */
    @Test
    public void changePasswordAndEditProfileRefuseEachMistake() throws Exception {
        logIn("Ann", PHONE, "secret1");
        UpdatePwdActivity u = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(u, R.id.et_update_new, "secret2");
        type(u, R.id.et_update_new_again, "secret2");
        // The old password is left empty while both new ones are filled, which gives the
        // incomplete-input message.
        assertEquals("输入的密码不完整!", click(u, R.id.btn_update_ok));
        type(u, R.id.et_update_pwd, "secret1");
        // The old password is now filled but the confirmation differs from the new one.
        type(u, R.id.et_update_new_again, "secret3");
        assertEquals("两次输入的密码不一致", click(u, R.id.btn_update_ok));
        // Three matching characters fall below the 6 to 16 range named in the message.
        type(u, R.id.et_update_new, "sec");
        type(u, R.id.et_update_new_again, "sec");
        assertEquals("请在6-16位设置密码", click(u, R.id.btn_update_ok));
        assertFalse(u.isFinishing());
        assertTrue(canLogIn(PHONE, "secret1"));

        EditUserActivity e = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        // An empty name with a valid phone gives name_null.
        type(e, R.id.et_edit_phone, PHONE);
        assertEquals(e.getString(R.string.name_null), click(e, R.id.tv_function));
        type(e, R.id.et_edit_name, "Bob");
        // With the name valid now, bob@ has nothing after the @ and gives email_wrong.
        type(e, R.id.et_edit_email, "bob@");
        assertEquals(e.getString(R.string.email_wrong), click(e, R.id.tv_function));
        assertFalse(e.isFinishing());
        assertEquals("Ann", WzhSpUtil.getSp().getString("username", ""));
    }

    /**
     * Adds three grade points through the server, then expects Mine to show LV2 and a wallet of
     * 10, and to pass those same strings as extras to the grade and wallet screens. Logging out
     * must finish Mine, open login, clear the stored login state and make the server forget the
     * install's token.
     */
    @Test
    public void mineShowsProfileLevelAndCoinsAndLogsOut() throws Exception {
        String id = logIn("Ann", PHONE, "secret1");
        for (int i = 0; i < 3; i++) call("electriccookerUser/addUserGrade", "id", id);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // All three fields may fill in from separate replies, so the wait covers each of them
        // before any is checked.
        waitFor(() -> !text(my, R.id.tv_my_name).isEmpty() && !text(my, R.id.tv_my_grade).isEmpty()
                && !text(my, R.id.tv_my_wallet).isEmpty());
        assertEquals("Ann", text(my, R.id.tv_my_name));
        assertEquals(PHONE, text(my, R.id.tv_my_phone));
        assertEquals("LV2", text(my, R.id.tv_my_grade));
        assertEquals("10", text(my, R.id.tv_my_wallet));

        tap(my, R.id.ll_my_grade);
        Intent grade = shadowOf(my).getNextStartedActivity();
        assertEquals(GradeActivity.class.getName(), grade.getComponent().getClassName());
        assertEquals("LV2", grade.getStringExtra("myGrade"));
        tap(my, R.id.ll_my_wallet);
        Intent wallet = shadowOf(my).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("10", wallet.getStringExtra("myWallet"));

        tap(my, R.id.btn_my_logout);
        waitFor(my::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        assertFalse(WzhSpUtil.getSp().getBoolean("isLogin", false));
        assertEquals("", WzhSpUtil.getSp().getString("username", ""));
        // logIn stored the install token under mac; after logout the server finds no user for it
        // and answers null.
        assertEquals("null", call("electriccookerUser/showUserById", "token", WzhSpUtil.getSp().getString("mac", "")));
    }
}
