/*
 * Runs while copying is on, setting GlData's running flag, and links the clipboard with the
 * signed-in user's database node in both directions. onCreate builds the node reference from the
 * current user's uid, so a user must be signed in when the service is created. It then attaches a
 * database listener and a clipboard listener, and onDestroy detaches both and clears the flag. The
 * two listeners share receivedText and divKey: the database side remembers what it put on the
 * clipboard, and the clipboard side, which fires for that change too, compares against it.
 */
package ash.devalharbi.app.magiccopy.srv;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import ash.devalharbi.app.magiccopy.GlData;
import ash.devalharbi.app.magiccopy.SData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps this device's clipboard in step with the node users/<uid>: text copied here is written
 * there under this device's key, and text another device wrote there is put on the clipboard.
 */
public class CopyingService extends Service {

    // Tells this device's writes apart from those of the user's other devices.
    private final String divKey = UUID.randomUUID().toString();
    /**
     * Last text taken from another device; it is kept until the next such text, so copying that
     * same text here again later is not sent either.
     */
    private String receivedText;
    private ClipboardManager clipboard;
    private DatabaseReference mCopyRef;
    private ValueEventListener copyListener;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    public void onCreate() {
        super.onCreate();
        GlData.getInstance().setServiceRunning(true);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mCopyRef = FirebaseDatabase.getInstance().getReference()
                .child(SData.USERS)
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The listener also fires once with the node's current value when attached, so non-empty
        // text that another device stored before the service started reaches the clipboard; the
        // returned listener is kept so onDestroy can remove it.
        copyListener = mCopyRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                CopyMod copyMod = dataSnapshot.getValue(CopyMod.class);
                // Only another device's text is taken; this device's own writes come back too.
                if (copyMod != null && !divKey.equals(copyMod.getDiv_key())
                        && copyMod.getCop_item() != null && !copyMod.getCop_item().isEmpty()) {
                    receivedText = copyMod.getCop_item();
                    clipboard.setPrimaryClip(ClipData.newPlainText(SData.COPY_NODE, receivedText));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e("CopyingService", "copy listener cancelled");
            }
        });

        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboard.getPrimaryClip();
                // Clips with no item, or whose first item has no text, such as a URI or intent
                // clip, are ignored.
                if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
                    return;
                String text = clip.getItemAt(0).getText().toString();
                // The text just received from another device is not sent back.
                if (text.equals(receivedText))
                    return;
                // setValue replaces the whole node, so the text always sits next to the key of the
                // device that wrote it.
                Map<String, Object> cObj = new HashMap<>();
                cObj.put(SData.COPY_NODE, text);
                cObj.put(SData.DIV_KEY_NODE, divKey);
                mCopyRef.setValue(cObj);
            }
        };
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        // Without removing both listeners the service would keep moving text between clipboard and
        // node after it stops.
        mCopyRef.removeEventListener(copyListener);
        clipboard.removePrimaryClipChangedListener(clipListener);
        GlData.getInstance().setServiceRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
