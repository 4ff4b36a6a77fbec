/*
 * Robolectric tests of the account screens: signing in on LogActivity, registering through
 * RegFormActivity, the reset-password sheet, and signing out or being sent back from StartActivity
 * and MainActivity. Auth and database callbacks arrive through the main looper, so each step that
 * needs them is followed by idle() before the asserts. Before each test a new account is created
 * and signed out, and the shared running flag is cleared.
 */
package ash.devalharbi.app.magiccopy;

import static ash.devalharbi.app.magiccopy.LaunchTest.assertStarted;
import static ash.devalharbi.app.magiccopy.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import ash.devalharbi.app.magiccopy.srv.CopyMod;
import ash.devalharbi.app.magiccopy.srv.CopyingService;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static so the count goes on across the fresh instance JUnit makes for each test; a reused
     * email would fail sign-up as already in use.
     */
    private static int accounts;
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private String email;

    @Before
    public void signedOutAccount() {
        // Clears the flag an earlier test's service may have left set, which would send
        // StartActivity on to MainActivity.
        GlData.getInstance().setServiceRunning(false);
        email = "user" + (++accounts) + "@mail.com";
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.signOut();
        idle();
    }

    /**
     * Opens LogActivity, types the two fields and clicks sign in; idle lets the auth result reach
     * the screen before the caller checks it.
     */
    private LogActivity signIn(String typedEmail, String password) {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        activity.email.setText(typedEmail);
        activity.pass.setText(password);
        activity.signBtn.performClick();
        idle();
        return activity;
    }

    @Test
    public void signInOpensStartActivity() {
        // The padded address only signs in if LogActivity trims it: with the spaces it would fail
        // the format check and not be found.
        LogActivity activity = signIn(" " + email + " ", "secret1");
        assertNotNull(auth.getCurrentUser());
        assertStarted(activity, StartActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInErrorsShowOnTheirFieldAndGoWhenTyping() {
        // 'user.mail.com' has no @, so it fails the format check and the bad-email message shows
        // on email_layout.
        LogActivity activity = signIn("user.mail.com", "secret1");
        assertEquals(activity.getString(R.string.log_err_bad_email), String.valueOf(activity.email_layout.getError()));
        activity.email.setText(email);
        assertNull(activity.email_layout.getError());

        activity = signIn("nobody@mail.com", "secret1");
        assertEquals(activity.getString(R.string.log_err_no_user), String.valueOf(activity.email_layout.getError()));

        activity = signIn(email, "secret2");
        assertEquals(activity.getString(R.string.log_err_invald_pass), String.valueOf(activity.pass_layout.getError()));
        activity.pass.setText("secret1");
        assertNull(activity.pass_layout.getError());

        // An empty password never reaches sign-in, which would throw on it: no dialog is left
        // showing, nobody is signed in and nothing starts.
        activity = signIn(email, "");
        assertFalse(activity.progressDialog.isShowing());
        assertNull(auth.getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerFillsTheFormCreatesTheAccountAndItsNode() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.email.setText("new-" + email);
        log.regBtn.performClick();
        // The intent LogActivity started is replayed to build the form, which shows the email
        // typed on LogActivity.
        RegFormActivity form = Robolectric.buildActivity(RegFormActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
        assertEquals("new-" + email, form.form_email_tv.getText().toString());

        // ' abc ' is refused by the form itself, as no toast appears, while 'abcd' passes the form
        // and fails in auth for being under six characters, giving the error toast.
        form.form_pass_tv.setText(" abc ");
        form.form_reg_btn.performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());

        form.form_pass_tv.setText("abcd");
        form.form_reg_btn.performClick();
        idle();
        assertEquals(form.getString(R.string.new_user_err_on_registration), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The padded password is stored as 'secret1', as the sign-in at the end shows.
        form.form_pass_tv.setText(" secret1 ");
        form.form_reg_btn.performClick();
        idle();
        assertEquals(form.getString(R.string.new_user_success), ShadowToast.getTextOfLatestToast());
        assertStarted(form, LogActivity.class);
        assertTrue(form.isFinishing());
        CopyMod node = CopyingTest.node(auth.getCurrentUser().getUid());
        // Registration writes an empty text and key to the new node; CopyingService skips a node
        // with empty text.
        assertEquals("", node.getCop_item());
        assertEquals("", node.getDiv_key());
        auth.signOut();
        // getResult throws if the task failed, so a wrong stored password fails the test here.
        assertNotNull(auth.signInWithEmailAndPassword("new-" + email, "secret1").getResult());
    }

    @Test
    public void resetPasswordSheet() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.log_forget_textview.performClick();
        LogActivity.SheetDialog sheet = (LogActivity.SheetDialog) log.sheetDialog;
        assertTrue(sheet.isShowing());

        sheet.send_btn.performClick();
        assertEquals(log.getString(R.string.err_empty), String.valueOf(sheet.log_forget_textview_l.getError()));

        sheet.email.setText("nobody@mail.com");
        sheet.send_btn.performClick();
        // The bar shows at once and hides only when the result is handled, during idle.
        assertEquals(View.VISIBLE, sheet.progressBar.getVisibility());
        idle();
        // A failed reset empties the field, puts the error in its hint and keeps the sheet open.
        assertEquals("", sheet.email.getText().toString());
        assertEquals(log.getString(R.string.log_err_email), sheet.email.getHint().toString());
        assertEquals(View.INVISIBLE, sheet.progressBar.getVisibility());
        assertTrue(sheet.isShowing());

        sheet.email.setText(email);
        sheet.send_btn.performClick();
        idle();
        assertFalse(sheet.isShowing());
        TextView snackbar = log.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(log.getString(R.string.txt_log_snak_bar_msg), snackbar.getText().toString());
    }

    @Test
    public void signOutMenuStopsCopyingAndOpensLogActivity() {
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(StartActivity.class, MainActivity.class)) {
            auth.signInWithEmailAndPassword(email, "secret1");
            idle();
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // The PopupMenu only supplies an empty Menu for the screen to inflate into.
            Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            activity.onCreateOptionsMenu(menu);
            MenuItem item = menu.findItem(R.id.action_settings);
            assertEquals(activity.getString(R.string.action_sign_out), item.getTitle().toString());

            assertTrue(activity.onOptionsItemSelected(item));
            assertEquals(CopyingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
            assertNull(auth.getCurrentUser());
            assertStarted(activity, LogActivity.class);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void resumeSendsOnlyASignedOutUserToLogActivity() {
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(StartActivity.class, MainActivity.class)) {
            // setup runs create, start and resume, so with nobody signed in the screen goes
            // straight to LogActivity.
            ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
            assertStarted(controller.get(), LogActivity.class);
            assertTrue(controller.get().isFinishing());

            auth.signInWithEmailAndPassword(email, "secret1");
            idle();
            controller = Robolectric.buildActivity(screen).setup();
            // With a user signed in, a pause and resume start nothing and leave the screen open.
            controller.pause().resume();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            assertFalse(controller.get().isFinishing());
            auth.signOut();
        }
    }
}
