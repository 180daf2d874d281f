package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: waiting for background work and the replacement server, following the
 * activities that the app starts.
 */
public final class Host {

    private Host() {
    }

    /**
     * Points DataFactory's static helper at this test's application, since Robolectric keeps the
     * app's static fields from one test to the next.
     */
    public static void resetData() {
        try {
            java.lang.reflect.Field helper = au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, new au.com.fenlario.caroma.plumbershandbook.data.helpers.DataBaseHelper(PlumbersHandbook.getContext()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; background tasks and the server answer meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment in the left (or only) pane. */
    public static Fragment left(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_left_or_single);
    }

    /** The fragment in the right pane of a large screen. */
    public static Fragment right(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_right);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the current screen by id. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle();
    }

    /** The view that the list's adapter makes for a row; its own listeners work on it. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of a list or grid as a person does. */
    public static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Opens a product's details on the phone screen, as a product row does. */
    public static void showProduct(Activity main, int productId) {
        au.com.fenlario.caroma.plumbershandbook.fragments.ProductDetailsFragment details =
                new au.com.fenlario.caroma.plumbershandbook.fragments.ProductDetailsFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putInt("PRODUCT_ID", productId);
        details.setArguments(arguments);
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, details).commit();
        idle();
    }

    /** The dialog that is showing now, or null. */
    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a button of the dialog that is showing, and lets its handler run. */
    public static void tap(int button) {
        AlertDialog dialog = dialog();
        assertTrue("no dialog showing", dialog != null);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity that the given one started last; the earlier ones are dropped. */
    public static Intent lastStarted(Activity from) {
        Intent last = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) {
            // Robolectric hands them back newest first.
        }
        return last;
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = lastStarted(from);
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** A fresh start from the launcher as a person does it: the disclaimer accepted, then the main screen. */
    public static <T extends Activity> T start(Class<T> main) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        tap(DialogInterface.BUTTON_POSITIVE);
        waitFor("the main screen", launcher::isFinishing);
        return follow(launcher, main);
    }

    /**
     * Answers the suburb picker that the screen opened last: types the filter into
     * SuburbSelectionActivity, taps the first suggestion and hands its result back.
     */
    public static void pickSuburb(Activity from, String filter) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("no suburb picker started", request != null
                && request.intent.getComponent().getClassName().equals(SuburbSelectionActivity.class.getName()));
        SuburbSelectionActivity picker = Robolectric.buildActivity(SuburbSelectionActivity.class, request.intent).setup().get();
        ((android.widget.EditText) picker.findViewById(R.id.filter)).setText(filter);
        tapRow((AdapterView<?>) picker.findViewById(R.id.suggestedSuburbs), 0);
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    /** Sets the platform's last known location, which the location stand-in hands on. */
    public static void setLocation(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        android.location.LocationManager manager = (android.location.LocationManager) PlumbersHandbook.getContext()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
    }

    /** The records of one kind that the replacement server stored with this text (a test's email or uid), one JSON record a line. */
    public static String serverRecord(String kind, String with) {
        try {
            java.nio.file.Path path = java.nio.file.Paths.get("target", "stub-server", kind + ".jsonl");
            return !java.nio.file.Files.exists(path) ? "" : java.nio.file.Files.readAllLines(path).stream()
                    .filter(line -> line.contains(with)).collect(java.util.stream.Collectors.joining("\n"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the dialog that is showing. */
    public static String dialogMessage() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Private state of a screen that only a person's eyes or an action mode reach. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the work while every https request fails, as it does when the server cannot be
     * reached, though the device still counts as online: a proxy that nobody answers.
     */
    public static void unanswered(Runnable work) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            work.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The service intent that the app started last, or null. */
    public static Intent startedService() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
