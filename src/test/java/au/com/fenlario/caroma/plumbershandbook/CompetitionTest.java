/*
 * Drives the competition entry from the news list through its four screens in Robolectric,
 * checking the validation dialogs, the records the server stores and the progress the app saves.
 * Each test gets a fresh SingleFrameActivity and reads the BOBBLE_HEAD_SETTINGS preferences, where
 * the entry keeps its step (BOBBLE_HEAD_SETTINGS_STATE) and the entrant's uid. Network steps are
 * awaited with Host.waitFor, which runs the main looper until a condition holds or 20 seconds
 * pass. The server's stored records are then found by uid through Host.serverRecord.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import au.com.fenlario.caroma.plumbershandbook.async.BobbleHeadCompetition;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead1Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead2Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead3Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead4Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.NewsFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.TermsAndConditionsFragment;
import au.com.fenlario.caroma.plumbershandbook.widgets.MultiSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The competition entry, step by step, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    private SingleFrameActivity main;
    /**
     * The entry's saved progress. The tests read the step and uid from it, and one test seeds them
     * before opening the entry.
     */
    private SharedPreferences entry;

    @Before
    public void setUp() {
        // This must run before the activity is built: DataFactory's static helper would otherwise
        // still point at the previous test's application.
        Host.resetData();
        main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        // Mode 0 is Context.MODE_PRIVATE, so this is the same file the entry screens write.
        entry = main.getSharedPreferences("BOBBLE_HEAD_SETTINGS", 0);
    }

    /** Picks a photo from the gallery for the button with this id. */
    private void pickPhoto(int button) throws IOException {
        // Host.click asserts that the view exists, clicks it, then idles. The button is expected
        // to start an ACTION_PICK activity for a result.
        Host.click(main, button);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // A real 40 by 30 PNG is written to a temp file, so the Uri handed back points at image
        // data that can be decoded.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Passing the same request intent back lets Robolectric route the result to the requesting
        // activity with its request code.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Lets the work posted from onActivityResult finish before the next step.
        Host.idle();
    }

    private void openEntry() {
        Host.click(main, R.id.showTools);
        Host.click(main, R.id.showNews);
        // Row 2 of the news list opens the entry at the step the saved state points to: step 1
        // when nothing is saved, step 2 when the state is 1.
        Host.tapRow((ListView) main.findViewById(R.id.news_list), 2);
    }

    @Test
    public void anOrderThatGetsNoAnswerIsReportedAsAnError() {
        // A one-element array lets the anonymous listener store the message in a variable the test
        // can read.
        String[] error = new String[1];
        BobbleHeadCompetition competition = new BobbleHeadCompetition(main);
        competition.setOnProcessListener(new BobbleHeadCompetition.OnProcessListener() {
            public void onComplete(String emailUID) {
            }

            public void onError(String message) {
                error[0] = message;
            }
        });
        Host.unanswered(() -> {
            competition.placeOrder("uid", "E1", "H1", "S1", "1 Pipe St", "", "Darwin", "0800", "NT");
            Host.waitFor("the answer", () -> error[0] != null);
        });
        assertEquals(main.getString(R.string.internet_connection_error), error[0]);
    }

    @Test
    public void fourStepsFromTheNewsItem() throws IOException {
        openEntry();
        assertTrue(Host.left(main) instanceof BobbleHead1Fragment);
        // Registering an empty form shows one dialog that lists every missing field, so both
        // checks read the same message.
        Host.click(main, R.id.register_button);
        assertTrue(Host.dialogMessage().contains("\"First name\" is required"));
        assertTrue(Host.dialogMessage().contains("\"Photo\" is required"));
        Host.tap(DialogInterface.BUTTON_POSITIVE);

        ((Spinner) main.findViewById(R.id.title)).setSelection(1);
        ((EditText) main.findViewById(R.id.first_name)).setText("Sam");
        ((EditText) main.findViewById(R.id.last_name)).setText("Pipe");
        ((Spinner) main.findViewById(R.id.i_am)).setSelection(2);
        // Lets the callback of the i_am selection run before the fields that follow are filled.
        Host.idle();
        ((EditText) main.findViewById(R.id.business_name)).setText("Pipe Co");
        ((EditText) main.findViewById(R.id.plumber_license)).setText("L123");
        ((MultiSpinner) main.findViewById(R.id.plumbersWorkSelector)).setSelectedItemPositions(Arrays.asList(1));
        ((Spinner) main.findViewById(R.id.companySizeSelector)).setSelection(1);
        ((EditText) main.findViewById(R.id.email)).setText(UUID.randomUUID() + "@mail.example");
        ((EditText) main.findViewById(R.id.mobile)).setText("0400000001");
        ((EditText) main.findViewById(R.id.tell_us)).setText("A white van");
        pickPhoto(R.id.camera_roll);
        // With the form complete but terms unchecked, the dialog now asks only for the terms.
        Host.click(main, R.id.register_button);
        assertTrue(Host.dialogMessage().contains("terms & conditions"));
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        Host.click(main, R.id.agree_terms_text);
        assertTrue(Host.left(main) instanceof TermsAndConditionsFragment);
        // Returns synchronously to step 1, so the checkbox is found in its view.
        main.getFragmentManager().popBackStackImmediate();
        ((CheckBox) main.findViewById(R.id.agree_terms)).setChecked(true);
        Host.click(main, R.id.register_button);
        // Submitting goes over the network, so the test waits for the step 2 fragment instead of
        // asserting it at once.
        Host.waitFor("step 2", () -> Host.left(main) instanceof BobbleHead2Fragment);
        // Step 1's uid, which is the text used to find this entrant's lines in the server's
        // records.
        String uid = entry.getString("BOBBLE_HEAD_SETTINGS_EMAIL_UID", "");
        assertTrue(Host.serverRecord("images", uid).contains("\"IMAGE_TYPE\": \"VAN\""));

        Host.click(main, R.id.register_button);
        assertEquals("You need to select a front and side images to continue", Host.dialogMessage());
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        pickPhoto(R.id.camera_roll_front);
        pickPhoto(R.id.camera_roll_side);
        Host.click(main, R.id.register_button);
        Host.waitFor("step 3", () -> Host.left(main) instanceof BobbleHead3Fragment);
        // Both step 2 images are stored under the same uid; the SIDE record confirms the second
        // upload arrived.
        assertTrue(Host.serverRecord("images", uid).contains("\"IMAGE_TYPE\": \"SIDE\""));
        // Up (as Back, which Robolectric's activity turns into finish()) after step 2 leaves the
        // news list alone in the pane; its item opens step 3 again.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(Host.left(main) instanceof NewsFragment);
        // The pane holds one child: the news list, with no leftover entry view under it.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_left_or_single)).getChildCount());
        Host.tapRow((ListView) main.findViewById(R.id.news_list), 2);
        // The saved state brings row 2 straight back to step 3, not to step 1.
        assertTrue(Host.left(main) instanceof BobbleHead3Fragment);

        Host.click(main, R.id.register_button);
        assertTrue(Host.dialogMessage().contains("\"Eye colour\" is required"));
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        // Grid positions 1, 2 and 3 arrive in the order as E2, H3 and S4 (checked below), one past
        // each position.
        Host.row((GridView) main.findViewById(R.id.eyes), 1).performClick();
        Host.row((GridView) main.findViewById(R.id.hair), 2).performClick();
        Host.row((GridView) main.findViewById(R.id.skin), 3).performClick();
        ((EditText) main.findViewById(R.id.address1)).setText("1 Pipe St");
        Host.click(main, R.id.postcode);
        // Typing "Dar" and taking the first suggestion sets the postcode, which is checked as 0800
        // in the order below.
        Host.pickSuburb(main, "Dar");
        Host.click(main, R.id.register_button);
        Host.waitFor("step 4", () -> Host.left(main) instanceof BobbleHead4Fragment);
        // State 3 is what reopens the entry at step 4, just as state 1 reopens it at step 2 in the
        // next test.
        assertEquals(3, entry.getInt("BOBBLE_HEAD_SETTINGS_STATE", -1));
        String order = Host.serverRecord("orders", uid);
        assertTrue(order.contains("\"EYES\": \"E2\", \"HAIR\": \"H3\", \"SKIN\": \"S4\""));
        assertTrue(order.contains("\"POST_CODE\": \"0800\""));
    }

    @Test
    public void serverErrorLeavesTheEntryWhereItWas() throws IOException {
        // commit() writes synchronously, so the entry screen reads this state when it opens.
        entry.edit().putInt("BOBBLE_HEAD_SETTINGS_STATE", 1).putString("BOBBLE_HEAD_SETTINGS_EMAIL_UID", "unknown").commit();
        openEntry();
        assertTrue(Host.left(main) instanceof BobbleHead2Fragment);
        pickPhoto(R.id.camera_roll_front);
        pickPhoto(R.id.camera_roll_side);
        Host.click(main, R.id.register_button);
        // dialog() is checked first because dialogMessage wraps dialog() with shadowOf, which
        // cannot take a null.
        Host.waitFor("the error", () -> Host.dialog() != null && "Unknown entrant".equals(Host.dialogMessage()));
        // The failed submit must not advance the saved step or the screen.
        assertEquals(1, entry.getInt("BOBBLE_HEAD_SETTINGS_STATE", -1));
        assertTrue(Host.left(main) instanceof BobbleHead2Fragment);
    }
}
