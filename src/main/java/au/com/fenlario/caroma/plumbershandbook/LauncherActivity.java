/*
 * Entry screen that prepares the app and then hands over to the main activity. On each launch it
 * starts GCM registration and wipes cached files when the stored app version differs from the
 * installed one. It then either shows the disclaimer, until that is accepted, or starts the app.
 * Accepting the disclaimer creates both local databases in a background task, whose completion
 * calls startApp. startApp starts the data update service when needed and refreshes news; only
 * when the news updater completes does it open the one- or two-pane activity and finish this one.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import au.com.fenlario.caroma.plumbershandbook.async.GCMRegistrationUtility;
import au.com.fenlario.caroma.plumbershandbook.async.NewsUpdaterAsync;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataBaseHelper;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.SuburbsDataHelper;

import java.io.File;

public class LauncherActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        new GCMRegistrationUtility().execute();

        SharedPreferences settings = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE);
        // check for installed version
        int versionOnStorage = settings.getInt("APP_VERSION", Integer.MIN_VALUE);
        int installedVersion = PlumbersHandbook.getAppVersion();
        // The default Integer.MIN_VALUE makes a fresh install count as a version change, so the
        // clean-up also runs on first start.
        if (versionOnStorage != installedVersion) {
            // new version
            File fileDir = getFilesDir();
            File[] files = fileDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Only plain files at the top of the files directory are deleted; subdirectories
                // and their contents stay.
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
            // Storing the installed version afterwards makes the clean-up run once per version
            // change.
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("APP_VERSION", installedVersion);
            // Commit the edits!
            editor.commit();
        }

        // FIRST_RUN is cleared when the user presses Accept, so the disclaimer comes back until then.
        boolean isFirstRun = settings.getBoolean("FIRST_RUN", true);
        if (isFirstRun) {
            // show disclaimer
            showDisclaimerDialog(isFirstRun);
        } else {
            startApp();
        }
    }

    /**
     * Starts the update service only when online and when the static flag shows no update already
     * in progress; the service repeats the online check itself.
     */
    private void checkDataUpdates() {
        if (PlumbersHandbook.isOnline()) {
            if(!DataUpdateService.isRunning()) {
                Intent mServiceIntent = new Intent(this, DataUpdateService.class);
                startService(mServiceIntent);

            }
        }
    }

    private void showDisclaimerDialog(boolean isFirstTime) {
        AlertDialog d = new AlertDialog.Builder(this)
                .create();

        d.setTitle(getResources().getText(R.string.disclaimer_title));
        d.setMessage(getResources().getText(R.string.disclaimer_text));
        d.setCancelable(false);
        d.setIcon(android.R.drawable.ic_dialog_info);
        // The label depends on isFirstTime, though this class only calls it with true. The dialog
        // cannot be dismissed without the button, and the button both clears FIRST_RUN and starts
        // database initialisation.
        d.setButton(DialogInterface.BUTTON_POSITIVE, isFirstTime ? "Accept" : "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE).edit();
                editor.putBoolean("FIRST_RUN", false);
                // Commit the edits!
                editor.commit();
                InitialiseDataTask task = new InitialiseDataTask();
                task.execute();
            }

        });

        d.show();
    }

    private void startApp() {
        // check for updates
        checkDataUpdates();

        // check for news
        NewsUpdaterAsync updater = new NewsUpdaterAsync(this);
        updater.setOnProgressListener(new NewsUpdaterAsync.OnProgressListener() {
            @Override
            public void onComplete() {
                Intent intent;
                if (PlumbersHandbook.isScreenLarge()) {
                    intent = new Intent(LauncherActivity.this, TwoFragmentsActivity.class);
                } else {
                    intent = new Intent(LauncherActivity.this, SingleFrameActivity.class);
                }
                // finish() takes the launcher off the back stack, so Back from the main screen
                // does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        updater.update();

    }

    /**
     * Opening and closing each helper's readable database on a background thread makes sure both
     * databases exist before the app uses them; onPostExecute then runs startApp on the UI thread.
     */
    private class InitialiseDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            DataBaseHelper helper = new DataBaseHelper(PlumbersHandbook.getContext());
            helper.getReadableDatabase();
            helper.close();

            SuburbsDataHelper suburbsHelper = new SuburbsDataHelper(PlumbersHandbook.getContext());
            suburbsHelper.getReadableDatabase();
            suburbsHelper.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            startApp();
        }
    }
}
