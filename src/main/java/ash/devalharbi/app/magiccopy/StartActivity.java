/*
 * Home screen after sign-in. If GlData's flag says the service is running, it redirects to
 * MainActivity. Its button starts CopyingService and closes this task. The settings menu item
 * stops the service, signs out and opens LogActivity. Each resume runs CheckUserState.checkState
 * for this activity.
 */
package ash.devalharbi.app.magiccopy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ash.devalharbi.app.magiccopy.srv.CopyingService;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;

public class StartActivity extends AppCompatActivity{

    GlData glData;
    Button startcopy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        glData = GlData.getInstance();

        try {
            // Reads the static flag held by the GlData singleton.
            if(glData.isServiceRunning()){
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // onCreate keeps running after this, so the button below is still set up on the
                // closing screen.
                finishAffinity();
            }
            } catch (Exception e) {
                Log.e("StartActivitycatch", e.getMessage());
            }
        startcopy = findViewById(R.id.button);
        startcopy.setPivotX(startcopy.getWidth());
        startcopy.setPivotY(startcopy.getHeight());
        // A 500 ms shake draws attention to the start button.
        YoYo.with(Techniques.Shake).duration(500).playOn(startcopy);

        startcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is started first. finishAffinity then closes every activity in the
                // affinity, so no screen remains open.
                startService(new Intent(StartActivity.this, CopyingService.class));
                finishAffinity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckUserState userState = new CheckUserState(this);
        userState.checkState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * Back closes the whole affinity instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // A failure while stopping is logged by its message, so the sign-out still runs.
            try {
                stopService(new Intent(this, CopyingService.class));
            } catch (Exception e) {
                Log.e("--->", e.getMessage());
            }
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(this, LogActivity.class);
            // The sign-out comes before LogActivity opens, so its auth listener reports no user
            // and shows the form.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
