package ash.devalharbi.app.magiccopy;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Sends a signed-out user from the given screen to LogActivity and finishes the screen; a
 * signed-in user stays.
 */
public class CheckUserState {

    private Activity activity;

    public CheckUserState(Activity activity) {
        this.activity = activity;
    }

    public void checkState() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            activity.startActivity(new Intent(activity, LogActivity.class));
            activity.finish();
        }
    }
}
