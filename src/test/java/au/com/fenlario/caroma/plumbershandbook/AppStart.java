/*
 * Robolectric runs that start the phone activity, and also the two-pane activity under the xlarge
 * landscape qualifiers. Each run waits until the news image file exists, so the screen has
 * finished loading. It then walks the visible view tree to print its texts, and draws the decor
 * view into a PNG file under target. Both runs use native graphics mode, so the drawn picture
 * holds real pixels.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: starts the app from its launcher on a phone and on a large screen,
 * prints the screen reached and what it shows, and writes a picture of it into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void phone() throws IOException {
        // No qualifiers are given here, so the run uses Robolectric's default device, which does
        // not count as large.
        show(Host.start(SingleFrameActivity.class), "target/start-phone.png");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreen() throws IOException {
        show(Host.start(TwoFragmentsActivity.class), "target/start-large.png");
    }

    private static void show(Activity activity, String picture) throws IOException {
        // Waits until this image file is on disk, so the printed texts and the picture show the
        // loaded gallery.
        Host.waitFor("the news images", () -> new java.io.File(activity.getFilesDir(), "new_range.png").exists());
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("Reached " + activity.getClass().getSimpleName() + " titled \"" + activity.getActionBar().getTitle()
                + "\", showing: " + texts);
        // The decor must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view and all its children are skipped, so only text that is on screen is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are joined with " | " in tree order, depth first.
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
