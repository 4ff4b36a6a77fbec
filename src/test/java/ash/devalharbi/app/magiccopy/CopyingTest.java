/*
 * Robolectric tests of copying: StartActivity and MainActivity starting and stopping
 * CopyingService, and the service keeping the clipboard and users/<uid> in step. Each test signs
 * up a new account, which leaves it signed in, and builds the service by hand, since Robolectric
 * only records start and stop requests. node reads a node by attaching a value listener, idling
 * the main looper where the first value arrives, and detaching. It and userNode are package static
 * so AccountTest can check the node that registration writes.
 */
package ash.devalharbi.app.magiccopy;

import static ash.devalharbi.app.magiccopy.LaunchTest.assertStarted;
import static ash.devalharbi.app.magiccopy.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import ash.devalharbi.app.magiccopy.srv.CopyMod;
import ash.devalharbi.app.magiccopy.srv.CopyingService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CopyingTest {

    /**
     * Static so emails stay distinct across the instance JUnit makes per test; a repeat would fail
     * sign-up.
     */
    private static int accounts;
    private DatabaseReference userNode;

    static DatabaseReference userNode(String uid) {
        return FirebaseDatabase.getInstance().getReference().child(SData.USERS).child(uid);
    }

    /** The value of users/<uid>, read as CopyingService reads it. */
    static CopyMod node(String uid) {
        // A one-element array lets the anonymous listener hand back its value; it stays null if
        // the node is empty.
        final CopyMod[] value = new CopyMod[1];
        ValueEventListener listener = userNode(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(CopyMod.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        idle();
        userNode(uid).removeEventListener(listener);
        return value[0];
    }

    @Before
    public void signedInUser() {
        // An earlier test's service could have left the flag set, sending StartActivity on to
        // MainActivity.
        GlData.getInstance().setServiceRunning(false);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("copy" + (++accounts) + "@mail.com", "secret1");
        idle();
        userNode = userNode(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private static Map<String, Object> copy(String text, String key) {
        Map<String, Object> value = new HashMap<>();
        value.put(SData.COPY_NODE, text);
        value.put(SData.DIV_KEY_NODE, key);
        return value;
    }

    @Test
    public void startButtonStartsCopyingAndRunningCopyOpensMainActivity() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.startcopy.performClick();
        Intent started = shadowOf(start).getNextStartedService();
        assertEquals(CopyingService.class.getName(), started.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The recorded intent builds and creates the service; onCreate sets the running flag.
        ServiceController<CopyingService> service = Robolectric.buildService(CopyingService.class, started).create().startCommand(0, 1);
        assertTrue(GlData.getInstance().isServiceRunning());
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With the flag set, a new StartActivity forwards to MainActivity and finishes.
        assertStarted(again, MainActivity.class);
        assertTrue(again.isFinishing());
        // Destroying removes the service's listeners and clears the flag for the tests after.
        service.destroy();
    }

    @Test
    public void serviceKeepsClipboardAndUserNodeInStep() {
        ServiceController<CopyingService> service = Robolectric.buildService(CopyingService.class).create();
        // Delivers the node's first value; nothing is stored yet, so onDataChange gets null and
        // leaves the clipboard.
        idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied here"));
        idle();
        CopyMod written = node(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("copied here", written.getCop_item());
        // divKey is private, so the service's key is read back from its own write.
        String ownKey = written.getDiv_key();
        assertFalse(ownKey.isEmpty());

        userNode.setValue(copy("from another device", "other-device"));
        idle();
        assertEquals("from another device", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The node still holds the other key, so putting that text on the clipboard was not
        // written back.
        assertEquals("other-device", node(FirebaseAuth.getInstance().getCurrentUser().getUid()).getDiv_key());

        // Empty text under a third key and text under the service's own key are both skipped, so
        // the clipboard keeps the earlier text.
        userNode.setValue(copy("", "third-device"));
        userNode.setValue(copy("own write", ownKey));
        idle();
        assertEquals("from another device", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        service.destroy();
        assertFalse(GlData.getInstance().isServiceRunning());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "after stop"));
        idle();
        // The node keeps 'own write', as the clip listener was removed on destroy.
        assertNotEquals("after stop", node(FirebaseAuth.getInstance().getCurrentUser().getUid()).getCop_item());
    }

    @Test
    public void stopButtonStopsCopyingAndReturnsToStartActivity() {
        ServiceController<CopyingService> service = Robolectric.buildService(CopyingService.class).create();
        // The service runs so the flag is set as it would be while copying.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.stopcopy.performClick();
        Intent stopped = shadowOf(main).getNextStoppedService();
        assertEquals(CopyingService.class.getName(), stopped.getComponent().getClassName());
        // The stop is only recorded, so the test destroys the service to clear the flag.
        service.destroy();
        assertFalse(GlData.getInstance().isServiceRunning());
        assertStarted(main, StartActivity.class);
        assertTrue(main.isFinishing());
    }
}
