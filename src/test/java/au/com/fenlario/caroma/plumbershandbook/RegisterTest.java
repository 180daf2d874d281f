/*
 * Submits the registration form and checks the server record, the dialogs, and the values the form
 * keeps for its next visit. It also covers the preferred-merchant picker and the link to the
 * privacy policy. Before each test the data is reset and the push registration task is run,
 * waiting until a registration ID exists. One test then removes that ID to show that nothing is
 * sent or marked without it. openRegister and fill are shared by the phone and large-layout tests;
 * openRegister picks the tools button ID by screen size.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import au.com.fenlario.caroma.plumbershandbook.async.GCMRegistrationUtility;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.HomeFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.PrivacyPolicyFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.RegisterFragment;
import au.com.fenlario.caroma.plumbershandbook.widgets.MultiSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registration, its form kept between visits, and the preferred merchants. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        Host.resetData();
        new GCMRegistrationUtility().execute();
        // Polls until the stored registration ID is non-empty, so every test starts with a token
        // in place.
        Host.waitFor("the push registration", () -> PlumbersHandbook.getRegistrationId().length() > 0);
    }

    private static void openRegister(Activity main) {
        // The large layout's tools button is btnShowTools and the phone layout's is showTools, so
        // one helper serves both activities.
        Host.click(main, PlumbersHandbook.isScreenLarge() ? R.id.btnShowTools : R.id.showTools);
        Host.click(main, R.id.showRegister);
        assertTrue(Host.left(main) instanceof RegisterFragment);
    }

    /**
     * Picks work types 0 and 3, company size 2, an email, a mobile number and a suburb chosen from
     * the prefix "Chats". The register test expects these to arrive as MemberType "Maintenance,
     * New build" and Custom5 "1", and the postcode field to come back as "Chatswood NSW 2067".
     */
    private static void fill(Activity main, String email) {
        ((MultiSpinner) main.findViewById(R.id.plumbersWorkSelector)).setSelectedItemPositions(Arrays.asList(0, 3));
        ((Spinner) main.findViewById(R.id.companySizeSelector)).setSelection(2);
        ((EditText) main.findViewById(R.id.email)).setText(email);
        ((EditText) main.findViewById(R.id.mobile)).setText("0400111222");
        Host.click(main, R.id.postcode);
        Host.pickSuburb(main, "Chats");
    }

    @Test
    public void registerThenUpdateAndTheFormIsKept() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        openRegister(main);
        // Submitting the empty form must only raise the required-fields dialog, which is dismissed
        // before filling.
        Host.click(main, R.id.register_button);
        assertEquals("Fill all required fields.", Host.dialogMessage());
        Host.tap(DialogInterface.BUTTON_POSITIVE);

        // A random address keeps each run's server record separate, since serverRecord looks the
        // record up by email.
        String email = UUID.randomUUID() + "@mail.example";
        fill(main, email);
        Host.click(main, R.id.register_button);
        // The wait ends only when the dialog shows the registered message. The update message is a
        // different string, which is how the second submit below is told apart.
        Host.waitFor("the confirmation", () -> Host.dialog() != null && Host.dialogMessage().equals(main.getString(R.string.user_registered_message)));
        String stored = Host.serverRecord("registrations", email);
        assertTrue(stored.contains("\"MemberType\": \"Maintenance, New build\""));
        assertTrue(stored.contains("\"Custom5\": \"1\""));
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.left(main) instanceof HomeFragment);

        // The form comes back filled; the second time it is an update.
        openRegister(main);
        assertEquals(email, ((EditText) main.findViewById(R.id.email)).getText().toString());
        assertEquals("Chatswood NSW 2067", ((EditText) main.findViewById(R.id.postcode)).getText().toString());
        // Submitting the kept form unchanged must give the update message, not the registered one.
        Host.click(main, R.id.register_button);
        Host.waitFor("the update", () -> Host.dialog() != null && Host.dialogMessage().equals(main.getString(R.string.user_registration_updated_message)));
    }

    @Test
    public void withoutAPushRegistrationNothingIsSentOrMarked() {
        android.content.SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("APPLICATION_SETTINGS", 0);
        // With REGISTRATION_ID removed, NEXT_REG_REQUEST is set to 5 as a marker. After
        // submitting, IS_REGISTERED must still be false and the marker still 5, so neither key was
        // written.
        settings.edit().remove("REGISTRATION_ID").putLong("NEXT_REG_REQUEST", 5).commit();
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        openRegister(main);
        fill(main, UUID.randomUUID() + "@mail.example");
        Host.click(main, R.id.register_button);
        assertEquals(false, settings.getBoolean("IS_REGISTERED", false));
        assertEquals(5, settings.getLong("NEXT_REG_REQUEST", 0));
    }

    @Test
    public void preferredMerchantsTwoAtMostAndPrivacyPolicy() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        openRegister(main);
        Host.click(main, R.id.postcodeFindPreferredMerchants);
        Host.pickSuburb(main, "Sydney");
        ListView suggested = (ListView) main.findViewById(R.id.suggestedMerchantList);
        // Waits until the suggestion list is visible before reading its rows.
        Host.waitFor("the merchants", () -> suggested.getVisibility() == View.VISIBLE);
        // Row 0 is the header with the suburb; the nearest merchant comes first.
        assertEquals("Sydney NSW 2000", String.valueOf(((android.widget.TextView) Host.row(suggested, 0)).getText()));
        // Row 1 is clicked three times. After two clicks the store holds two preferred merchants
        // with M1004 first, and the third click is refused with the maximum dialog, so the limit
        // is two.
        Host.row(suggested, 1).performClick();
        Host.row(suggested, 1).performClick();
        assertEquals(2, DataFactory.getPreferredMerchants().size());
        assertEquals("M1004", DataFactory.getPreferredMerchants().get(0).getAccount());
        Host.row(suggested, 1).performClick();
        assertTrue(Host.dialogMessage().startsWith("You have selected the maximum"));
        Host.tap(DialogInterface.BUTTON_POSITIVE);

        ListView preferred = (ListView) main.findViewById(R.id.preferredMerchantList);
        // Clicking a row in the preferred list removes that merchant, leaving one of the two.
        Host.row(preferred, 0).performClick();
        assertEquals(1, DataFactory.getPreferredMerchants().size());

        Host.click(main, R.id.showPrivacyPolicy);
        assertTrue(Host.left(main) instanceof PrivacyPolicyFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenReturnsToItsOwnHome() {
        TwoFragmentsActivity main = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        openRegister(main);
        fill(main, UUID.randomUUID() + "@mail.example");
        Host.click(main, R.id.register_button);
        Host.waitFor("the confirmation", () -> Host.dialog() != null && Host.dialogMessage().equals(main.getString(R.string.user_registered_message)));
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        // On the large layout, accepting the confirmation returns to the tablet HomeFragment, not
        // the phone one.
        assertTrue(Host.left(main) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.tablet.HomeFragment);
    }
}
