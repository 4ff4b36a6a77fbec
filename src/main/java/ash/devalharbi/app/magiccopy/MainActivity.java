/*
 * Screen shown while copying is active. The stop button stops CopyingService and returns to
 * StartActivity. The settings menu item stops the service, signs out and opens LogActivity. Each
 * resume runs CheckUserState.checkState for this activity. Back only finishes this screen.
 */
package ash.devalharbi.app.magiccopy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ash.devalharbi.app.magiccopy.srv.CopyingService;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;

public class MainActivity extends AppCompatActivity {

    Button stopcopy;
    GlData glData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        glData = GlData.getInstance();
        stopcopy = findViewById(R.id.stopcopy);
        // A 500 ms shake on creation draws the eye to the stop button.
        YoYo.with(Techniques.Shake).duration(500).playOn(stopcopy);
        stopcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTransferCopy();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CheckUserState is built on every resume, not only on creation.
        CheckUserState userState = new CheckUserState(this);
        userState.checkState();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The service is stopped before signing out. Both the menu and the stop button stop it
            // the same way before leaving.
            stopService(new Intent(this, CopyingService.class));
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(this, LogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void stopTransferCopy() {
        stopService(new Intent(this, CopyingService.class));
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // finish follows startActivity, so this screen leaves the back stack once StartActivity
        // opens.
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
