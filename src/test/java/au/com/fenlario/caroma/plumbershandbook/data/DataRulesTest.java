/*
 * Checks the data layer's query rules against the bundled data. It covers group guides and
 * components, range and list filters on product searches, and price ranges. It also covers parsing
 * of an ETA answer and the lists of recent items and recent suburbs. Data is reset before each
 * test, so the recent lists start from the bundled state. Product results are compared as name
 * lists, and every expected list here is in name order.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import au.com.fenlario.caroma.plumbershandbook.Host;
import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.SuburbsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.util.SearchFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules that the jobs rest on, through the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Before
    public void setUp() {
        Host.resetData();
    }

    /**
     * Turns products into names so that a whole result, order included, can be compared as one
     * string.
     */
    private static List<String> names(List<Product> products) {
        List<String> names = new ArrayList<String>();
        for (Product p : products) {
            names.add(p.getName());
        }
        return names;
    }

    private static SearchFilter filter(String category) {
        SearchFilter filter = new SearchFilter();
        filter.setCategory(category);
        return filter;
    }

    @Test
    public void groupPdfsComponentsAndAMissingProduct() {
        assertEquals("cistern_guide", DataFactory.getGroup(4).getPDF());
        assertEquals("", DataFactory.getGroups(1).get(0).getPDF());
        // "Required" rows are not components.
        assertEquals(3, DataFactory.getComponents(101, 1).size());
        // An unknown id gives null rather than throwing.
        assertNull(DataFactory.getProduct(9999));
    }

    @Test
    public void setOutBoundAloneKeepsTheRangesThatReachIt() {
        // S trap ranges: Profile 140-170, Luna 160-230, Urbane 100-100.
        SearchFilter max = filter("Toilet Suites");
        max.setSTrapMax(150);
        // A maximum alone keeps a range whose lower end is at or below it: Profile 140 ≤ 150 and
        // Urbane 100 ≤ 150 pass, while Luna 160 does not.
        assertEquals("[Profile Smart Toilet Suite, Urbane Back To Wall Suite]", names(DataFactory.getProducts(max)).toString());
        SearchFilter both = filter("Toilet Suites");
        both.setSTrapMin(165);
        both.setSTrapMax(200);
        // With both bounds, a range passes if it overlaps 165-200: Profile reaches 170 and Luna
        // spans it, while Urbane's 100 falls short.
        assertEquals("[Luna Wall Faced Suite, Profile Smart Toilet Suite]", names(DataFactory.getProducts(both)).toString());
        // P trap: Luna has 0 to 0, which a minimum of 130 does not reach.
        SearchFilter p = filter("Toilet Suites");
        p.setPTrapMin(130);
        assertEquals("[Profile Smart Toilet Suite, Urbane Back To Wall Suite]", names(DataFactory.getProducts(p)).toString());
    }

    @Test
    public void listFiltersAndPrices() {
        SearchFilter trap = filter("Toilet Suites");
        trap.getTrapType().add("P Trap");
        // Universal traps count as P and S traps.
        assertEquals("[Luna Wall Faced Suite, Profile Smart Toilet Suite]", names(DataFactory.getProducts(trap)).toString());
        SearchFilter notBoxed = filter("Thermostatic Mixing Valve");
        notBoxed.getBoxed().add("No");
        assertEquals(1, DataFactory.getProducts(notBoxed).size());
        SearchFilter boxedAndBypass = filter("Thermostatic Mixing Valve");
        boxedAndBypass.getBoxed().add("Yes");
        boxedAndBypass.getBypass().add("No");
        // Two list filters on one search must both hold, and together these match no valve.
        assertEquals(0, DataFactory.getProducts(boxedAndBypass).size());
        SearchFilter price = filter("Baths");
        price.setPriceMax(1000);
        assertEquals("[Marion Inset Bath]", names(DataFactory.getProducts(price)).toString());
        SearchFilter bath = filter("Baths");
        bath.setBathSize(1600);
        bath.getColour().add("White");
        // Bath size and colour apply together, which leaves one bath.
        assertEquals("[Newcastle Freestanding Bath]", names(DataFactory.getProducts(bath)).toString());
        SearchFilter taps = filter("Mixer Taps");
        taps.getLocationInHouse().add("Kitchen");
        assertEquals("[Enix Sink Mixer, Kitchen Mixer]", names(DataFactory.getProducts(taps)).toString());
        // Toilet suites offer three product type choices, and their price range moves in steps of
        // 100.
        assertEquals(3, DataFactory.getSearchFilterItems("Toilet Suites", "ProductType").size());
        assertEquals(100, DataFactory.getPriceRange("Toilet Suites").getIncrement());
    }

    @Test
    public void etaPartsOutsideTheRequestAreSkipped() throws org.json.JSONException {
        // The header is told which code was asked for. A part with any other code is dropped, and
        // the kept part's CODZ value parses to a date.
        ETAItemHeader header = new ETAItemHeader(new org.json.JSONObject(
                "{\"part\": [{\"ITNO\": \"NOT-ASKED\", \"CODZ\": \"20270105\"}, {\"ITNO\": \"PSS-WH\", \"CODZ\": \"20270105\"}]}"), "PSS-WH");
        assertEquals(1, header.getParts().size());
        assertEquals("PSS-WH", header.getParts().get(0).getCode());
        assertNotNull(header.getParts().get(0).getDate());
    }

    @Test
    public void recentItemsAndSuburbs() throws InterruptedException {
        for (String code : new String[] {"DVBM-CH", "DVBM-BK", "DESM-CH", "DJBT-CH", "DRS-CH"}) {
            ProductItem item = DataFactory.getItem(code);
            DataFactory.setItemAsRecent(item.getID(), item.getParentID());
            // The pause keeps each mark later than the one before, so the newest-first order is
            // settled.
            Thread.sleep(2);
        }
        List<JobProductItem> recent = DataFactory.getRecentItems();
        // Five marks yield four items, newest first, so the last code marked comes first.
        assertEquals(4, recent.size());
        assertEquals("DRS-CH", recent.get(0).getCode());
        // An empty query suggests nothing.
        assertEquals(0, DataFactory.getSuggestedItems("").size());

        SuburbsDataHelper suburbs = new SuburbsDataHelper(PlumbersHandbook.getContext());
        suburbs.setAsRecent(4);
        // Marking suburb 4 puts it at the head of the recent suburbs.
        assertEquals("Darwin", suburbs.getRecentSuburbs().get(0).getName());
    }
}
