package au.com.fenlario.caroma.plumbershandbook.data;

import au.com.fenlario.caroma.plumbershandbook.Host;
import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.SuburbsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.util.SearchFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, through the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Before
    public void setUp() {
        Host.resetData();
    }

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
    public void catalogueByBrandGroupProductAndItem() {
        List<ProductGroup> caroma = DataFactory.getGroups(1);
        assertEquals("Toilet Suites", caroma.get(0).getName());
        assertEquals("cistern_guide", DataFactory.getGroup(4).getPDF());
        assertEquals("", caroma.get(0).getPDF());
        assertEquals(1, DataFactory.getGroups(8).size());
        assertEquals(3, DataFactory.getProducts(1).size());
        // "Required" rows are not varieties or components.
        assertEquals(2, DataFactory.getItems(101).size());
        List<Component> components = DataFactory.getComponents(101, 1);
        assertEquals(3, components.size());
        assertEquals(401, components.get(0).getProductLinkRef());
        assertNull(DataFactory.getProduct(9999));
        assertEquals(101, DataFactory.getProductIDForBarcode("9300000000028"));
        assertEquals(101, DataFactory.getProductIDForQR("http://qr.handbook.example/p/101"));
        assertEquals(-1, DataFactory.getProductIDForBarcode("0000"));
    }

    @Test
    public void searchByKeywordAndCode() {
        SearchFilter byName = filter("Any");
        byName.setKeyword("suite");
        assertEquals(3, DataFactory.getProducts(byName).size());
        SearchFilter byCode = filter("Any");
        byCode.setKeyword("psp-wh");
        assertEquals(names(DataFactory.getProducts(byCode)).toString(), 1, DataFactory.getProducts(byCode).size());
        SearchFilter partialCode = filter("Any");
        partialCode.setKeyword("PSP");
        assertEquals(0, DataFactory.getProducts(partialCode).size());
    }

    @Test
    public void setOutBoundAloneKeepsTheRangesThatReachIt() {
        // S trap ranges: Profile 140-170, Luna 160-230, Urbane 100-100.
        SearchFilter min = filter("Toilet Suites");
        min.setSTrapMin(150);
        assertEquals("[Luna Wall Faced Suite, Profile Smart Toilet Suite]", names(DataFactory.getProducts(min)).toString());
        SearchFilter max = filter("Toilet Suites");
        max.setSTrapMax(150);
        assertEquals("[Profile Smart Toilet Suite, Urbane Back To Wall Suite]", names(DataFactory.getProducts(max)).toString());
        SearchFilter both = filter("Toilet Suites");
        both.setSTrapMin(165);
        both.setSTrapMax(200);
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
        assertEquals(0, DataFactory.getProducts(boxedAndBypass).size());
        SearchFilter price = filter("Baths");
        price.setPriceMax(1000);
        assertEquals("[Marion Inset Bath]", names(DataFactory.getProducts(price)).toString());
        SearchFilter bath = filter("Baths");
        bath.setBathSize(1600);
        bath.getColour().add("White");
        assertEquals("[Newcastle Freestanding Bath]", names(DataFactory.getProducts(bath)).toString());
        SearchFilter taps = filter("Mixer Taps");
        taps.getLocationInHouse().add("Kitchen");
        assertEquals("[Enix Sink Mixer, Kitchen Mixer]", names(DataFactory.getProducts(taps)).toString());
        assertEquals(3, DataFactory.getSearchFilterItems("Toilet Suites", "ProductType").size());
        assertEquals(100, DataFactory.getPriceRange("Toilet Suites").getIncrement());
    }

    @Test
    public void jobTotalsFavouritesAndRecentItems() throws InterruptedException {
        DataFactory.createJob("Kitchen refit", "St Ives NSW 2075");
        Job job = DataFactory.getJobs().get(DataFactory.getJobs().size() - 1);
        DataFactory.addProductToJob(job.getID(), 101, 1, 2);
        DataFactory.addProductToJob(job.getID(), 101, 1, 1);
        DataFactory.addProductToJob(job.getID(), 601, 14, 1);
        job = DataFactory.getJob(job.getID());
        assertEquals(4, job.getTotalQty());
        assertEquals(3 * 650 + 250, job.getTotalPrice(), 0.001);
        DataFactory.setJobProductQty(job.getID(), 601, 14, 3);
        DataFactory.deleteJobProduct(job.getID(), 101, 1);
        assertEquals(750, DataFactory.getJob(job.getID()).getTotalPrice(), 0.001);

        DataFactory.setProductAsFavourite(601, true);
        assertTrue(DataFactory.getProduct(601).isFavourite());
        assertTrue(DataFactory.getFavourites().size() >= 1);
        DataFactory.setProductAsFavourite(601, false);
        assertTrue(!DataFactory.getProduct(601).isFavourite());

        for (String code : new String[] {"DVBM-CH", "DVBM-BK", "DESM-CH", "DJBT-CH", "DRS-CH"}) {
            ProductItem item = DataFactory.getItem(code);
            DataFactory.setItemAsRecent(item.getID(), item.getParentID());
            Thread.sleep(2);
        }
        List<JobProductItem> recent = DataFactory.getRecentItems();
        assertEquals(4, recent.size());
        assertEquals("DRS-CH", recent.get(0).getCode());
        assertEquals(2, DataFactory.getSuggestedItems("dvbm").size());
        assertEquals(0, DataFactory.getSuggestedItems("").size());
    }

    @Test
    public void suburbsAndNews() {
        SuburbsDataHelper suburbs = new SuburbsDataHelper(PlumbersHandbook.getContext());
        assertEquals(2, suburbs.getSuburbSuggestions("St I").size());
        assertEquals("Darwin NT 0800", suburbs.getSuburbSuggestions("080").get(0).toString());
        suburbs.setAsRecent(4);
        assertEquals("Darwin", suburbs.getRecentSuburbs().get(0).getName());
        // The expired item is left out.
        assertEquals(3, new NewsDataHelper(PlumbersHandbook.getContext()).getNews().size());
    }
}
