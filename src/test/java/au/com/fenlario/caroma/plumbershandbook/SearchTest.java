/*
 * Drives the product search form. Choosing a category shows that category's filters, and the
 * filter, slider and keyword choices decide how many products the result list holds. openSearch
 * builds the activity and stores it in the main field, which category() and search() then use, so
 * every test calls openSearch first. search() presses the search button, checks that
 * ProductListFragment has replaced the form and returns its list. The last test repeats a colour
 * search and a keyword search on the large layout.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.fragments.ProductListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ProductSearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching products with a category, its filters and a keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Null until openSearch sets it; the helpers below use it without checking.
     */
    private SingleFrameActivity main;

    @Before
    public void setUp() {
        Host.resetData();
    }

    private void openSearch() {
        main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showSearch);
        assertTrue(Host.left(main) instanceof ProductSearchFragment);
    }

    /**
     * Host.idle() follows the selection so that the checks made after a category change see that
     * category's filter views.
     */
    private void category(int position) {
        ((Spinner) main.findViewById(R.id.category_selector)).setSelection(position);
        Host.idle();
    }

    private ListView search() {
        Host.click(main, R.id.doSearachButton);
        assertTrue(Host.left(main) instanceof ProductListFragment);
        return (ListView) main.findViewById(R.id.products_list);
    }

    @Test
    public void categoryFiltersAndSlidersFindTheProducts() {
        openSearch();
        Button search = (Button) main.findViewById(R.id.doSearachButton);
        // The button stays disabled with no category and no keyword. Category 1 enables it here,
        // and the keyword alone enables it in a later test.
        assertFalse(search.isEnabled());
        category(1);
        assertTrue(search.isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.product_search_set_outs).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.product_search_colours).getVisibility());
        GridView traps = (GridView) main.findViewById(R.id.trapTypesFilter);
        // Category 1 offers exactly two trap types. The S trap slider at progress 5 with its all
        // box cleared reads 150, and two products match.
        assertEquals(2, traps.getAdapter().getCount());
        // P Trap, then an S trap minimum of 150 mm.
        Host.tapRow(traps, 1);
        SeekBar sTrapMin = (SeekBar) main.findViewById(R.id.s_trap_set_out_min);
        sTrapMin.setProgress(5);
        ((CheckBox) main.findViewById(R.id.s_trap_set_out_min_all)).setChecked(false);
        assertEquals("150", ((TextView) main.findViewById(R.id.s_trap_set_out_min_value)).getText().toString());
        ListView results = search();
        assertEquals(2, results.getAdapter().getCount());
    }

    @Test
    public void priceSliderLeftBehindByACategoryWithoutPrices() {
        openSearch();
        // Category 5 has a price slider. A minimum is set with its all box cleared, then category
        // 0 is chosen. The keyword basin must then find the same 4 products it finds with no price
        // set, so the old bound is not applied.
        category(5);
        ((SeekBar) main.findViewById(R.id.price_min)).setProgress(3);
        ((CheckBox) main.findViewById(R.id.price_min_all)).setChecked(false);
        category(0);
        ((EditText) main.findViewById(R.id.keyword)).setText("basin");
        assertEquals(4, search().getAdapter().getCount());
    }

    @Test
    public void keywordAloneAndNoMatch() {
        openSearch();
        ((EditText) main.findViewById(R.id.keyword)).setText("basin");
        assertTrue(main.findViewById(R.id.doSearachButton).isEnabled());
        assertEquals(4, search().getAdapter().getCount());
        main.getFragmentManager().popBackStackImmediate();
        ((EditText) main.findViewById(R.id.keyword)).setText("nothing like this");
        ListView none = search();
        // A keyword that matches nothing gives an empty adapter, and the empty-result message is
        // shown in the list's place.
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(main.getString(R.string.empty_list_search_result), ((TextView) main.findViewById(R.id.noItemsInList)).getText().toString());
    }

    @Test
    public void resetKeywordResetsTheCompetitionEntry() {
        openSearch();
        // With the bobble-head state at 2, searching for FOC2016RESET must set it back to 0 and
        // show the reset dialog. The -1 default means the assertion also fails if the key is
        // missing.
        main.getSharedPreferences("BOBBLE_HEAD_SETTINGS", 0).edit().putInt("BOBBLE_HEAD_SETTINGS_STATE", 2).commit();
        ((EditText) main.findViewById(R.id.keyword)).setText("FOC2016RESET");
        Host.click(main, R.id.doSearachButton);
        assertEquals(0, main.getSharedPreferences("BOBBLE_HEAD_SETTINGS", 0).getInt("BOBBLE_HEAD_SETTINGS_STATE", -1));
        assertEquals("Face of Caroma entry reset.", Host.dialogMessage());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void searchFromTheLargeHomeScreen() {
        TwoFragmentsActivity large = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        // On the large layout, search opens from the home fragment's menu item rather than a
        // button.
        Host.left(large).onOptionsItemSelected(new RoboMenuItem(R.id.search));
        assertTrue(Host.left(large) instanceof au.com.fenlario.caroma.plumbershandbook.fragments.tablet.ProductSearchFragment);
        ((Spinner) large.findViewById(R.id.category_selector)).setSelection(5);
        Host.idle();
        // Category 5 with colour row 1 chosen from the colours grid matches exactly one product.
        Host.tapRow((GridView) large.findViewById(R.id.coloursGrid), 1);
        Host.click(large, R.id.doSearachButton);
        ListView results = (ListView) large.findViewById(R.id.products_list);
        assertEquals(1, results.getAdapter().getCount());

        // No category, and so no price range, with a price box unchecked: no price bound.
        large.getFragmentManager().popBackStackImmediate();
        ((Spinner) large.findViewById(R.id.category_selector)).setSelection(0);
        Host.idle();
        ((CheckBox) large.findViewById(R.id.price_max_all)).setChecked(false);
        ((EditText) large.findViewById(R.id.keyword)).setText("basin");
        Host.click(large, R.id.doSearachButton);
        assertEquals(4, ((ListView) large.findViewById(R.id.products_list)).getAdapter().getCount());
    }
}
