/*
 * Registration screen. The button checks the form, and registerNewUser creates a Firebase account
 * with the email and password. After creation it writes a users/<uid> record whose cop_item and
 * div_key entries are empty strings. Only after that write succeeds does it open LogActivity. A
 * failed account creation or a failed write shows the same error toast and leaves the form open.
 * One ProgressDialog, built in setUi, is passed through and dismissed on each outcome.
 */
package ash.devalharbi.app.magiccopy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class RegFormActivity extends AppCompatActivity {

    Button form_reg_btn;
    EditText form_pass_tv, form_email_tv;
    ProgressDialog progressDialog;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_form);
        setUi();
        mAuth = FirebaseAuth.getInstance();

        form_reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules: the email must be non-blank, and the trimmed password must be at least 4
                // characters. For example, "abc" is ignored with no message, while " abcd "
                // passes. A failed check shows nothing.
                if (!form_email_tv.getText().toString().trim().isEmpty()
                        && !form_pass_tv.getText().toString().trim().isEmpty()
                        && form_pass_tv.getText().toString().trim().length() > 3) {
                    // The raw text is passed on; registerNewUser does the trimming.
                    registerNewUser(form_email_tv.getText().toString(), form_pass_tv.getText().toString(), progressDialog);
                }
            }
        });


    }

    private void setUi() {
        form_reg_btn = findViewById(R.id.form_reg_btn);
        form_pass_tv = findViewById(R.id.form_pass_tv);
        form_email_tv = findViewById(R.id.form_email_tv);
        // Prefills the address typed on the login screen. With no extra, getStringExtra returns
        // null, which TextView shows as empty.
        form_email_tv.setText(getIntent().getStringExtra("email"));
        progressDialog = new ProgressDialog(this);

    }

    /**
     * Shows the wait dialog before any network call. The non-blank email check repeats the
     * caller's check, so calls from the button always reach createUserWithEmailAndPassword.
     */
    private void registerNewUser(String email, String pass, final ProgressDialog dialog) {
        dialog.setMessage(getResources().getString(R.string.dialog_please_wait));
        dialog.show();
        if (!email.trim().isEmpty()) {
            // Both the email and the password are trimmed, so the account is created without
            // surrounding spaces.
            mAuth.createUserWithEmailAndPassword(email.trim(), pass.trim())
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.d("registerNewUser", "signInWithEmail:onComplete:" + task.isSuccessful());
                            // Creation failed, for example on a taken or malformed address. The
                            // dialog closes, a toast shows, and the user stays on the form.
                            if (!task.isSuccessful()) {
                                dialog.dismiss();
                                Log.w("registerNewUser", "signInWithEmail:failed", task.getException());
                                Toast.makeText(RegFormActivity.this,
                                        getResources().getString(R.string.new_user_err_on_registration),
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                // On success Firebase has signed the new user in, and the UID
                                // names that user's database node.
                                FirebaseUser fUser = task.getResult().getUser();
                                DatabaseReference mCopyRef = FirebaseDatabase.getInstance().getReference()
                                        .child(SData.USERS)
                                        .child(fUser.getUid());

                                // setValue replaces whatever is under users/<uid> with exactly
                                // these two empty entries.
                                Map<String, Object> cObj = new HashMap<>();
                                cObj.put(SData.COPY_NODE, "");
                                cObj.put(SData.DIV_KEY_NODE, "");
                                mCopyRef.setValue(cObj)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The record is written. LogActivity opens with the
                                                // new user already signed in, so its auth listener
                                                // moves on to StartActivity.
                                                dialog.dismiss();
                                                Toast.makeText(RegFormActivity.this,
                                                        getResources().getString(R.string.new_user_success),
                                                        Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(RegFormActivity.this, LogActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // The account exists but its record was not written.
                                                // The user sees the same registration error as for a
                                                // failed creation.
                                                dialog.dismiss();
                                                Toast.makeText(RegFormActivity.this,
                                                        getResources().getString(R.string.new_user_err_on_registration),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });

                            }
                        }
                    });
        }
    }
}
