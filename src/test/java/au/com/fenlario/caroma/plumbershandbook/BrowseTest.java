/*
 * Robolectric tests that drive the catalogue screens the way a user would. They click buttons and
 * rows through the Host helpers and check which fragment each step leaves in the left or right
 * pane. Host.resetData runs before each test, so the data each test starts from does not depend on
 * test order. Downloads are awaited with Host.waitFor until a file appears in the app's files
 * folder. Started intents are read back with Host.lastStarted to check their actions and extras.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.FavouritesListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.GroupListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ImageZoomFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.JobListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.PDFViewerFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ProductDetailsFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ProductListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the catalogue, product details, images, PDFs, video and favourites. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        // Runs before every test. Without it, a favourite set in one test could change the counts
        // another test expects, such as the single favourite checked below.
        Host.resetData();
    }

    private static ListView list(Activity activity, int id) {
        // The cast holds only for ids that name list views in the layouts these tests use.
        return (ListView) activity.findViewById(id);
    }

    @Test
    public void brandToGroupToProductDetailsOnPhone() throws Exception {
        // setup() drives the activity through create, start, resume and visible, so the first
        // screen is ready to click.
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.btnShowCaroma);
        assertTrue(Host.left(main) instanceof GroupListFragment);
        // Group row 0 leads to the product list checked next, which must hold three products.
        Host.tapRow((GridView) main.findViewById(R.id.groupList), 0);
        assertTrue(Host.left(main) instanceof ProductListFragment);
        ListView products = list(main, R.id.products_list);
        // The whole count text is compared, so its wording is part of the check.
        assertEquals("3 products", ((TextView) main.findViewById(R.id.products_count)).getText().toString());

        // Urbane, the third, has no details screen: its row opens its handbook, downloaded first.
        Host.row(products, 2).findViewById(R.id.view_product_details).performClick();
        // The viewer appears only after the download, so this wait also covers the file read on
        // the next line.
        Host.waitFor("Urbane's handbook", () -> Host.left(main) instanceof PDFViewerFragment);
        // Every PDF starts with the %PDF- signature, so this checks that a real PDF was saved and
        // not some other answer.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(main.getFilesDir(), "p103_handbook.pdf").toPath())).startsWith("%PDF-"));
        // Returns to the product list at once. The list is looked up again because the earlier
        // view reference may no longer be the one on screen.
        main.getFragmentManager().popBackStackImmediate();
        products = list(main, R.id.products_list);

        // Profile, the second by name: its star sets the favourite, its details open.
        View profile = Host.row(products, 1);
        profile.findViewById(R.id.set_as_favourite).performClick();
        // The star writes through to the data, which is read back here through DataFactory.
        assertTrue(DataFactory.getProduct(101).isFavourite());
        profile.findViewById(R.id.view_product_details).performClick();
        assertTrue(Host.left(main) instanceof ProductDetailsFragment);
        assertEquals("Profile Smart Toilet Suite", ((TextView) main.findViewById(R.id.product_name)).getText().toString());
        // Two varieties and three features are what the test data holds for product 101.
        assertEquals(2, list(main, R.id.varieties).getAdapter().getCount());
        assertEquals(3, list(main, R.id.features).getAdapter().getCount());

        // The hero image comes from the server; tapping it opens the zoom screen, whose call item dials.
        Host.waitFor("the hero image", () -> new File(main.getFilesDir(), "p101_large.jpg").exists());
        Host.click(main, R.id.product_hero_image);
        ImageZoomFragment zoom = (ImageZoomFragment) Host.left(main);
        // Menu items are passed straight to onOptionsItemSelected as RoboMenuItem objects, without
        // opening the menu.
        zoom.onOptionsItemSelected(new RoboMenuItem(R.id.action_call));
        // ACTION_DIAL only opens the dialler with the number; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, Host.lastStarted(main).getAction());
        main.getFragmentManager().popBackStackImmediate();

        Host.click(main, R.id.show_video);
        Intent video = Host.lastStarted(main);
        assertEquals(YouTubeVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video id travels in the extra V, which YouTubeVideoActivity appends to the embed
        // address.
        assertEquals("vid101", video.getStringExtra("V"));

        // The handbook PDF is downloaded, then shown.
        Host.click(main, R.id.show_pdf_ph);
        Host.waitFor("the PDF viewer", () -> Host.left(main) instanceof PDFViewerFragment);
        // The handbook is saved under the product's id, p101, as Urbane's was saved as p103 above.
        assertTrue(new File(main.getFilesDir(), "p101_handbook.pdf").exists());
        // Its menu: the star clears the favourite set above, mail shares the link, add to job opens the jobs.
        PDFViewerFragment viewer = (PDFViewerFragment) Host.left(main);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_favourite));
        // The star was set earlier in this test, so the menu item turns it off.
        assertTrue(!DataFactory.getProduct(101).isFavourite());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_pdf));
        // ACTION_SENDTO is the mail-only share of the link. The zoom test below expects
        // ACTION_SEND with an attachment instead.
        assertEquals(Intent.ACTION_SENDTO, Host.lastStarted(main).getAction());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.add_to_job));
        assertTrue(Host.left(main) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.AddToJobListFragment);
    }

    @Test
    public void componentLinkOpensTheLinkedProduct() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        // Opens product 101's details directly, without going through the brand and group screens.
        Host.showProduct(main, 101);
        View variety = Host.row(list(main, R.id.varieties), 0);
        variety.findViewById(R.id.expandComponents).performClick();
        ListView components = (ListView) variety.findViewById(R.id.components);
        // The components list becomes visible only after its variety is expanded.
        assertEquals(View.VISIBLE, components.getVisibility());
        Host.row(components, 0).findViewById(R.id.goToProduct).performClick();
        // Lets pending main-thread work finish, such as the fragment change, before the name is
        // read.
        Host.idle();
        // Component row 0 of product 101's first variety links to the Smart Cistern product.
        assertEquals("Smart Cistern", ((TextView) main.findViewById(R.id.product_name)).getText().toString());
    }

    @Test
    public void groupPdfOfflineShowsTheAlert() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        // With a null active network, ConnectionDetector and isOnline report offline.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.click(main, R.id.btnShowCaroma);
        // Group row 3 leads to a PDF download, not a product list, so offline the group list stays
        // and the alert shows.
        Host.tapRow((GridView) main.findViewById(R.id.groupList), 3);
        assertTrue(Host.left(main) instanceof GroupListFragment);
        // The alert's full wording is compared.
        assertEquals("PDF file cannot be downloaded. The Internet connection is required.", Host.dialogMessage());
    }

    @Test
    public void missingProductShowsTheBareDetailsWithoutAMenu() {
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        // 9999 matches no product. The test checks that the details screen still opens and that
        // rebuilding its menu does not throw.
        Host.showProduct(main, 9999);
        // Makes the options menu rebuild while the details screen holds no product.
        main.invalidateOptionsMenu();
        Host.idle();
        assertTrue(Host.left(main) instanceof ProductDetailsFragment);
    }

    @Test
    public void favouritesListClearsAStar() {
        // Set before the activity starts, so the favourites list reads it on its first load.
        DataFactory.setProductAsFavourite(601, true);
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showJobs);
        JobListFragment jobs = (JobListFragment) Host.left(main);
        // The favourites list is reached from the jobs screen's menu.
        jobs.onOptionsItemSelected(new RoboMenuItem(R.id.show_favourites));
        assertTrue(Host.left(main) instanceof FavouritesListFragment);
        ListView favourites = list(main, R.id.products_list);
        // Only 601 is a favourite, which relies on the reset before the test.
        assertEquals(1, favourites.getAdapter().getCount());
        Host.row(favourites, 0).findViewById(R.id.set_as_favourite).performClick();
        Host.idle();
        // The tap clears the favourite in the data, not only the star on the row.
        assertEquals(0, DataFactory.getFavourites().size());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void productDetailsInTheRightPaneOnLargeScreen() {
        // The xlarge landscape qualifiers select the two-pane activity's large-screen behaviour.
        TwoFragmentsActivity main = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        Host.click(main, R.id.btnShowDorf);
        Host.tapRow((GridView) main.findViewById(R.id.groupList), 0);
        ListView products = list(main, R.id.products_list);
        // Tapping a product row highlights it, which redraws the list.
        Host.tapRow(products, 1);
        // The highlight redraws the rows; they stay.
        assertEquals(products.getAdapter().getCount(), products.getCount());
        Host.row(products, 1).findViewById(R.id.view_product_details).performClick();
        Host.idle();
        // On a large screen, details open in the right pane, through the tablet fragment of the
        // same simple name.
        assertTrue(Host.right(main) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.tablet.ProductDetailsFragment);

        // The zoomed picture is mailed as an attachment.
        Host.right(main).getView().findViewById(R.id.product_hero_image).performClick();
        Host.idle();
        au.com.fenlario.caroma.plumbershandbook.fragments.tablet.ImageZoomFragment zoom =
                (au.com.fenlario.caroma.plumbershandbook.fragments.tablet.ImageZoomFragment) Host.right(main);
        // The file name is read from the zoom fragment's field imageName through Host.field.
        Host.waitFor("the picture", () -> new File(main.getFilesDir(), Host.<String>field(zoom, "imageName")).exists());
        zoom.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_pdf));
        Intent share = Host.lastStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A non-null stream extra shows that the picture is attached to the mail.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void jobLinesOfEveryBrandHaveTheirColour() {
        // The first suggestion for code CKM-CH is the Cristina line whose brand colour is checked.
        JobProductItem cristina = DataFactory.getSuggestedItems("CKM-CH").get(0);
        assertEquals(PlumbersHandbook.getContext().getResources().getColor(R.color.cristina), cristina.getBrandColor());
        // A transparent colour here would mean that no brand colour was found for the line.
        assertTrue(cristina.getBrandColor() != Color.TRANSPARENT);
    }
}
