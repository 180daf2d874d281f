/*
 * Drives the job screens through Robolectric and checks the results in the DataFactory store, not
 * only on screen. Each test resets data, builds an activity and moves through it with Host helpers
 * that click views and tap list rows. It then reads jobs back by title or ID to check quantities
 * and totals. The first test follows one job from creation, through adding a catalogue product and
 * changing its quantity, to mailing the job page. The second deletes a job product and then a job
 * by long press, and the third uses the two-pane activity under an extra-large landscape
 * configuration.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.AddToJobListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.CreateOrEditJobFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.JobListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.JobProductListActionFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.JobProductListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: creating and editing them, adding products, quantities and totals. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Runs before every test; several steps below take the last row of the jobs list to be the job
     * just made, which relies on the reset leaving no jobs behind from earlier tests.
     */
    @Before
    public void setUp() {
        Host.resetData();
    }

    /**
     * Scans every stored job and returns the first whose title matches exactly, or null when none
     * does. The delete test relies on that null to show the job is gone. Nothing here checks that
     * titles are unique, so each test uses a title of its own.
     */
    private static Job job(String title) {
        for (Job job : DataFactory.getJobs()) {
            if (job.getTitle().equals(title)) {
                return job;
            }
        }
        return null;
    }

    @Test
    public void createAJobAddAProductTwiceAndChangeItsQuantity() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be found
        // straight away.
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showJobs);
        // After showing jobs, the create_job item goes to whatever fragment is in the left pane,
        // and that fragment replaces itself with the form that the next line casts.
        Host.left(main).onOptionsItemSelected(new RoboMenuItem(R.id.create_job));
        CreateOrEditJobFragment create = (CreateOrEditJobFragment) Host.left(main);
        // The count taken before accepting is compared afterwards: accepting with no name typed
        // must not add a job.
        int jobs = DataFactory.getJobs().size();
        create.onOptionsItemSelected(new RoboMenuItem(R.id.accept_job));
        assertEquals(jobs, DataFactory.getJobs().size());
        ((TextView) main.findViewById(R.id.job_name)).setText("Bathroom at Ives");
        Host.click(main, R.id.job_suburb);
        // Picking a match for the prefix "St I" fills the field with suburb, state and postcode,
        // and the accepted job stores that same string.
        Host.pickSuburb(main, "St I");
        assertEquals("St Ives NSW 2075", ((TextView) main.findViewById(R.id.job_suburb)).getText().toString());
        create.onOptionsItemSelected(new RoboMenuItem(R.id.accept_job));
        Job job = job("Bathroom at Ives");
        assertEquals("St Ives NSW 2075", job.getSuburb());

        // From a product row: the second variety, twice 2.
        Host.click(main, R.id.showHome);
        Host.click(main, R.id.btnShowCaroma);
        Host.tapRow((GridView) main.findViewById(R.id.groupList), 0);
        // The add_to_job button on product row 1 opens the add-to-job screen rather than adding
        // the product at once; the next line checks which fragment is shown.
        Host.row((ListView) main.findViewById(R.id.products_list), 1).findViewById(R.id.add_to_job).performClick();
        assertTrue(Host.left(main) instanceof AddToJobListFragment);
        Host.tapRow((ListView) main.findViewById(R.id.variants_list), 1);
        ((EditText) main.findViewById(R.id.product_qty)).setText("2");
        ListView jobList = (ListView) main.findViewById(R.id.jobs_list);
        // The new job is assumed to be the last row. Tapping it twice with quantity 2 adds the
        // chosen variety twice, so 2 + 2 = 4 units, and at 680 each the total is 4 × 680 = 2720.
        // The list is looked up again for the second tap.
        int position = jobList.getAdapter().getCount() - 1;
        Host.tapRow(jobList, position);
        Host.tapRow((ListView) main.findViewById(R.id.jobs_list), position);
        // Reloaded by ID so the totals checked are the stored ones, not those of the object read
        // earlier.
        job = DataFactory.getJob(job.getID());
        assertEquals(4, job.getTotalQty());
        assertEquals(4 * 680, job.getTotalPrice(), 0.01);

        // The job's products: Enter takes a new quantity.
        Host.click(main, R.id.showJobs);
        ListView list = (ListView) main.findViewById(R.id.jobs_list);
        Host.tapRow(list, list.getAdapter().getCount() - 1);
        JobProductListFragment products = (JobProductListFragment) Host.left(main);
        // Row 0 holds all the units: after its quantity is replaced by 5 the job total is exactly
        // 5 × 680, so both additions went into one row.
        View line = Host.row((ListView) main.findViewById(R.id.products_list), 0);
        EditText quantity = (EditText) line.findViewById(R.id.new_quantity);
        quantity.setText("5");
        // Only a key-down for Enter is sent, and the total is read after Host.idle(). 5 × 680 =
        // 3400, which the price label shows with two decimals as 3400.00.
        quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.idle();
        assertEquals(5 * 680, DataFactory.getJob(job.getID()).getTotalPrice(), 0.01);
        assertTrue(((TextView) main.findViewById(R.id.job_price)).getText().toString().contains("3400.00"));

        // "Show more" opens the action screen, whose mail button writes the job page.
        products.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_more));
        assertTrue(Host.left(main) instanceof JobProductListActionFragment);
        // External storage is set to mounted before mailing because the job page is read back
        // below from getExternalFilesDir.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Host.click(main, R.id.btnSendEmail);
        Intent mail = Host.lastStarted(main);
        // Sent, not sent-to, so that mail apps take the page as an attachment.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The selector carries the mailto: scheme while the intent itself keeps the send action,
        // with the page attached as EXTRA_STREAM.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // The page is read as UTF-8. With (?s) the pattern spans lines, and it requires an img tag
        // whose src is an http URL ending in .jpg, directly followed by the close of a table cell.
        String page = new String(java.nio.file.Files.readAllBytes(new java.io.File(main.getExternalFilesDir(null), "job_share.html").toPath()), "UTF-8");
        assertTrue(page, page.matches("(?s).*<img [^>]*src=\"http://[^\"]+\\.jpg\"></td>.*"));
    }

    @Test
    public void longPressDeletesAJobProductAndAJob() {
        // The job and its products are put straight into the store before the activity starts.
        // Each product has quantity 1; once row 0 is deleted, the one left gives the total of 250
        // on its own.
        DataFactory.createJob("Laundry", "Darwin NT 0800");
        Job job = job("Laundry");
        DataFactory.addProductToJob(job.getID(), 601, 14, 1);
        DataFactory.addProductToJob(job.getID(), 602, 16, 1);
        SingleFrameActivity main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showJobs);
        ListView list = (ListView) main.findViewById(R.id.jobs_list);
        Host.tapRow(list, list.getAdapter().getCount() - 1);
        JobProductListFragment products = (JobProductListFragment) Host.left(main);
        Host.row((ListView) main.findViewById(R.id.products_list), 0).findViewById(R.id.main).performLongClick();
        // The action mode started by the long press is fetched from the fragment's actionMode
        // field through Host.field. Its delete item is then run and the confirm dialog accepted.
        ActionMode mode = Host.field(products, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete_job, 0);
        Host.tap(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DataFactory.getJobProducts(job.getID()).size());
        assertEquals(250, DataFactory.getJob(job.getID()).getTotalPrice(), 0.01);

        // Popping the back stack returns to the job list. Here the long-press listener is called
        // directly with the last row's view and position instead of through a touch.
        main.getFragmentManager().popBackStackImmediate();
        JobListFragment jobs = (JobListFragment) Host.left(main);
        list = (ListView) main.findViewById(R.id.jobs_list);
        int position = list.getAdapter().getCount() - 1;
        list.getOnItemLongClickListener().onItemLongClick(list, Host.row(list, position), position, 0);
        ActionMode jobMode = Host.field(jobs, "actionMode");
        jobMode.getMenu().performIdentifierAction(R.id.delete_job, 0);
        Host.tap(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, job("Laundry"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenFavouriteFromAJobUsesTheProduct() {
        // Runs on the two-pane activity: the favourite button on a job product row must mark the
        // catalogue product itself, checked through its ID 601.
        DataFactory.createJob("Ensuite", "Sydney NSW 2000");
        Job job = job("Ensuite");
        DataFactory.addProductToJob(job.getID(), 601, 15, 1);
        TwoFragmentsActivity main = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        Host.click(main, R.id.btnShowJobs);
        ListView list = (ListView) main.findViewById(R.id.jobs_list);
        Host.tapRow(list, list.getAdapter().getCount() - 1);
        View line = Host.row((ListView) main.findViewById(R.id.products_list), 0);
        line.findViewById(R.id.set_as_favourite).performClick();
        assertTrue(DataFactory.getProduct(601).isFavourite());
    }
}
