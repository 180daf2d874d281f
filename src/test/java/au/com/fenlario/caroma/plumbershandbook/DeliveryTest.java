/*
 * Exercises the delivery estimator on phone and large-screen layouts, plus the ETA on a product's
 * action screen. Products are added by answering the ProductSelectionActivity request and suburbs
 * by answering the suburb picker, both started in Robolectric with the request intent and their
 * result handed back. The ETA list fills from the server, so each read waits for rows. Each row is
 * summarised as "merchant: item code date|call".
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.DeliveryEstimatorFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ProductDetailsActionFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.RegisterFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.StoreLocatorFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.StoreLocatorMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery estimator and the ETA on the product action screen. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    @Before
    public void setUp() {
        // Repoints DataFactory's static helper at this test's application before any screen reads
        // data.
        Host.resetData();
    }

    /** Picks a product by typed code in ProductSelectionActivity and hands it back. */
    private static void addProduct(Activity main, String typed) {
        Host.click(main, R.id.addProduct);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The selector is built from the very intent the estimator sent, so it sees the same
        // extras.
        ProductSelectionActivity selector = Robolectric.buildActivity(ProductSelectionActivity.class, request.intent).setup().get();
        ((SearchView) selector.findViewById(R.id.filter)).setQuery(typed, false);
        Host.tapRow((ListView) selector.findViewById(R.id.suggestedProducts), 0);
        // Handing back the selector's own result intent delivers the chosen product to the
        // estimator.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        Host.idle();
    }

    private static ListView eta(Activity main) {
        ListView eta = (ListView) main.findViewById(R.id.stockETA);
        // The ETA comes from the server, so the adapter may be null or empty until the answer
        // arrives.
        Host.waitFor("the ETA", () -> eta.getAdapter() != null && eta.getAdapter().getCount() > 0);
        return eta;
    }

    private static String part(ListView eta, int merchant) {
        View line = Host.row(eta, merchant);
        ListView parts = (ListView) line.findViewById(R.id.etaParts);
        View part = Host.row(parts, 0);
        return ((TextView) line.findViewById(R.id.merchant)).getText() + ": " + ((TextView) part.findViewById(R.id.itemCode)).getText()
                + (part.findViewById(R.id.dateDay).getVisibility() == View.VISIBLE ? " date" : " call");
    }

    @Test
    public void productsThenEtaNearASuburbThenItsStores() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showDeliveryEstimator);
        assertTrue(Host.left(main) instanceof DeliveryEstimatorFragment);
        // No products yet: the dialog offers to add one.
        Host.click(main, R.id.etaPostcode);
        // With no products the postcode click shows a dialog, and its positive button starts
        // ProductSelectionActivity.
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ProductSelectionActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        addProduct(main, "PSS");
        addProduct(main, "PSS");
        // PSS is added twice but gives one row, so three additions leave 2 rows.
        addProduct(main, "DVBM-CH");
        ListView products = (ListView) main.findViewById(R.id.productList);
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("Product List - 2 products", ((TextView) main.findViewById(R.id.productListHeader)).getText().toString());

        Host.click(main, R.id.etaPostcode);
        Host.pickSuburb(main, "St I");
        ListView eta = eta(main);
        // The first suggestion for "St I" yields 4 merchant lines.
        assertEquals(4, eta.getAdapter().getCount());
        assertEquals("Reece Plumbing St Ives, 2075: PSS-WH date", part(eta, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonShowStoresInArea).getVisibility());
        Host.click(main, R.id.buttonShowStoresInArea);
        assertTrue(Host.left(main) instanceof StoreLocatorFragment);
    }

    @Test
    @Config(qualifiers = "de")
    public void preferredMerchantsAndCurrentLocation() {
        // The location's ETA request keeps decimal points on a German device.
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showDeliveryEstimator);
        addProduct(main, "NCB-1700");
        // None preferred: the dialog leads to registration.
        Host.click(main, R.id.preferredMerchant);
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.left(main) instanceof RegisterFragment);
        main.getFragmentManager().popBackStackImmediate();

        DataFactory.addPreferredMerchant("M1002", "Tradelink", "Chatswood", "NSW", "2067", 1.6);
        Host.click(main, R.id.preferredMerchant);
        // A registered preferred merchant makes the same button produce an ETA for that merchant.
        ListView eta = eta(main);
        // Chatswood has none of these baths: the note asks to call.
        assertEquals("Tradelink - Chatswood: NCB-1700 call", part(eta, 0));

        Host.setLocation(-33.866, 151.207);
        Host.click(main, R.id.etaCurrentLocation);
        // The list already has rows from the preferred merchant, so the wait is for the count of 4
        // that the location's answer brings.
        Host.waitFor("the ETA near the location", () -> eta.getAdapter().getCount() == 4);
        assertEquals("Reece Plumbing Sydney, 2000: NCB-1700 date", part(eta, 0));
    }

    @Test
    public void productActionScreenFromAVariety() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        // Puts ProductDetailsFragment for product 101 in the left pane directly, as a product row
        // would.
        Host.showProduct(main, 101);
        // The add button of the second variety opens the action screen, where a suburb then fills
        // the ETA.
        Host.row((ListView) main.findViewById(R.id.varieties), 1).findViewById(R.id.addVarietyToJob).performClick();
        assertTrue(Host.left(main) instanceof ProductDetailsActionFragment);
        Host.click(main, R.id.postcode);
        Host.pickSuburb(main, "Chats");
        assertEquals("Tradelink Chatswood, 2067: PSP-WH date", part(eta(main), 0));
        Host.click(main, R.id.btnAddToFavourites);
        assertTrue(DataFactory.getProduct(101).isFavourite());
    }

    @Test
    public void recycledPartRowCallsItsOwnBrand() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        au.com.fenlario.caroma.plumbershandbook.adapters.ETAPartsListAdapter parts = new au.com.fenlario.caroma.plumbershandbook.adapters.ETAPartsListAdapter(main,
                java.util.Arrays.asList(new au.com.fenlario.caroma.plumbershandbook.data.ETAItem("CKM-CH"), new au.com.fenlario.caroma.plumbershandbook.data.ETAItem("PSS-WH")));
        ListView list = new ListView(main);
        // The row made for position 0 is passed back as convertView for position 1, so the call
        // button must act on position 1's item, not the one the row was first made for.
        View cristinaRow = parts.getView(0, null, list);
        parts.getView(1, cristinaRow, list).findViewById(R.id.call).performClick();
        // Host.lastStarted drains every started activity and keeps the latest, here the dial
        // intent.
        assertEquals("tel:" + main.getString(R.string.eta_phone_actual), Host.lastStarted(main).getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsTheStoresInTheRightPane() {
        // The xlarge-land qualifier gives the two-pane activity, whose left pane uses the tablet
        // estimator.
        TwoFragmentsActivity main = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        Host.click(main, R.id.btnShowDeliverEstimator);
        assertTrue(Host.left(main) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.tablet.DeliveryEstimatorFragment);
        addProduct(main, "PSS");
        Host.click(main, R.id.etaPostcode);
        Host.pickSuburb(main, "Sydney");
        eta(main);
        Host.click(main, R.id.buttonShowStoresInArea);
        Host.waitFor("the map pane", () -> Host.right(main) instanceof StoreLocatorMapFragment);
        // The picker opened from the postcode field and left without a choice: no area to show.
        android.app.Fragment map = Host.right(main);
        Host.click(main, R.id.postcode);
        Host.click(main, R.id.buttonShowStoresInArea);
        // Clicking the postcode field without a choice must leave the existing map fragment in
        // place, so the right pane holds the same instance.
        assertTrue(Host.right(main) == map);
    }
}
