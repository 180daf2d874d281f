package au.com.fenlario.caroma.plumbershandbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import au.com.fenlario.caroma.plumbershandbook.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOnPhoneAcceptsDisclaimerAndOpensHome() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog disclaimer = Host.dialog();
        assertNotNull(disclaimer);
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the main screen", () -> launcher.isFinishing());
        SingleFrameActivity main = Host.follow(launcher, SingleFrameActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_left_or_single) instanceof HomeFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.showHome)).isChecked());
    }
}
