/*
 * Sign-in screen backed by Firebase Auth. onCreate shows a progress dialog and builds an
 * auth-state listener; onStart attaches it and onStop detaches it. When the listener sees a
 * signed-in user it opens StartActivity and closes this task's activities. When it sees no user it
 * dismisses the dialog and calls setBtnActive, which wires the sign-in button. The register button
 * opens RegFormActivity, passing the typed email. The forgot-password link opens a SheetDialog
 * whose send button calls resetUserPass with the typed address.
 */
package ash.devalharbi.app.magiccopy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class LogActivity extends AppCompatActivity {


    RelativeLayout log_main_layout;
    TextInputLayout email_layout, pass_layout;
    Button signBtn, regBtn;
    EditText email, pass;
    TextView log_forget_textview;
    /**
     * Shared by the auth listener and the sign-in click handler: each one sets the message, shows
     * the dialog and later dismisses it.
     */
    ProgressDialog progressDialog;
    BottomSheetDialog sheetDialog;

    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    /**
     * Created in onCreate, attached in onStart, and detached in onStop or after a successful
     * button sign-in.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        Log.e("--->", "Start LogActivity");
        setUi();
        // The dialog stays up from launch until the listener reports a state. Firebase calls a
        // listener once right after it is added, so this happens soon after onStart.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialog_please_wait));
        progressDialog.show();
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();

        // Firebase runs this on each auth-state report. A signed-in user goes straight to
        // StartActivity, so a returning user never sees the form.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.e("LogActivity", "onAuthStateChanged:signed_in:" + user.getUid());
                    Intent intent = new Intent(LogActivity.this, StartActivity.class);
                    progressDialog.dismiss();
                    startActivity(intent);
                    // Closes this activity and those below it in the same affinity, so Back from
                    // StartActivity cannot return here.
                    finishAffinity();
                } else {
                    progressDialog.dismiss();
                    // The sign-in button gets its click handler only here, so taps do nothing
                    // until the first signed-out report arrives.
                    setBtnActive();
                    Log.e("LogActivity", "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    void setUi() {
        log_main_layout = findViewById(R.id.log_main_layout);
        email = findViewById(R.id.log_email_editText);
        pass = findViewById(R.id.log_pass_editText);
        signBtn = findViewById(R.id.log_sign_in_btn);
        regBtn = findViewById(R.id.log_reg_btn);
        email_layout = findViewById(R.id.log_email_editText_l);
        pass_layout = findViewById(R.id.log_pass_editText_l);
        // Editing either field clears the error that the sign-in failure handler placed on its
        // layout.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email_layout.setError(null);
                email_layout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pass_layout.setError(null);
                pass_layout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        log_forget_textview = findViewById(R.id.log_forget_textview);

        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogActivity.this, RegFormActivity.class);
                // The extra is added only for non-empty text. RegFormActivity reads the same
                // "email" key to prefill its field.
                if (!email.getText().toString().isEmpty())
                    intent.putExtra("email", email.getText().toString());
                startActivity(intent);
            }
        });


        log_forget_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new sheet with an empty field. The field keeps only the latest
                // one.
                sheetDialog = new SheetDialog(LogActivity.this);
                sheetDialog.show();
            }
        });

    }


    /**
     * An inner, non-static class, so it can reach the activity's resetUserPass and resources.
     */
    public class SheetDialog extends BottomSheetDialog {

        /**
         * This email field shadows the activity's email field inside the dialog, so code in the
         * sheet refers to the sheet's own input.
         */
        EditText email;
        Button send_btn;
        Context context;

        TextInputLayout log_forget_textview_l;
        ProgressBar progressBar;

        /**
         * Lets resetUserPass reach the sheet's views from its completion callback.
         */
        public EditText getEmail() {
            return email;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        protected SheetDialog(@NonNull Context context) {
            super(context);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.passreset);
            // Dialog runs onCreate on its first show(), so these views and the getters return null
            // until the sheet has been shown.
            email = findViewById(R.id.email_editText);
            send_btn = findViewById(R.id.send_btn);
            progressBar = findViewById(R.id.progressBar);
            // The spinner stays hidden until a send starts. The failure path in resetUserPass hides
            // it again.
            progressBar.setVisibility(View.INVISIBLE);
            log_forget_textview_l = findViewById(R.id.log_forget_textview_l);
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit replaces the empty-field error with an empty message.
                    log_forget_textview_l.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            send_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is trimmed before both the check and the request. For a blank or
                    // space-only entry, the sheet shows err_empty and sends nothing.
                    if (!email.getText().toString().trim().isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                        resetUserPass(email.getText().toString().trim(), SheetDialog.this);
                    } else
                        log_forget_textview_l.setError(getResources().getString(R.string.err_empty));
                }
            });
        }
    }

    /**
     * Asks Firebase to email a reset link and handles the result on completion. On success it
     * shows a snackbar on the main layout and closes the sheet. On failure it logs the exception
     * message and clears the field. It then shows the error text as the field's hint, hides the
     * spinner and shakes the field for 100 ms. The sheet stays open, so the user can type again
     * and resend.
     */
    private void resetUserPass(String emailAddress, final SheetDialog sheetDialog) {
        // Reassigns the shared mAuth field to the same singleton instance before sending.
        mAuth = FirebaseAuth.getInstance();
        mAuth.sendPasswordResetEmail(emailAddress)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Snackbar snackbar = Snackbar.make(log_main_layout, LogActivity.this.getResources().getText(R.string.txt_log_snak_bar_msg), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            Log.e("resetUserPass->", "Email sent.");
                            sheetDialog.dismiss();
                        } else {
                            Log.e("-->", task.getException().getMessage());
                            sheetDialog.getEmail().setText("");
                            sheetDialog.getEmail().setHint(getResources().getString(R.string.log_err_email));
                            sheetDialog.getProgressBar().setVisibility(View.INVISIBLE);
                            YoYo.with(Techniques.Shake).duration(100).playOn(sheetDialog.getEmail());
                        }
                    }
                });
    }

    /**
     * Installs the sign-in click handler. Each call replaces the previous handler, so repeated
     * signed-out reports do not stack handlers.
     */
    private void setBtnActive() {

        signBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog appears before validation. The final else dismisses it at once when a
                // field is empty, and no field error is shown in that case.
                progressDialog.setMessage(getResources().getString(R.string.dialog_sign_in));
                progressDialog.show();
                // Both fields must be filled: the auth call throws on an empty one.
                if (!email.getText().toString().trim().isEmpty() && !pass.getText().toString().isEmpty()) {
                    // The email is trimmed but the password is sent as typed, so spaces in the
                    // password count.
                    mAuth.signInWithEmailAndPassword(email.getText().toString().trim(), pass.getText().toString())
                            .addOnCompleteListener(LogActivity.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    Log.e("setBtnActive", "signInWithEmail:onComplete:" + task.isSuccessful());
                                    if (task.isSuccessful()) {
                                        Log.e("LogActivity", "onAuthStateChanged:signed_in:" + task.getResult().getUser().getUid());
                                        Intent intent = new Intent(LogActivity.this, StartActivity.class);
                                        progressDialog.dismiss();
                                        // The auth-state listener may have started it already.
                                        mAuth.removeAuthStateListener(mAuthListener);
                                        if (!isFinishing()) startActivity(intent);
                                        finishAffinity();
                                    } else {
                                        Log.e("isSuccessful()", task.getException().getMessage());
                                        progressDialog.dismiss();
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.e("---", e.getMessage());
                                    switch (e.getMessage()) {
                                        case "The email address is badly formatted.":
                                            email_layout.setErrorEnabled(true);
                                            email_layout.setError(getResources().getString(R.string.log_err_bad_email));
                                            break;
                                        case "There is no user record corresponding to this identifier. The user may have been deleted.":
                                            email_layout.setErrorEnabled(true);
                                            email_layout.setError(getResources().getString(R.string.log_err_no_user));
                                            break;
                                        case "The password is invalid or the user does not have a password.":
                                            pass_layout.setErrorEnabled(true);
                                            pass_layout.setError(getResources().getString(R.string.log_err_invald_pass));
                                            break;
                                        default:
                                            email.setText("");
                                            email.requestFocus();
                                    }
                                }
                            });
                } else
                    progressDialog.dismiss();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed and does nothing on this screen.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener triggers its first callback, which ends the startup dialog.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        // Detaching here keeps the listener from launching StartActivity while the screen is
        // stopped, for example while RegFormActivity is in front.
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}
