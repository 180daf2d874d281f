/*
 * Drives the store locator through the activity screens under Robolectric. Each test opens the
 * tools screen and then the locator, starts a search by suburb or by device location, and waits
 * for the store list. It then checks the list rows, the map's markers and camera, and the intents
 * that a row's buttons start. Shared data is reset before every test, so counts such as four
 * stores for the suburb come only from the bundled data. On a large screen the two-pane activity
 * is used, with the map in its own right-hand fragment.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.fragments.StoreLocatorFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.StoreLocatorMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finding stores near a suburb or the current location, calling and locating them. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

    @Before
    public void setUp() {
        Host.resetData();
    }

    /**
     * Blocks until the list has an adapter with at least one row, because the search answers
     * asynchronously; callers read rows only after this returns.
     */
    private static ListView stores(android.app.Activity main) {
        ListView stores = (ListView) main.findViewById(R.id.merchantList);
        Host.waitFor("the stores", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
        return stores;
    }

    @Test
    public void storesNearASuburbOnTheListAndTheMap() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showTools);
        Host.click(main, R.id.showStoreLocator);
        StoreLocatorFragment locator = (StoreLocatorFragment) Host.left(main);
        Host.click(main, R.id.postcodeMerchants);
        Host.pickSuburb(main, "Parra");
        ListView stores = stores(main);
        // Four stores match the suburb, and the map below must show the same four as markers.
        assertEquals(4, stores.getAdapter().getCount());
        View nearest = Host.row(stores, 0);
        assertEquals("Plumbing Plus - Parramatta", ((TextView) nearest.findViewById(R.id.storeName)).getText().toString());
        assertTrue(((TextView) nearest.findViewById(R.id.storeAddress)).getText().toString().contains("8 Church St"));
        GoogleMap map = Host.field(locator, "map");
        assertEquals(4, Host.<List<?>>field(map, "markers").size());
        // The camera fits the four stores: Sydney the southmost and eastmost, St Ives the northmost, Parramatta the westmost.
        LatLngBounds bounds = Host.field(Host.field(map, "camera"), "bounds");
        // The corners mix stores: the southwest corner takes its latitude from one store and its
        // longitude from another, so no corner has to be a store's own position.
        assertEquals(-33.866, bounds.southwest.latitude, 1e-9);
        assertEquals(151.003, bounds.southwest.longitude, 1e-9);
        assertEquals(-33.731, bounds.northeast.latitude, 1e-9);
        assertEquals(151.207, bounds.northeast.longitude, 1e-9);

        // The first row's call button dials that store, and its display button then moves the
        // camera onto it, at latitude -33.816.
        nearest.findViewById(R.id.callStore).performClick();
        Intent call = Host.lastStarted(main);
        assertEquals("tel:0291110003", call.getDataString());
        nearest.findViewById(R.id.displayStore).performClick();
        assertEquals(-33.816, Host.<LatLng>field(Host.field(map, "camera"), "target").latitude, 0.0001);
    }

    @Test
    public void storesThatArriveAfterLeavingAreDropped() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showTools);
        Host.click(main, R.id.showStoreLocator);
        Host.click(main, R.id.postcodeMerchants);
        Host.pickSuburb(main, "Parra");
        // Leaves the locator right after picking the suburb, before the stores arrive, so the
        // answer comes back to a screen that is gone.
        main.getFragmentManager().popBackStackImmediate();
        // Background tasks run one after another: once this one runs, the search has answered.
        java.util.concurrent.atomic.AtomicBoolean searched = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> searched.set(true));
        Host.waitFor("the search", searched::get);
        // Runs pending main-thread work so that any late delivery happens before the check; the
        // tools screen must still fill the left pane.
        Host.idle();
        assertTrue(Host.left(main) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.ToolsFragment);
    }

    @Test
    @Config(qualifiers = "de")
    public void storesNearTheCurrentLocation() {
        // A German device writes decimals with a comma; the request still carries points.
        Host.setLocation(-37.86, 144.98);
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showTools);
        Host.click(main, R.id.showStoreLocator);
        Host.click(main, R.id.currentLocationMerchants);
        ListView stores = stores(main);
        // Under the German locale the St Kilda store must still come first for these coordinates.
        assertEquals("Tradelink - St Kilda", ((TextView) Host.row(stores, 0).findViewById(R.id.storeName)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenMapInTheRightPane() {
        org.robolectric.android.controller.ActivityController<TwoFragmentsActivity> controller = Robolectric.buildActivity(TwoFragmentsActivity.class).setup();
        TwoFragmentsActivity main = controller.get();
        Host.click(main, R.id.btnShowTools);
        Host.click(main, R.id.showStoreLocator);
        Host.click(main, R.id.postcodeMerchants);
        Host.pickSuburb(main, "Brisbane");
        // The stores arrive while the app is in the background; the map has them on return.
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        // Called only to wait for the results; the list itself is not checked here.
        stores(main);
        controller.start().resume();
        StoreLocatorMapFragment pane = (StoreLocatorMapFragment) Host.right(main);
        GoogleMap map = Host.field(pane, "map");
        List<MarkerOptions> markers = Host.field(map, "markers");
        // Brisbane yields one store, and its marker is titled with the store name.
        assertEquals(1, markers.size());
        assertEquals("Reece Plumbing", Host.field(markers.get(0), "title"));
    }
}
