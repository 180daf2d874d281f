/*
 * Tests the tools under Robolectric: the unit converter's keypad, swap and number format, the scan
 * round trip into product details, the assistance rows that dial or email, and the tutorial. It
 * also checks where the two-pane layout places these screens. Most tests begin with openTools,
 * which sets the shared activity field that result, typed and scan read, so it has to run first.
 * Before another tool button is clicked, a back-stack pop returns to the tools screen.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.fragments.ProductDetailsFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.TechAssistanceFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ToolsFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.TutorialFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.UOMConverterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools: unit converter, scan, technical assistance and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private SingleFrameActivity main;

    @Before
    public void setUp() {
        Host.resetData();
    }

    private void openTools() {
        main = Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
        Host.click(main, R.id.showTools);
        assertTrue(Host.left(main) instanceof ToolsFragment);
    }

    private String result() {
        return ((TextView) main.findViewById(R.id.textConvertToValue)).getText().toString();
    }

    private String typed() {
        return ((TextView) main.findViewById(R.id.textConvertFromValue)).getText().toString();
    }

    @Test
    public void unitConverterKeypadSwapAndSigns() {
        openTools();
        Host.click(main, R.id.showUOM);
        assertTrue(Host.left(main) instanceof UOMConverterFragment);
        // Length, inches to millimetres: 1.5 in.
        ((Spinner) main.findViewById(R.id.spinnerConvertFromUnit)).setSelection(4);
        Host.idle();
        Host.click(main, R.id.button1);
        // The second dot is ignored, so the typed value stays 1.5 instead of gaining a second
        // decimal point.
        Host.click(main, R.id.buttonDot);
        Host.click(main, R.id.buttonDot);
        Host.click(main, R.id.button5);
        assertEquals("1.5", typed());
        // 1.5 in × 25.4 mm per inch = 38.1 mm.
        assertEquals("38.1", result());
        Host.click(main, R.id.buttonSwap);
        Host.idle();
        // Swapping exchanges the units but keeps the typed 1.5, now in millimetres: 1.5 / 25.4 =
        // 0.0590551..., shown to five decimals as 0.05906.
        assertEquals("0.05906", result());
        Host.click(main, R.id.buttonDelete);
        // Delete removes only the last character, so 1.5 becomes 1. and the dot stays.
        assertEquals("1.", typed());
        Host.click(main, R.id.buttonClear);
        // Clear resets the input to 0, which is the value the temperature check below converts.
        assertEquals("0", typed());

        // Temperature: 0 °F is a negative Celsius value, shown plainly.
        ((Spinner) main.findViewById(R.id.convertionType)).setSelection(4);
        Host.idle();
        ((Spinner) main.findViewById(R.id.spinnerConvertFromUnit)).setSelection(1);
        Host.idle();
        // The to-unit stays as the screen sets it, and this value shows it is Celsius: (0 − 32) ×
        // 5 / 9 = −17.777..., rounded to five decimals.
        assertEquals("-17.77778", result());
    }

    /**
     * Plays a whole scan round trip. It registers an activity for the scan action so the button
     * can start it, and checks that the scan was started for a result. It then answers with the
     * code and an EAN_13 format, or with a cancel and no data when contents is null.
     */
    private void scan(String contents) {
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        Host.click(main, R.id.showBarcode);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        Intent answer = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        shadowOf(main).receiveResult(request.intent, contents == null ? android.app.Activity.RESULT_CANCELED : android.app.Activity.RESULT_OK, answer);
        // Lets the result handling finish before the caller checks the screen.
        Host.idle();
    }

    @Test
    public void scanFindsProductsByBarcodeOrQrCode() {
        openTools();
        scan("9300000000011");
        assertTrue(Host.left(main) instanceof ProductDetailsFragment);
        assertEquals("Profile Smart Toilet Suite", ((TextView) main.findViewById(R.id.product_name)).getText().toString());
        // Returns to the tools screen, because the next scan clicks its barcode button.
        main.getFragmentManager().popBackStackImmediate();
        scan("http://qr.handbook.example/p/101");
        assertTrue(Host.left(main) instanceof ProductDetailsFragment);
        main.getFragmentManager().popBackStackImmediate();
        // A code with no product leaves the tools screen in place.
        scan("0000000000000");
        assertTrue(Host.left(main) instanceof ToolsFragment);
        scan(null);
        assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void technicalAssistanceRowsAndTutorial() {
        openTools();
        Host.click(main, R.id.showTechAssistance);
        assertTrue(Host.left(main) instanceof TechAssistanceFragment);
        ListView rows = (ListView) main.findViewById(R.id.assist_list);
        Host.tapRow(rows, 1);
        // Row 1 starts a dial intent and row 2 an email intent; each check reads the last activity
        // started.
        assertEquals("tel:131113", Host.lastStarted(main).getDataString());
        Host.tapRow(rows, 2);
        assertEquals("mailto:tech.assist@handbook.example", Host.lastStarted(main).getDataString());
        main.getFragmentManager().popBackStackImmediate();
        Host.click(main, R.id.showTutorial);
        assertTrue(Host.left(main) instanceof TutorialFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenOpensAssistanceAndTutorialOnTheRight() {
        // On a large landscape screen the tools stay on the left and each tool opens in the right
        // pane, where the tutorial replaces the assistance screen.
        TwoFragmentsActivity large = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().get();
        Host.click(large, R.id.btnShowTools);
        Host.click(large, R.id.showTechAssistance);
        assertTrue(Host.right(large) instanceof TechAssistanceFragment);
        Host.click(large, R.id.showTutorial);
        assertTrue(Host.right(large) instanceof TutorialFragment);
    }
}
