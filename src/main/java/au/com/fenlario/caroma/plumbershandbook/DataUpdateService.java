/*
 * Runs as an IntentService that compares the data version stored in the APPLICATION_SETTINGS
 * preferences with the one fetched from the web. When they differ, it runs a DataUpdater on the
 * service's worker thread. The updater's progress callbacks become a single download notification,
 * and its completion callback clears the static running flag that other components read through
 * isRunning(). After the check, the fetched version and the current time are stored whether or not
 * an update ran. Nothing happens when the device is offline.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataUpdater;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import java.util.Date;

public class DataUpdateService extends IntentService {

    /**
     * Fixed id, so every progress call replaces the same notification rather than posting a new
     * one.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Static so it can be read without a service instance; it is true only from the moment an
     * update starts until the updater reports completion.
     */
    private static boolean isRunning = false;
    private boolean firstNotification = true;
    private Notification.Builder mBuilder = null;
    private NotificationManager mNotificationManager = null;

    public DataUpdateService() {
        super("DataUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // check for data version
        if (PlumbersHandbook.isOnline()) {
            SharedPreferences appSettings = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE);
            // With nothing stored the default is 0, so any different version from the web starts
            // an update.
            long storedDataVersion = appSettings.getLong("CURRENT_DATA_VERSION", 0);
            long dataVersion = WebDataFetcher.getLongFromWeb(PlumbersHandbook.DATA_UPDATE_VERSION_URL);
            if (storedDataVersion != dataVersion) {
                isRunning = true;
                DataUpdater updater = new DataUpdater();
                updater.setOnDataUpdateProgressListener(new DataUpdater.OnDataUpdateProgressListener() {
                    @Override
                    public void onComplete() {
                        isRunning = false;
                    }

                    @Override
                    public void OnReportProgress(String msg, int totalProgress, int currentProgress, boolean isIndeterminate, boolean isFinished) {
                        sendNotification(msg, totalProgress, currentProgress, isIndeterminate, isFinished);

                    }
                });

                updater.updateData(dataVersion);
            }
            // Also runs when the versions already match, so the stored update date is refreshed on
            // every online check.
            SharedPreferences.Editor editor = appSettings.edit();
            editor.putLong("CURRENT_DATA_VERSION", dataVersion);
            editor.putLong("CURRENT_DATA_UPDATE_DATE", new Date().getTime());
            editor.commit();
        }

    }

    private void sendNotification(String msg, int totalProgress, int currentProgress, boolean isIndeterminate, boolean isFinished) {
        // The builder is created on the first call and again on the finishing call;
        // setOnlyAlertOnce(!isFinished) keeps progress updates silent while letting the final one
        // alert again.
        if (firstNotification || isFinished) {
            mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new Notification.Builder(this);
            mBuilder
                    .setOnlyAlertOnce(!isFinished)
                    .setSmallIcon(android.R.drawable.stat_sys_download)

                    .setContentTitle("Plumbers Handbook data update");
            firstNotification = false;
        }
        mBuilder.setContentText(msg).setProgress(totalProgress, currentProgress, isIndeterminate).setOngoing(!isFinished);
        if (isFinished) {
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        }

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
    }

    public static boolean isRunning() {
        return isRunning;
    }

}
