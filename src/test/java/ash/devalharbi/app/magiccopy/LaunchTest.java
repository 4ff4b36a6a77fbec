/*
 * Checks which screen the app launches with and without a signed-in user, and holds helpers the
 * other test classes import. launch builds whichever activity the manifest marks as launcher, idle
 * runs what is queued on the main looper, where auth and database callbacks arrive here, and
 * assertStarted checks the next intent an activity started.
 */
package ash.devalharbi.app.magiccopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher activity that the manifest names, as Android resolves it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the resolved launch intent, not a fixed name, so the test follows
        // the manifest.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertStarted(Activity from, Class<? extends Activity> screen) {
        // Consumes the intent it reads; if nothing was started, getNextStartedActivity gives null
        // and the test fails with a NullPointerException.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsSignInScreenUntilAUserIsSignedIn() throws Exception {
        // The auth singleton may still hold a user from another test.
        FirebaseAuth.getInstance().signOut();
        ActivityController<? extends Activity> controller = launch().create();
        Activity activity = controller.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MagicCopy);
        assertTrue(activity instanceof LogActivity);
        for (int id : new int[]{R.id.log_email_editText, R.id.log_pass_editText, R.id.log_sign_in_btn, R.id.log_reg_btn, R.id.log_forget_textview})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // After create alone a dialog is up; start, resume and visible dismiss it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.start().resume().visible();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.log_sign_in_btn).hasOnClickListeners());
        assertFalse(activity.isFinishing());

        // Sign-up signs the account in, so the second launch passes LogActivity on to
        // StartActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("launch@mail.com", "secret1");
        idle();
        activity = launch().setup().get();
        assertStarted(activity, StartActivity.class);
        assertTrue(activity.isFinishing());
    }
}
