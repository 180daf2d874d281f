/*
 * Covers start-up: the first start on phone and on a large screen, the disclaimer that returns
 * until accepted, a later start with no network, and the three buttons of the registration prompt.
 * Start-up state lives in the APPLICATION_SETTINGS preferences opened in setUp. Tests change keys
 * such as FIRST_RUN and NEXT_REG_REQUEST before building an activity, then read them back after
 * tapping dialog buttons.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.RadioButton;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.fragments.HomeFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.RegisterFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.NewsDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The APPLICATION_SETTINGS preferences, reopened after each reset, that hold the start-up
     * flags and the time of the next registration prompt.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        Host.resetData();
        settings = PlumbersHandbook.getContext().getSharedPreferences("APPLICATION_SETTINGS", 0);
    }

    @Test
    public void firstStartOnPhone() {
        SingleFrameActivity main = Host.start(SingleFrameActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_left_or_single) instanceof HomeFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.showHome)).isChecked());
        // The catalogue was loaded, the server's news replaced the bundled one (one item expired),
        // the data update service was started and the push registration stored its token.
        assertEquals(3, DataFactory.getGroups(2).size());
        assertEquals(4, new NewsDataHelper(main).getNews().size());
        assertEquals(DataUpdateService.class.getName(), Host.startedService().getComponent().getClassName());
        Host.waitFor("the push registration", () -> PlumbersHandbook.getRegistrationId().length() > 0);
        // The registration prompt waits for a later start.
        assertNull(Host.dialog());
        // The value is compared with System.currentTimeMillis(), so it is a time in milliseconds.
        assertTrue(settings.getLong("NEXT_REG_REQUEST", 0) > System.currentTimeMillis());
    }

    @Test
    public void disclaimerComesBackUntilAccepted() {
        // Turned before Accept: the recreated launcher asks again.
        Robolectric.buildActivity(LauncherActivity.class).setup().recreate();
        assertEquals(PlumbersHandbook.getContext().getString(R.string.disclaimer_text), Host.dialogMessage());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void firstStartOnLargeScreen() {
        TwoFragmentsActivity main = Host.start(TwoFragmentsActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_left_or_single)
                instanceof au.com.fenlario.caroma.plumbershandbook.fragments.tablet.HomeFragment);
        // The placeholder fills the right pane until the first news article, a web page, replaces it.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_right) instanceof NewsDetailsFragment);
    }

    @Test
    public void laterStartGoesStraightOnAndOfflineStartStillOpens() {
        // FIRST_RUN false skips the disclaimer, and with no active network the device looks
        // offline.
        settings.edit().putBoolean("FIRST_RUN", false).commit();
        ConnectivityManager connectivity = (ConnectivityManager) PlumbersHandbook.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(Host.dialog());
        // Waits until the launcher is finishing, then follows it to SingleFrameActivity.
        Host.waitFor("the main screen", launcher::isFinishing);
        Host.follow(launcher, SingleFrameActivity.class);
        // Offline, no data update is started.
        assertNull(Host.startedService());
    }

    /**
     * NEXT_REG_REQUEST at 1 ms is long past, so the next SingleFrameActivity shows the
     * registration prompt.
     */
    private SingleFrameActivity prompt() {
        settings.edit().putLong("NEXT_REG_REQUEST", 1).commit();
        return Robolectric.buildActivity(SingleFrameActivity.class).setup().get();
    }

    @Test
    public void registrationPromptButtons() {
        prompt();
        Host.tap(DialogInterface.BUTTON_NEUTRAL);
        // Neutral puts the prompt off by a day. The new time minus now must be over 23 h
        // (82,800,000 ms) and at most 24 h (86,400,000 ms), allowing for time passing between the
        // tap and the read.
        long later = settings.getLong("NEXT_REG_REQUEST", 0) - System.currentTimeMillis();
        assertTrue(later > 23 * 3600 * 1000L && later <= 24 * 3600 * 1000L);

        prompt();
        Host.tap(DialogInterface.BUTTON_NEGATIVE);
        // Negative stores 0, and a fresh activity then shows no prompt. A past time such as 1
        // prompts, but 0 does not, so 0 stops the prompt.
        assertEquals(0, settings.getLong("NEXT_REG_REQUEST", -1));
        Robolectric.buildActivity(SingleFrameActivity.class).setup();
        assertNull(Host.dialog());

        SingleFrameActivity main = prompt();
        // Positive opens the register form in the single pane.
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_left_or_single) instanceof RegisterFragment);
    }
}
