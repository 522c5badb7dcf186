/*
 * Robolectric tests of ScanActivity with Anna already cached, so the activity opens straight to
 * its scan screen. A scan is simulated by clicking btnScan, taking the intent it started for the
 * scanner, and returning a result against that intent. Locals are seeded by writing maps under
 * mode/production/locals/<code> before scanning. Dialogs are reached through ShadowDialog's latest
 * dialog, and the menu through the fragment manager's "BottomSheet" tag. Each step that triggers
 * Firestore callbacks drains the main looper before asserting.
 */
package ch.quamedex.fastregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ch.quamedex.fastregistration.model.UserModel;
import ch.quamedex.fastregistration.scan.BottomSheetDialog;
import ch.quamedex.fastregistration.scan.CaptureAct;
import ch.quamedex.fastregistration.scan.FinishActivity;
import ch.quamedex.fastregistration.scan.ScanActivity;
import ch.quamedex.fastregistration.sharedPref.UserDataSharedPref;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * The phone number is null. The uid "u1" differs from the signed-in uid, so tests that check
     * stored profiles take the uid from FirebaseAuth instead.
     */
    private final UserModel anna = new UserModel("u1", "Anna", "Muster", "anna@example.ch", "8000", null);
    private ScanActivity activity;

    @Before
    public void start() {
        // The user is cached before setup so that the activity greets Anna instead of starting the
        // profile screen.
        UserDataSharedPref.getInstance(RuntimeEnvironment.getApplication()).setUser(anna);
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    private static DocumentReference production(String collection, String document) {
        return FirebaseFirestore.getInstance().collection("mode").document("production").collection(collection).document(document);
    }

    /**
     * hasTable may be null to model a local whose document lacks a true flag.
     */
    private static void local(String code, String displayName, Boolean hasTable) {
        Map<String, Object> local = new HashMap<>();
        local.put("displayName", displayName);
        local.put("hasTable", hasTable);
        production("locals", code).set(local);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks btnScan and hands back what the scanner read, or a cancelled scan for null. */
    private void scan(String contents) {
        activity.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureAct.class.getName(), scanner.intent.getComponent().getClassName());
        // A null content means a cancelled scan: RESULT_CANCELED with no data intent; otherwise
        // the text travels in the "SCAN_RESULT" extra.
        Intent result = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents);
        shadowOf(activity).receiveResult(scanner.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    private static View inDialog(int id) {
        // getLatestDialog is the most recently created dialog, so these helpers read whichever
        // dialog the last action opened.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    @Test
    public void greetsTheCachedUser() {
        assertEquals("Welcome Anna", ((TextView) activity.findViewById(R.id.welcome_user)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkInStoresTheReservationAndFinishes() throws Exception {
        // The display name "Cafe 42" should appear in the dialog, while the scanned code "Cafe42"
        // is the document id.
        local("Cafe42", "Cafe 42", true);
        scan("Cafe42");
        assertEquals("I am now in Cafe 42", text(R.id.tvIAmNow));
        TextInputLayout table = (TextInputLayout) inDialog(R.id.etTableNumber);
        assertEquals(View.VISIBLE, table.getVisibility());
        // The padding checks that the table number is stored trimmed as "7".
        table.getEditText().setText(" 7 ");
        inDialog(R.id.btnConfirm).performClick();
        idle();

        // The reservation is written under an id the test cannot know, so the package-private
        // document map is read by reflection and searched by path prefix.
        Field field = FirebaseFirestore.class.getDeclaredField("documents");
        field.setAccessible(true);
        Map<String, Map<String, Object>> documents = (Map<String, Map<String, Object>>) field.get(FirebaseFirestore.getInstance());
        Map<String, Object> reservation = null;
        for (String path : documents.keySet()) {
            if (path.startsWith("mode/production/locals/Cafe42/reservations/")) {
                // Failing here means a second reservation was written for the same check-in.
                assertNull(reservation);
                reservation = documents.get(path);
            }
        }
        assertEquals("7", reservation.get("table"));
        // The date is stored as a Date, and the user is nested as a map of profile fields.
        assertTrue(reservation.get("date") instanceof Date);
        assertEquals("anna@example.ch", ((Map<String, Object>) reservation.get("user")).get("email"));

        // Confirming both starts FinishActivity and finishes the scan screen; FinishActivity built
        // from that same intent should name the local.
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Activity finished = Robolectric.buildActivity(FinishActivity.class, finish).setup().get();
        assertEquals("Welcome to Cafe 42", ((TextView) finished.findViewById(R.id.tvLocal)).getText().toString());
    }

    @Test
    public void localWithoutTableKeepsTheTableHidden() {
        // With hasTable left null, the table field stays GONE.
        local("Bar7", "Bar 7", null);
        scan("Bar7");
        assertEquals("I am now in Bar 7", text(R.id.tvIAmNow));
        assertEquals(View.GONE, inDialog(R.id.etTableNumber).getVisibility());
    }

    @Test
    public void badScansShowAToastAndNoDialog() {
        local("Nameless", null, true);
        // The cases cover a code with a slash, a cancelled scan, a code with no local document,
        // and a local with no displayName; each expects a toast and no dialog.
        String[][] cases = {{"a/b", "Invalid QR code"}, {null, "No results"}, {"Unknown9", "Invalid QR code"},
                {"Nameless", "Invalid QR code"}};
        for (String[] scanned : cases) {
            // The reset makes each case read only its own toast.
            ShadowToast.reset();
            scan(scanned[0]);
            assertEquals(scanned[1], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the scan button open an alert titled "No internet
        // connection" instead of starting the scanner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnScan).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // alertTitle is the AppCompat view id of an AlertDialog's title.
        assertEquals("No internet connection", text(androidx.appcompat.R.id.alertTitle));
    }

    /** Opens the menu through the view that names openMenu and clicks one of the sheet's buttons. */
    private void menu(int button) {
        activity.findViewById(R.id.btnMenu).performClick();
        idle();
        // The sheet's view exists only after the fragment transaction runs, which is why the
        // looper is drained before requireView.
        BottomSheetDialog sheet = (BottomSheetDialog) activity.getSupportFragmentManager().findFragmentByTag("BottomSheet");
        sheet.requireView().findViewById(button).performClick();
        idle();
    }

    private void saveProfile(String lastName, String email) {
        menu(R.id.btnProfile);
        // The profile dialog is prefilled from the cached user and hides the consent box shown on
        // first start.
        assertEquals("Anna", ((TextInputLayout) inDialog(R.id.etLayoutFirstName)).getEditText().getText().toString());
        assertEquals(View.GONE, inDialog(R.id.cBoxAgree).getVisibility());
        ((TextInputLayout) inDialog(R.id.etLayoutLastName)).getEditText().setText(lastName);
        ((TextInputLayout) inDialog(R.id.etLayoutEmail)).getEditText().setText(email);
        inDialog(R.id.btnSave).performClick();
        idle();
    }

    @Test
    public void profileEditIsCachedAndStored() {
        // " Meier " should be cached and stored trimmed as "Meier".
        saveProfile(" Meier ", "anna@meier.ch");
        // A valid edit dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Meier", UserDataSharedPref.getInstance(activity).getUser().getLastName());
        UserModel stored = production("users", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().getResult().toObject(UserModel.class);
        assertEquals("anna@meier.ch", stored.getEmail());
    }

    @Test
    public void invalidProfileEditStoresNothing() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A stored profile is seeded first so the test can show that a rejected edit leaves it
        // unchanged.
        production("users", uid).set(anna);
        saveProfile("", "anna@");
        // On invalid input the dialog stays open, with the errors on the offending fields.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Required", ((TextInputLayout) inDialog(R.id.etLayoutLastName)).getError());
        assertEquals("Enter a valid email", ((TextInputLayout) inDialog(R.id.etLayoutEmail)).getError());
        assertEquals("Muster", UserDataSharedPref.getInstance(activity).getUser().getLastName());
        assertEquals("Muster", production("users", uid).get().getResult().getString("lastName"));
    }

    @Test
    public void signOutClearsTheUserAndCancelKeepsIt() {
        // Cancel closes the sheet and keeps the user, while sign out clears the cache and finishes
        // the activity.
        menu(R.id.btnCancel);
        assertFalse(activity.isFinishing());
        assertEquals("Anna", UserDataSharedPref.getInstance(activity).getUser().getFirstName());

        menu(R.id.btnSignOut);
        assertTrue(activity.isFinishing());
        assertNull(UserDataSharedPref.getInstance(activity).getUser());
    }
}
