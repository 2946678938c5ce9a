/*
 * Runs the account screens against a PlatformServer that is set up before each test and stopped
 * after it. Helpers from CloudSupport start screens, type into fields, click, wait for conditions
 * and follow the next started activity. register goes from the login screen to the registration
 * screen, reads the SMS code the platform recorded, submits, and passes the result back to the
 * login screen. It returns the intent of the screen that opens next, and the remaining tests build
 * on the account it creates. Assertions read the platform's state for sessions, codes, tokens and
 * stored passwords, and read the app's stored session through PreferencesUtils.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.CloudSupport.await;
import static com.hikvision.automobile.activity.CloudSupport.click;
import static com.hikvision.automobile.activity.CloudSupport.clickDialogButton;
import static com.hikvision.automobile.activity.CloudSupport.next;
import static com.hikvision.automobile.activity.CloudSupport.start;
import static com.hikvision.automobile.activity.CloudSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hikvision.at.dvr.h1.general.EntryActivity;
import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.at.dvr.h1.vehicle.idea.BmwSeries;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.stub.platform.PlatformServer;
import com.hikvision.stub.platform.PlatformState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, the token login of the next start, log out; the three password resets. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The number used for the one account each test registers.
     */
    private static final String MOBILE = "13800000001";
    /**
     * The platform for the current test: created in setUp and stopped in tearDown.
     */
    private PlatformServer mPlatform;

    @Before
    public void setUp() throws Exception {
        mPlatform = CloudSupport.startPlatformAndApp();
    }

    @After
    public void tearDown() {
        mPlatform.stop();
    }

    /** Registers through the app's screens; the app then logs in with it. Returns the screen it opens. */
    static Intent register(PlatformServer platform, String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_mobile, mobile);
        click(register, R.id.tv_get_code);
        // The code only exists once the platform has handled the app's request, so the test waits
        // before reading it.
        await(() -> platform.state().smsCode(mobile, "1") != null);
        type(register, R.id.et_code, platform.state().smsCode(mobile, "1"));
        type(register, R.id.et_password, password);
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        click(register, R.id.btn_register);
        // Registration ends by finishing its screen; once that happens, its result intent can be
        // read.
        await(register::isFinishing);
        // Robolectric does not pass results between activities by itself, so the registration
        // result is handed to the login screen by hand, which then starts the next screen.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK,
                shadowOf(register).getResultIntent());
        // Returns the intent rather than an activity, so callers can start that screen when they
        // need it.
        return CloudSupport.nextIntent(login, MainRemoteActivity.class);
    }

    @Test
    public void registerLogInTokenLoginAndLogOut() {
        // the password level shows as it is typed
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity typing = next(login, RegisterActivity.class);
        type(typing, R.id.et_mobile, MOBILE);
        TextView level = typing.findViewById(R.id.tv_password_level);
        // An all-lowercase eight-letter password shows as risky and a mixed one as strong, and the
        // label updates as each is typed.
        type(typing, R.id.et_password, "abcdefgh");
        assertEquals(typing.getString(R.string.password_level_risky), level.getText().toString());
        type(typing, R.id.et_password, "abcD1234");
        assertEquals(typing.getString(R.string.password_level_strong), level.getText().toString());

        register(mPlatform, MOBILE, "abcD1234");
        // Registration leaves a session in preferences, and the platform must hold a session with
        // the same id.
        Session session = PreferencesUtils.readSession(RuntimeEnvironment.getApplication());
        assertEquals(MOBILE, session.getUsername());
        assertTrue(mPlatform.state().sessions.containsKey(session.getId().toString()));

        // next start: the remote entry logs in again with the stored token
        Dvr dvr = Dvr.builder().name("H1").serialNumber("SN0001").model("H1").version("V1.0").language("en")
                .hostSeries(BmwSeries.X5).build();
        // The entry screen is started with a device description in its intent.
        EntryActivity entry = start(EntryActivity.class, EntryActivity.builder().dvr(dvr).build()
                .asIntent(RuntimeEnvironment.getApplication()));
        click(entry, R.id.layout_remote_conneciton);
        Intent main = CloudSupport.nextIntent(entry, MainRemoteActivity.class);
        // A token login creates a new session, so the stored id must differ from the one
        // registration left.
        assertNotEquals(session.getId(), PreferencesUtils.readSession(entry).getId());

        // log out from the Me tab: the platform ends the session and the token
        PlatformState.Account account = mPlatform.state().accounts.get(MOBILE);
        // The token must exist before logout, so the later wait for null shows that logout removed
        // it.
        assertNotNull(account.token);
        MainRemoteActivity remote = start(MainRemoteActivity.class, main);
        click(remote, R.id.rl_logout);
        // Logout runs only after the confirmation dialog is answered; the wait that follows ends
        // when the platform has cleared the token.
        clickDialogButton(remote, true);
        await(() -> account.token == null);
        // After logout the app goes back to the login screen.
        CloudSupport.nextIntent(remote, LoginActivity.class);
    }

    @Test
    public void logOutAnswerAfterTheMeTabClosedIsDropped() {
        Intent main = register(mPlatform, MOBILE, "abcD1234");
        // Built through a controller rather than start, so the test can take the screen through
        // its end itself.
        ActivityController<MainRemoteActivity> remote = Robolectric.buildActivity(MainRemoteActivity.class, main).setup();
        click(remote.get(), R.id.rl_logout);
        clickDialogButton(remote.get(), true);
        // the answer comes after the Me tab's activity is gone: dropped, no crash
        remote.pause().stop().destroy();
        // There is no assertion of its own: the test passes if the logout answer, arriving after
        // destroy, throws nothing.
        CloudSupport.answered(mPlatform, "/app/user/logout");
    }

    @Test
    public void loginRefusesAWrongPassword() {
        register(mPlatform, MOBILE, "abcD1234");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, MOBILE);
        // One extra character makes the password wrong while the number stays the same.
        type(login, R.id.et_password, "abcD12345");
        click(login, R.id.btn_login);
        String refused = login.getString(R.string.http_error_user_info_user_name_or_password_is_error);
        // The refusal shows only as a toast with the wrong-credentials text, and the login screen
        // must stay open.
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordThreeWays() {
        register(mPlatform, MOBILE, "abcD1234");
        // The account is read once and checked after each reset, so the platform must update this
        // same object.
        PlatformState.Account account = mPlatform.state().accounts.get(MOBILE);

        // without mobile: number, SMS code, new password
        ResetPasswordActivity without = start(ResetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResetPasswordActivity.class).putExtra(ResetPasswordActivity.PARAM_RESET_TYPE, ResetPasswordActivity.RESET_TYPE_WITHOUT_MOBILE));
        type(without, R.id.et_mobile, MOBILE);
        click(without, R.id.tv_get_code);
        // As in registration, the test waits until the platform holds the code before typing it.
        await(() -> mPlatform.state().smsCode(MOBILE, "3") != null);
        type(without, R.id.et_code, mPlatform.state().smsCode(MOBILE, "3"));
        type(without, R.id.et_password, "Reset1234");
        click(without, R.id.btn_commit);
        await(without::isFinishing);
        // The platform stores cipher values, so the expected value is Password's cipher of the new
        // text.
        assertEquals(Password.of("Reset1234").cipherValue(), account.password);

        // with mobile: the logged-in user's number, SMS code, new password
        ResetPasswordActivity with = start(ResetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResetPasswordActivity.class).putExtra(ResetPasswordActivity.PARAM_RESET_TYPE, ResetPasswordActivity.RESET_TYPE_WITH_MOBILE));
        // No number is typed: this reset takes it from the logged-in user.
        click(with, R.id.tv_get_code);
        await(() -> mPlatform.state().smsCode(MOBILE, "3") != null);
        type(with, R.id.et_code, mPlatform.state().smsCode(MOBILE, "3"));
        type(with, R.id.et_password, "Again1234");
        click(with, R.id.btn_commit);
        await(with::isFinishing);
        assertEquals(Password.of("Again1234").cipherValue(), account.password);

        // with the current password (logged in again first, as the reset ends the token)
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, "Again1234");
        click(login, R.id.btn_login);
        // Waiting for the main screen makes sure the login has finished before the reset needs its
        // session.
        CloudSupport.nextIntent(login, MainRemoteActivity.class);
        ResetPasswordActivity current = start(ResetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResetPasswordActivity.class).putExtra(ResetPasswordActivity.PARAM_RESET_TYPE, ResetPasswordActivity.RESET_TYPE_WITH_PASSWORD));
        // This reset needs the current password, which is the one set by the previous reset.
        type(current, R.id.et_old_password, "Again1234");
        type(current, R.id.et_password, "Third1234");
        click(current, R.id.btn_commit);
        await(current::isFinishing);
        assertEquals(Password.of("Third1234").cipherValue(), account.password);
    }

    @Test
    public void codeAnswerAfterTheResetScreenClosedIsDropped() {
        // Built through a controller so the screen can be destroyed while the code request is
        // still outstanding.
        ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResetPasswordActivity.class).putExtra(ResetPasswordActivity.PARAM_RESET_TYPE, ResetPasswordActivity.RESET_TYPE_WITHOUT_MOBILE)).setup();
        type(reset.get(), R.id.et_mobile, MOBILE);
        click(reset.get(), R.id.tv_get_code);
        // the answer comes after the screen is gone: dropped, no crash and no countdown
        reset.pause().stop().destroy();
        // Passes if the code answer, arriving after destroy, throws nothing.
        CloudSupport.answered(mPlatform, "/app/user/getSMSVerificationCode");
    }
}
