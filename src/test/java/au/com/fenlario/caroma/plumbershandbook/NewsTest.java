/*
 * Checks the news list after start: how many items the home gallery shows, and which screen each
 * kind of item opens on phone and large layouts. The tests tap gallery or list rows by position
 * and check which fragment the left or right pane then holds. Those positions follow the order
 * given in the gallery test's comment. Another test runs an update that gets no server answer and
 * checks that the stored items are kept.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsUpdater;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead3Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.DeliveryEstimatorFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.NewsFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.NewsDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The news: fetched at start, in the home gallery and the news list, each item's action. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        Host.resetData();
    }

    @Test
    public void galleryAfterStartOpensEachKindOfItem() {
        SingleFrameActivity main = Host.start(SingleFrameActivity.class);
        Gallery gallery = (Gallery) main.findViewById(R.id.news_gallery);
        // The server's items less the expired one: the web pages first, then @ETA and @FOC.
        assertEquals("1 of 4", ((TextView) main.findViewById(R.id.news_gallery_text)).getText().toString());
        // Row 0 is built before the wait, which then polls for its image file new_range.png under
        // getFilesDir.
        Host.row(gallery, 0);
        Host.waitFor("the news image", () -> new File(main.getFilesDir(), "new_range.png").exists());

        Host.tapRow(gallery, 0);
        assertTrue(Host.left(main) instanceof NewsDetailsFragment);
        // After the details screen is popped, the gallery is found again rather than reused. In
        // the stated order, position 2 is the @ETA item, which opens the delivery estimator.
        main.getFragmentManager().popBackStackImmediate();
        Host.tapRow((Gallery) main.findViewById(R.id.news_gallery), 2);
        assertTrue(Host.left(main) instanceof DeliveryEstimatorFragment);

        // With the bobble-head state set to 2, the @FOC item at row 3 of the news list opens
        // BobbleHead3Fragment.
        main.getSharedPreferences("BOBBLE_HEAD_SETTINGS", 0).edit().putInt("BOBBLE_HEAD_SETTINGS_STATE", 2).commit();
        Host.click(main, R.id.showTools);
        Host.click(main, R.id.showNews);
        assertTrue(Host.left(main) instanceof NewsFragment);
        Host.tapRow((ListView) main.findViewById(R.id.news_list), 3);
        assertTrue(Host.left(main) instanceof BobbleHead3Fragment);
    }

    @Test
    public void failedDownloadKeepsTheStoredNews() {
        NewsDataHelper news = new NewsDataHelper(PlumbersHandbook.getContext());
        int stored = news.getNews().size();
        // Host.unanswered runs the update while the server gives no reply. The stored count must
        // be above zero, or equal counts would prove nothing.
        Host.unanswered(() -> new NewsUpdater().updateData());
        assertTrue(stored > 0);
        assertEquals(stored, news.getNews().size());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenOpensArticlesInTheRightPane() {
        TwoFragmentsActivity main = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        // The bundled news opens its first article by itself.
        assertTrue(Host.right(main) instanceof NewsDetailsFragment);
        Host.click(main, R.id.btnShowTools);
        Host.click(main, R.id.showNews);
        // On the large layout, list row 1 opens the tablet delivery estimator in the left pane,
        // not the phone version.
        Host.tapRow((ListView) main.findViewById(R.id.news_list), 1);
        assertTrue(Host.left(main) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.tablet.DeliveryEstimatorFragment);
    }
}
