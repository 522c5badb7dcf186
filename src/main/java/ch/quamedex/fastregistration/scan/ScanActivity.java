/*
 * Lets a signed-in user scan a venue's QR code and register a visit there. onStart sets up
 * Firebase and the screen, then loads the user document in the background. A scanned code made
 * only of letters and digits is looked up under mode/production/locals. A venue that has a display
 * name opens a confirmation dialog, which may also ask for a table number. Confirming writes a
 * reservation under that venue, opens FinishActivity and closes this screen, while a bottom sheet
 * menu leads to a profile edit dialog or to sign-out.
 */
package ch.quamedex.fastregistration.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ch.quamedex.fastregistration.R;
import ch.quamedex.fastregistration.login.CreateProfil;
import ch.quamedex.fastregistration.model.SaveDataModel;
import ch.quamedex.fastregistration.model.UserModel;
import ch.quamedex.fastregistration.sharedPref.UserDataSharedPref;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ScanActivity extends AppCompatActivity implements BottomSheetDialog.BottomSheetListener {

    private static final String TAG = "ScanActivity";
    /**
     * Path segments: data lives under mode/production/users and mode/production/locals, and each
     * venue document has a reservations subcollection.
     */
    private static final String MODE = "mode";
    private static final String ENVIRONMENT = "production";
    private static final String LOCALS = "locals";
    private static final String RESERVATIONS = "reservations";
    private static final String USERS = "users";
    private static final String DISPLAYNAME = "displayName";
    private static final String HASTABLE = "hasTable";

    /**
     * Extra key that must equal the key FinishActivity reads.
     */
    private static final String LOCAL_NAME = "local_name";
    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private FirebaseFirestore db;
    /**
     * Shared by loadUser and getLocal; each lookup overwrites it.
     */
    private DocumentReference reference;

    LinearLayout btnScan;
    /**
     * Carries state between asynchronous steps: qrCode is set in onActivityResult and read again
     * in saveData, so it must still hold the scanned venue id when the confirmation is pressed.
     */
    String qrCode, localName, name, email, table, firstName, postcode;
    /**
     * Boxed because getBoolean returns null when the hasTable field is missing.
     */
    Boolean hasTable;

    UserModel userModel;
    SaveDataModel saveDataModel;

    TextInputLayout etLayoutFirstName, etLayoutLastName, etLayoutEmail, etLayoutPostcode;
    TextView privacy_policy, welcome_user;
    CheckBox cBoxAgree;
    BottomSheetDialog sheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }

    /**
     * Runs on every return to the foreground, so the bottom sheet instance and the scan click
     * listener are rebuilt and the user document is reloaded each time. firebase must come first,
     * because loadUser uses db and mUser.
     */
    @Override
    protected void onStart() {
        super.onStart();
        firebase();
        init();
        loadUser();
    }

    private void init() {

        sheetDialog = new BottomSheetDialog();
        welcome_user = findViewById(R.id.welcome_user);
        btnScan = findViewById(R.id.btnScan);


        // With no locally stored profile the profile-creation screen is started; this activity
        // stays underneath, and init runs again when it returns to the front.
        if (UserDataSharedPref.getInstance(this).getUser() == null) {
            startActivity(new Intent(getApplicationContext(), CreateProfil.class));
        } else {
            String firstName = UserDataSharedPref.getInstance(this).getUser().getFirstName();
            welcome_user.setText(getResources().getString(R.string.welcome_user, firstName));

        }


        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOnline only checks that an active network exists; with none, the scanner is
                // not started and a dialog is shown instead.
                if (isOnline()) {
                    scan();
                } else {
                    noInternetConnection();
                }


            }
        });

    }

    private void noInternetConnection() {

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.no_internet_connection))
                .setMessage(getResources().getString(R.string.make_sure_that_wifi_is_turned))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Reads users/{uid} into userModel. A missing document leaves userModel unchanged and failures
     * are ignored. mUser is dereferenced, so a signed-in user is required.
     */
    private void loadUser() {

        reference = db.collection(MODE).document(ENVIRONMENT).collection(USERS).document(mUser.getUid());
        reference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    userModel = documentSnapshot.toObject(UserModel.class);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });

    }

    private void firebase() {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
    }

    /**
     * Launches the ZXing scan on CaptureAct, accepting every barcode format in any orientation;
     * the result comes back through onActivityResult.
     */
    public void scan() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt(getResources().getString(R.string.scanning_qr_code));
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (intentResult != null) {
            // Null contents means the scan was cancelled, so nothing was read.
            if (intentResult.getContents() != null) {
                qrCode = intentResult.getContents();

                // The code becomes a document id in the Firestore path, so only letters and digits
                // pass. For example "abc123" is looked up, while "a/b", "a b" or an empty string
                // get the invalid-code toast.
                if (Pattern.matches("[a-zA-Z0-9]+", qrCode)) {
                    getLocal();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_QR_Code), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Reads locals/{qrCode}. The venue is accepted only if the document exists and has a
     * displayName; hasTable may stay null. A missing document and a missing name show the same
     * toast.
     */
    private void getLocal() {
        reference = db.collection(MODE).document(ENVIRONMENT).collection(LOCALS).document(qrCode);
        reference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    localName = documentSnapshot.getString(DISPLAYNAME);
                    hasTable = documentSnapshot.getBoolean(HASTABLE);
                    if (localName != null) {
                        dialog();
                    } else {
                        Toast.makeText(ScanActivity.this, getResources().getString(R.string.invalid_QR_Code), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ScanActivity.this, getResources().getString(R.string.invalid_QR_Code), Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(ScanActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the profile-creation layout in a dialog, hides its privacy text and agreement
     * checkbox, and pre-fills the fields from the stored user. The dialog closes only when save
     * passes validation.
     */
    private void profilDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_create_profil, null);
        alertDialog.setView(view);

        etLayoutFirstName = view.findViewById(R.id.etLayoutFirstName);
        etLayoutLastName = view.findViewById(R.id.etLayoutLastName);
        etLayoutEmail = view.findViewById(R.id.etLayoutEmail);
        etLayoutPostcode = view.findViewById(R.id.etLayoutPostcode);
        privacy_policy = view.findViewById(R.id.privacy_policy);
        privacy_policy.setVisibility(View.GONE);
        cBoxAgree = view.findViewById(R.id.cBoxAgree);
        cBoxAgree.setVisibility(View.GONE);
        Button btnSave = view.findViewById(R.id.btnSave);

        if (UserDataSharedPref.getInstance(getApplicationContext()).getUser() != null) {
            String firstName = UserDataSharedPref.getInstance(this).getUser().getFirstName();
            String lastName = UserDataSharedPref.getInstance(this).getUser().getLastName();
            String email = UserDataSharedPref.getInstance(this).getUser().getEmail();
            String postCode = UserDataSharedPref.getInstance(this).getUser().getPostCode();

            etLayoutFirstName.getEditText().setText(firstName);
            etLayoutLastName.getEditText().setText(lastName);
            etLayoutEmail.getEditText().setText(email);
            etLayoutPostcode.getEditText().setText(postCode);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (save()) {
                    alertDialog.dismiss();
                }


            }
        });
        alertDialog.show();
    }

    /**
     * The non-short-circuit | runs all four validators, so every invalid field shows its error at
     * once. With an empty first name and a bad email, both fields are marked, where || would stop
     * after the first name.
     */
    public boolean save() {

        if (!validFirstName() | !validName() | !validateEmail() | !validPostcode()) {
            return false;
        }
        email = etLayoutEmail.getEditText().getText().toString();
        updateProfilInfo();
        return true;

    }

    /**
     * Stores the trimmed form values in shared preferences first and then writes them to
     * users/{uid}. The local copy is replaced even if the Firestore write fails, which only shows
     * a toast.
     */
    private void updateProfilInfo() {
        firstName = etLayoutFirstName.getEditText().getText().toString().trim();
        name = etLayoutLastName.getEditText().getText().toString().trim();
        email = etLayoutEmail.getEditText().getText().toString().trim();
        postcode = etLayoutPostcode.getEditText().getText().toString().trim();

        // The phone number comes from the auth account, not from the form.
        userModel = new UserModel(mUser.getUid(), firstName, name, email, postcode, mUser.getPhoneNumber());

        UserDataSharedPref.getInstance(getApplicationContext()).setUser(userModel);

        db.collection(MODE).document(ENVIRONMENT).collection(USERS).document(mUser.getUid())
                .set(userModel)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Trimmed input must be non-empty and match Android's EMAIL_ADDRESS pattern. setError(null)
     * clears a message left by an earlier attempt.
     */
    private boolean validateEmail() {
        String emailInput = etLayoutEmail.getEditText().getText().toString().trim();
        if (emailInput.isEmpty()) {
            etLayoutEmail.setError(getResources().getString(R.string.required_field));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
            etLayoutEmail.setError(getResources().getString(R.string.enter_valid_email_adress));
            return false;
        } else {
            etLayoutEmail.setError(null);
            return true;
        }
    }

    /**
     * Only checks that the trimmed value is not blank.
     */
    private boolean validFirstName() {
        String firstNameInput = etLayoutFirstName.getEditText().getText().toString().trim();
        if (firstNameInput.isEmpty()) {
            etLayoutFirstName.setError(getResources().getString(R.string.required_field));
            return false;
        } else {
            etLayoutFirstName.setError(null);
            return true;
        }
    }

    private boolean validName() {
        String nameInput = etLayoutLastName.getEditText().getText().toString().trim();
        if (nameInput.isEmpty()) {
            etLayoutLastName.setError(getResources().getString(R.string.required_field));
            return false;
        } else {
            etLayoutLastName.setError(null);
            return true;
        }
    }

    /**
     * No format check: any non-blank text is accepted as a postcode.
     */
    private boolean validPostcode() {
        String number = etLayoutPostcode.getEditText().getText().toString().trim();
        if (number.isEmpty()) {
            etLayoutPostcode.setError(getResources().getString(R.string.required_field));
            return false;
        } else {
            etLayoutPostcode.setError(null);
            return true;
        }
    }

    /**
     * Confirmation dialog naming the venue. The table field is made visible only when hasTable is
     * exactly true; null or false leave it as the layout defines it.
     */
    private void dialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        alertDialog.setView(view);

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        TextView tvIAmNow = view.findViewById(R.id.tvIAmNow);
        TextInputLayout etTableNumber = view.findViewById(R.id.etTableNumber);


        tvIAmNow.setText(getResources().getString(R.string.i_am_now_in, localName));
        if (hasTable != null) {
            if (hasTable == true) {
                etTableNumber.setVisibility(View.VISIBLE);
            }
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read even when the field is hidden, and then the reservation stores whatever
                // text the field holds.
                table = etTableNumber.getEditText().getText().toString().trim();
                saveData();
                // Closes at once; the outcome of the write is reported later by saveData's
                // listeners.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * document() with no id adds a new auto-named entry under locals/{qrCode}/reservations, so
     * each confirmation creates a separate reservation and repeated visits are never merged. The
     * user is taken from shared preferences, not from userModel.
     */
    private void saveData() {

        Map<String, Object> map = new HashMap<>();
        map.put("date", new Date());
        map.put("user", UserDataSharedPref.getInstance(this).getUser());
        map.put("table", table);

        db.collection(MODE).document(ENVIRONMENT).collection(LOCALS).document(qrCode)
                .collection(RESERVATIONS)
                .document()
                .set(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                        // The finish screen opens, and this activity closes, only after the write
                        // has succeeded.
                        startActivity(new Intent(getApplicationContext(), FinishActivity.class)
                                .putExtra(LOCAL_NAME, localName));

                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.d(TAG, e.toString());
            }
        });
    }


    /**
     * Its public signature with a View argument fits a layout onClick handler. It shows the sheet
     * instance created in init.
     */
    public void openMenu(View view) {

        sheetDialog.show(getSupportFragmentManager(), "BottomSheet");

    }


    /**
     * Receives a label from BottomSheetDialog; any label other than the two known ones is ignored.
     */
    @Override
    public void onButtonClicked(String text) {
        if (text.equals(BottomSheetDialog.PROFIL)) {
            profilDialog();
        } else if (text.equals(BottomSheetDialog.SIGNOUT)) {
            signOut();
        }
    }

    /**
     * Signs out through FirebaseUI. Only on success is the stored user cleared and this activity
     * finished; on failure nothing changes.
     */
    public void signOut() {
        AuthUI.getInstance().signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            UserDataSharedPref.getInstance(getApplicationContext()).setUser(null);
                            finish();

                        }
                    }
                });
    }

    /**
     * Returns true whenever an active network exists, without checking that it can reach the
     * internet.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }


}
