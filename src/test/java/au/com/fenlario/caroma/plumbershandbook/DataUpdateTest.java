/*
 * Tests the catalogue update in three ways: the update service run directly, an updater call for a
 * version the server rejects, and the update button on the tools screen. After each run the
 * catalogue is read back through DataFactory's static queries, and the version stored under
 * CURRENT_DATA_VERSION is checked. A reflected static isRunning flag lets the last test see the
 * button's answer while the service is busy.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue data update from the replacement server, at start and from the tools. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Before
    public void setUp() {
        Host.resetData();
    }

    private static long storedVersion() {
        // Returns 0 when no update has ever stored a version.
        return PlumbersHandbook.getContext().getSharedPreferences("APPLICATION_SETTINGS", 0).getLong("CURRENT_DATA_VERSION", 0);
    }

    @Test
    public void serviceAppliesTheNewerCatalogueAndTheScreensShowIt() {
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class).create().get();
        // Called on the test thread, so the whole update finishes before the assertions and no
        // waiting is needed.
        service.onHandleIntent(new Intent());
        assertEquals(2, storedVersion());
        assertEquals("Profile 5 Toilet Suite", DataFactory.getProduct(104).getName());
        assertEquals(799, DataFactory.getProduct(102).getPrice(), 0.001);
        // The new price reaches both the product and the RRP of its first item.
        assertEquals(799, DataFactory.getItems(102).get(0).getRRP(), 0.001);
        // Pruned: the towel rail and its group; components and price ranges replaced.
        assertNull(DataFactory.getProduct(1201));
        assertEquals(1, DataFactory.getGroups(4).size());
        assertEquals("Profile Soft Close Seat", DataFactory.getComponents(101, 1).get(2).getName());
        assertEquals(2500, DataFactory.getPriceRange("Toilet Suites").getPriceMax());
        // Completion is reported through a notification, so the test reads its text from the
        // shadow NotificationManager.
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Update complete", shadowOf(done).getContentText().toString());

        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.btnShowCaroma);
        Host.tapRow((GridView) main.findViewById(R.id.groupList), 0);
        // A screen built after the update lists 4 products in the first group, so it reads the new
        // data.
        assertEquals(4, ((ListView) main.findViewById(R.id.products_list)).getAdapter().getCount());
    }

    @Test
    public void anArchiveWithoutTheCatalogueFilesKeepsTheCatalogue() {
        // The server answers an unknown version with an error, not a zip: no file is read.
        new au.com.fenlario.caroma.plumbershandbook.data.helpers.DataUpdater().updateData(99);
        // Every value here still matches the catalogue from before the call.
        assertEquals("Profile Smart Toilet Suite", DataFactory.getProduct(101).getName());
        assertEquals(3, DataFactory.getGroups(2).size());
        assertEquals(3, DataFactory.getComponents(101, 1).size());
        assertEquals(100, DataFactory.getPriceRange("Toilet Suites").getIncrement());
    }

    @Test
    public void updateButtonUpdatesThenHasNothingNewThenWaitsForTheService() throws ReflectiveOperationException {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showTools);
        Button update = (Button) main.findViewById(R.id.updateData);
        // Before any update the label ends with version 0.
        assertTrue(update.getText().toString().endsWith("Data version: 0"));
        update.performClick();
        // The click runs the update in the background, so the test waits for both the stored
        // version and the label to reach 2.
        Host.waitFor("the update", () -> storedVersion() == 2 && update.getText().toString().endsWith("Data version: 2"));
        assertEquals("Profile 5 Toilet Suite", DataFactory.getProduct(104).getName());

        update.performClick();
        // A second click finds nothing newer than version 2 and says so in a toast.
        Host.waitFor("the answer", () -> "No updates available".equals(ShadowToast.getTextOfLatestToast()));

        java.lang.reflect.Field running = DataUpdateService.class.getDeclaredField("isRunning");
        running.setAccessible(true);
        // isRunning is static, so it is forced true here to act as a running service. The finally
        // block resets it, since static state carries over to later tests.
        running.set(null, true);
        try {
            update.performClick();
            // The toast is checked right after the click with no wait, because a running service
            // is answered without background work.
            assertEquals("Update running", ShadowToast.getTextOfLatestToast());
        } finally {
            running.set(null, false);
        }
    }
}
