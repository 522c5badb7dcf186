/*
 * Collects a guest profile from four text fields and a consent checkbox, and persists it only
 * after every check passes. onCreate binds the views and routes the save button to save. Each
 * validator sets or clears its own error and reports success through that error state. save then
 * builds a UserModel from the trimmed text plus the signed-in user's uid and phone number. The
 * profile goes to the local cache first and to Firestore second, so it stays cached even when the
 * Firestore write fails and only a toast appears.
 */
package ch.quamedex.fastregistration.login;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ch.quamedex.fastregistration.R;
import ch.quamedex.fastregistration.model.UserModel;
import ch.quamedex.fastregistration.sharedPref.UserDataSharedPref;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * First start: asks for the guest's profile. The guest reads the privacy policy and ticks the box
 * before the profile is cached and stored at mode/production/users/<uid>; then the screen closes.
 */
public class CreateProfil extends AppCompatActivity {

    private static final String MODE = "mode";
    private static final String ENVIRONMENT = "production";
    private static final String USERS = "users";

    private FirebaseUser mUser;
    private FirebaseFirestore db;

    TextInputLayout etLayoutFirstName, etLayoutLastName, etLayoutEmail, etLayoutPostcode;
    CheckBox cBoxAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profil);
        db = FirebaseFirestore.getInstance();
        // The user is read once here; save calls getUid on it, so the screen expects someone to be
        // signed in when it is created.
        mUser = FirebaseAuth.getInstance().getCurrentUser();

        etLayoutFirstName = findViewById(R.id.etLayoutFirstName);
        etLayoutLastName = findViewById(R.id.etLayoutLastName);
        etLayoutEmail = findViewById(R.id.etLayoutEmail);
        etLayoutPostcode = findViewById(R.id.etLayoutPostcode);
        cBoxAgree = findViewById(R.id.cBoxAgree);
        Button btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The non-short-circuit | runs every check, so all errors show at once.
        if (!required(etLayoutFirstName) | !required(etLayoutLastName) | !validateEmail()
                | !required(etLayoutPostcode) | !agreed()) {
            return;
        }
        // All values are trimmed, so " Muster " is stored as "Muster"; getPhoneNumber may return
        // null for an account without a phone number.
        UserModel userModel = new UserModel(mUser.getUid(), text(etLayoutFirstName), text(etLayoutLastName),
                text(etLayoutEmail), text(etLayoutPostcode), mUser.getPhoneNumber());
        // The cache is written before the remote write and whatever its outcome.
        UserDataSharedPref.getInstance(getApplicationContext()).setUser(userModel);

        // set replaces the whole document at the user's uid, so saving again overwrites the
        // earlier profile.
        db.collection(MODE).document(ENVIRONMENT).collection(USERS).document(mUser.getUid())
                .set(userModel)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The screen closes only once the write succeeds; on failure it stays open
                        // and the guest can press save again.
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String text(TextInputLayout layout) {
        // getEditText is assumed non-null; trimming makes whitespace-only input count as empty.
        return layout.getEditText().getText().toString().trim();
    }

    private boolean required(TextInputLayout layout) {
        // For example, " " trims to "" and gets the required message, while any non-empty text
        // clears an earlier error.
        layout.setError(text(layout).isEmpty() ? getResources().getString(R.string.required_field) : null);
        return layout.getError() == null;
    }

    private boolean validateEmail() {
        // The pattern check runs only on non-empty text, so "" shows the required message while
        // "anna@" passes required and then fails the pattern.
        if (required(etLayoutEmail) && !Patterns.EMAIL_ADDRESS.matcher(text(etLayoutEmail)).matches()) {
            etLayoutEmail.setError(getResources().getString(R.string.enter_valid_email_adress));
        }
        // The result is read back from the error, so either message makes this false.
        return etLayoutEmail.getError() == null;
    }

    private boolean agreed() {
        // CheckBox inherits setError from TextView, so the message shows on the box itself.
        cBoxAgree.setError(cBoxAgree.isChecked() ? null : getResources().getString(R.string.please_agree));
        return cBoxAgree.isChecked();
    }
}
