/*
 * Compares the data version stored in private preferences with the version fetched from the web,
 * and runs a data update when the two differ. This happens on a background task behind a progress
 * dialog that cannot be cancelled. After every check, the fetched version and the current time are
 * saved. The listener then learns whether an update ran.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataUpdater;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import java.util.Date;

public class DataUpdaterAsync {
	private OnProgressListener listener = null;
	private Context context = null;
	
	public DataUpdaterAsync(Context context) {
		this.context = context;
	}
	
	public void update() {
		// Each call starts a new task. The context must be an Activity for the dialog inflate.
		new DataUpdaterTask().execute();
	}
	
	public void setOnProgressListener(OnProgressListener newListener) {
		listener = newListener;
	}
	
    class DataUpdaterTask extends AsyncTask<Void, Void, Boolean> {
    	private AlertDialog loadingDialog;
        
		@Override
		protected void onPreExecute() {
			View progressView = ((Activity)context).getLayoutInflater().inflate(R.layout.progress, null);
			((TextView)progressView.findViewById(R.id.message)).setText(R.string.progress_checking_updates);
			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			loadingDialog.setCancelable(false);
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean updateAvailable = false;
			SharedPreferences prefs = PlumbersHandbook.getContext().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
	    	// Defaults to 0 when never stored, so the first check runs an update unless the
	    	// fetched version is also 0.
	    	long installedVersion = prefs.getLong("CURRENT_DATA_VERSION", 0);
	    	long newVersion = WebDataFetcher.getLongFromWeb(PlumbersHandbook.DATA_UPDATE_VERSION_URL);
	    	// Any difference triggers an update, including a fetched version lower than the stored
	    	// one.
	    	if (installedVersion != newVersion) {
	    		updateAvailable = true;
	        	DataUpdater updater = new DataUpdater();
	        	updater.updateData(newVersion);
	    	}
	        // The fetched version and the check time are saved even when no update ran. commit
	        // writes synchronously, which is acceptable here because this runs off the main
	        // thread.
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong("CURRENT_DATA_VERSION", newVersion);
	        editor.putLong("CURRENT_DATA_UPDATE_DATE", new Date().getTime());
	        editor.commit();
	        
	        return updateAvailable;
		}

		@Override
		protected void onPostExecute(Boolean updateAvailable) {
			if (listener != null) {
				// The listener is called before the dialog is dismissed.
				listener.onComplete(updateAvailable);
			}
			loadingDialog.dismiss();
		}
    }
    
    public interface OnProgressListener {
    	public void onComplete(boolean updateAvailable);
    }
}
