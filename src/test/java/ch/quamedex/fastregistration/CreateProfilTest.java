/*
 * Robolectric tests of the first-start path. firstStart clears the cached user, expects
 * ScanActivity to launch CreateProfil, and builds that activity from the very intent it started.
 * fill types into all four fields, sets the consent box, clicks save and drains the main looper so
 * that the Firestore task listeners have run before any assertion.
 */
package ch.quamedex.fastregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.quamedex.fastregistration.login.CreateProfil;
import ch.quamedex.fastregistration.model.UserModel;
import ch.quamedex.fastregistration.scan.ScanActivity;
import ch.quamedex.fastregistration.sharedPref.UserDataSharedPref;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CreateProfilTest {

    private ActivityController<ScanActivity> scan;
    private CreateProfil profil;

    @Before
    public void firstStart() {
        // The test expects an empty cache to send ScanActivity to the profile screen; the
        // assertion below fails if a user is still cached.
        UserDataSharedPref.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        Intent started = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(CreateProfil.class.getName(), started.getComponent().getClassName());
        profil = Robolectric.buildActivity(CreateProfil.class, started).setup().get();
    }

    static void type(TextInputLayout layout, String text) {
        layout.getEditText().setText(text);
    }

    private TextInputLayout field(int id) {
        return profil.findViewById(id);
    }

    private void fill(String firstName, String email, boolean agree) {
        type(field(R.id.etLayoutFirstName), firstName);
        // The padded last name checks that save trims; the first test expects "Muster" in the
        // cache.
        type(field(R.id.etLayoutLastName), " Muster ");
        type(field(R.id.etLayoutEmail), email);
        type(field(R.id.etLayoutPostcode), "8000");
        ((CheckBox) profil.findViewById(R.id.cBoxAgree)).setChecked(agree);
        profil.findViewById(R.id.btnSave).performClick();
        // Task listeners added without an executor run on the main thread, so without this idle
        // the finish and toast callbacks would not have fired.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileIsCachedStoredAndGreeted() {
        fill("Anna", "anna@example.ch", true);

        assertTrue(profil.isFinishing());
        assertEquals("Muster", UserDataSharedPref.getInstance(profil).getUser().getLastName());
        // The uid comes from the same FirebaseAuth instance the activity used, so it names the
        // document that save wrote.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserModel stored = FirebaseFirestore.getInstance().collection("mode").document("production")
                .collection("users").document(uid).get().getResult().toObject(UserModel.class);
        assertEquals("anna@example.ch", stored.getEmail());
        assertEquals(uid, stored.getUid());

        // Cycling ScanActivity back through restart and resume makes it read the new cached user
        // into its greeting.
        scan.pause().stop().restart().start().resume();
        assertEquals("Welcome Anna", ((TextView) scan.get().findViewById(R.id.welcome_user)).getText().toString());
    }

    @Test
    public void invalidInputStopsTheSave() {
        // " " trims to empty and gets Required, "anna@" fails only the email pattern, and the box
        // is left unticked; the last name is valid, so its error stays null.
        fill(" ", "anna@", false);

        assertEquals("Required", field(R.id.etLayoutFirstName).getError());
        assertNull(field(R.id.etLayoutLastName).getError());
        assertEquals("Enter a valid email", field(R.id.etLayoutEmail).getError());
        assertEquals("Please agree to the privacy policy",
                ((CheckBox) profil.findViewById(R.id.cBoxAgree)).getError().toString());
        assertFalse(profil.isFinishing());
        // save returns before the caching step, so nothing is cached.
        assertNull(UserDataSharedPref.getInstance(profil).getUser());

        // An empty email gets Required rather than the format message, because the format is
        // checked only after the required check passes.
        fill("Anna", "", true);
        assertEquals("Required", field(R.id.etLayoutEmail).getError());
        assertNull(UserDataSharedPref.getInstance(profil).getUser());
    }
}
