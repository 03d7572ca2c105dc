/*
 * Exercises login, logout, registration, password reset and the profile screens by clicking
 * through the real activities and waiting for the server's replies. The open helper turns the next
 * started intent into a built activity after checking its class. drawer selects a navigation item
 * and runs the main looper, and type and text write and read fields. MainActivity's drawer is
 * checked only after a pause and resume of its controller.
 */
package com.oblebex.statusandpictures;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.oblebex.ServerTest;
import com.oblebex.model.UserProfile;
import com.oblebex.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServerTest {

    @Before
    public void loggedOut() {
        // Other test classes set these static fields, so each test here starts logged out.
        AppConstants.loggedIn = false;
        AppConstants.appConfig = null;
    }

    /** Picks a drawer item and opens the activity it started, with the intent it sent. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk the
        // started activities in order. Checking the class first gives a clear failure before
        // building.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Calls the selection handler directly, then idles the main looper so work it posted, such as
     * starting an activity, has run before the test looks.
     */
    private static void drawer(MainActivity main, int id) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(id));
        shadowOf(main.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginRemembersAndLogoutReturnsTheDrawerToLogin() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        drawer(main, R.id.nav_login);
        final LoginActivity login = open(main, LoginActivity.class);
        assertEquals("app", login.getIntent().getStringExtra("from"));
        type(login, R.id.et_login_email, "demo@example.com");
        type(login, R.id.et_login_password, "secret");
        // This ticks the remember option, and the second LoginActivity below proves it by showing
        // the stored email and password.
        login.findViewById(R.id.ll_checkbox).performClick();
        login.findViewById(R.id.button_login).performClick();
        // The activity finishes once the server accepts the login, so this wait covers the round
        // trip.
        await(login::isFinishing);
        // The drawer items are checked after a pause and resume, when MainActivity shows the new
        // login state.
        controller.pause().resume();
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(main.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("from", "app")).setup().get();
        assertEquals("demo@example.com", text(again, R.id.et_login_email));
        assertEquals("secret", text(again, R.id.et_login_password));
        type(again, R.id.et_login_password, "wrong");
        again.findViewById(R.id.button_login).performClick();
        // A wrong password produces this toast once the server answers, hence the wait.
        await(() -> "Email or password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        // While logged in, the same drawer item is titled logout. Picking it still starts
        // LoginActivity, as open asserts, and afterwards the drawer is back to its logged-out
        // state.
        drawer(main, R.id.nav_login);
        open(main, LoginActivity.class);
        controller.pause().resume();
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(main.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle().toString());
    }

    @Test
    public void registerChecksFieldsAndEmailsAndForgotPasswordShowsTheAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("from", "app")).setup().get();
        login.findViewById(R.id.tv_login_signup).performClick();
        final RegisterActivity register = open(login, RegisterActivity.class);
        // Submitting with every field empty flags the name, with no wait, because the error is set
        // by the time performClick returns.
        register.findViewById(R.id.button_register).performClick();
        assertEquals(register.getString(R.string.enter_name),
                ((EditText) register.findViewById(R.id.et_regis_name)).getError().toString());
        type(register, R.id.et_regis_name, "New User");
        type(register, R.id.et_regis_email, "new@example.com");
        type(register, R.id.et_regis_password, "pass1");
        type(register, R.id.et_regis_cpassword, "pass1");
        type(register, R.id.et_regis_phone, "5550199");
        register.findViewById(R.id.button_register).performClick();
        // Success finishes RegisterActivity and starts LoginActivity, asserted next.
        await(register::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        final RegisterActivity twice = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(twice, R.id.et_regis_name, "Other");
        // This email already belongs to the account used for login, so the error comes back from
        // the server onto the email field; hence the wait.
        type(twice, R.id.et_regis_email, "demo@example.com");
        type(twice, R.id.et_regis_password, "pass1");
        type(twice, R.id.et_regis_cpassword, "pass1");
        type(twice, R.id.et_regis_phone, "5550199");
        twice.findViewById(R.id.button_register).performClick();
        final EditText email = twice.findViewById(R.id.et_regis_email);
        await(() -> email.getError() != null);
        assertEquals(twice.getString(R.string.email_already_regis), email.getError().toString());

        // The first LoginActivity is still usable after the register screens, so its
        // forgot-password link is clicked from it.
        login.findViewById(R.id.tv_forgotpass).performClick();
        ForgotPasswordActivity forgot = open(login, ForgotPasswordActivity.class);
        type(forgot, R.id.et_forgot_email, "demo@example.com");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        await(() -> "Password sent to your email".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheUserAndAnEditedName() throws Exception {
        AppConstants.loggedIn = true;
        // The profile has an empty fourth value, so the mobile number shown below comes from the
        // server, which is why the wait is on that field.
        AppConstants.appConfig = new UserProfile("1", "Demo User", "demo@example.com", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.nav_profile);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        final ProfileActivity profile = controller.get();
        await(() -> !text(profile, R.id.tv_prof_mobile).isEmpty());
        assertEquals("Demo User", text(profile, R.id.tv_prof_fname));
        assertEquals("demo@example.com", text(profile, R.id.tv_prof_email));
        assertEquals("5550100", text(profile, R.id.tv_prof_mobile));

        shadowOf(profile).clickMenuItem(R.id.item_profile_edit);
        final ProfileEditActivity edit = open(profile, ProfileEditActivity.class);
        type(edit, R.id.editText_profedit_name, "Renamed User");
        edit.findViewById(R.id.button_prof_update).performClick();
        await(edit::isFinishing);
        // After the edit screen finishes, a pause and resume makes ProfileActivity show the
        // updated name.
        controller.pause().resume();
        assertEquals("Renamed User", text(profile, R.id.tv_prof_fname));
    }
}
