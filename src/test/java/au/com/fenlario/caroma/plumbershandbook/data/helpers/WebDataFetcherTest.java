package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WebDataFetcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebDataFetcherTest {

    private static final String ETA = "https://services.example/api/pricelist/get_eta/merchant/M1001/product_code/PSS-WH%7CNONE/qty/2%7C1/website_id/13";
    private static final String COMPETITION = "https://secure.handbook.example/app/";

    @Test
    public void jsonAnswersVersionAndZip() {
        JSONArray news = WebDataFetcher.getJSONArrayFromWeb("https://data.example/news/1280x1280/news_data_v6.1.json", null, null);
        assertEquals(5, news.length());
        assertEquals(2, WebDataFetcher.getLongFromWeb(PlumbersHandbook.DATA_UPDATE_VERSION_URL));
        byte[] zip = WebDataFetcher.getZipBytesFromWeb(String.format(PlumbersHandbook.DATA_UPDATE_URL, 2));
        assertEquals('P', zip[0]);
        assertEquals('K', zip[1]);
        assertNull(WebDataFetcher.getJSONArrayFromWeb("https://nowhere.invalid/x.json", null, null));
    }

    @Test
    public void basicCredentialsAreSentFirstTime() throws Exception {
        JSONArray eta = WebDataFetcher.getJSONArrayFromWeb(ETA, "YOUR_ETA_USERNAME", "YOUR_ETA_PASSWORD");
        JSONObject header = eta.getJSONObject(0);
        assertEquals("M1001", header.getString("merchant"));
        assertEquals(1, header.getJSONArray("part").length());
        assertEquals("PSS-WH", header.getJSONArray("part").getJSONObject(0).getString("ITNO"));
        // Without credentials the server refuses with an object, which is not an array.
        assertNull(WebDataFetcher.getJSONArrayFromWeb(ETA, null, null));
        assertNull(WebDataFetcher.getJSONArrayFromWeb(ETA, "YOUR_ETA_USERNAME", "wrong"));
    }

    @Test
    public void formAndMultipartPosts() throws IOException {
        ArrayList<NameValuePair> push = new ArrayList<NameValuePair>();
        push.add(new BasicNameValuePair("T", "token"));
        assertEquals("{\"ErrorMessage\": \"\"}", new String(WebDataFetcher.getByteArrayFromWebPost("https://push-registry.example/registration/push.ashx", push), "UTF-8"));

        ArrayList<NameValuePair> entrant = new ArrayList<NameValuePair>();
        entrant.add(new BasicNameValuePair("FIRST_NAME", "Sam"));
        entrant.add(new BasicNameValuePair("LAST_NAME", "Pipe"));
        entrant.add(new BasicNameValuePair("EMAIL", UUID.randomUUID() + "@mail.example"));
        JSONObject missing = WebDataFetcher.getJSONObjectFromWebPost(COMPETITION + "BobbleHeadRegister.ashx", entrant);
        assertEquals("Missing MOBILE", missing.optString("ErrorMessage"));
        entrant.add(new BasicNameValuePair("MOBILE", "0400000000"));
        String uid = WebDataFetcher.getJSONObjectFromWebPost(COMPETITION + "BobbleHeadRegister.ashx", entrant).optString("EmailUID");
        assertTrue(uid.length() > 0);

        File photo = File.createTempFile("van", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        ArrayList<NameValuePair> upload = new ArrayList<NameValuePair>();
        upload.add(new BasicNameValuePair("EMAIL_UID", uid));
        upload.add(new BasicNameValuePair("IMAGE_TYPE", "VAN"));
        JSONObject uploaded = WebDataFetcher.getJSONObjectFromWebPost(COMPETITION + "BobbleHeadImageUpload.ashx", upload, photo);
        assertEquals(uid, uploaded.optString("EmailUID"));
        assertEquals("", uploaded.optString("ErrorMessage"));
        upload.set(0, new BasicNameValuePair("EMAIL_UID", "nobody"));
        assertEquals("Unknown entrant", WebDataFetcher.getJSONObjectFromWebPost(COMPETITION + "BobbleHeadImageUpload.ashx", upload, photo).optString("ErrorMessage"));
    }
}
