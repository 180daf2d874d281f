package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

/** WebDataFetcher's null answers, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebDataFetcherTest {

    private static final String ETA = "https://services.example/api/pricelist/get_eta/merchant/M1001/product_code/PSS-WH%7CNONE/qty/2%7C1/website_id/13";

    @Test
    public void unreachableHostAndMissingCredentialsGiveNull() {
        assertNull(WebDataFetcher.getJSONArrayFromWeb("https://nowhere.invalid/x.json", null, null));
        // Without credentials the server refuses with an object, which is not an array.
        assertNull(WebDataFetcher.getJSONArrayFromWeb(ETA, null, null));
    }
}
