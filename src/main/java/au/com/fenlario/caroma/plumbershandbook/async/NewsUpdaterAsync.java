/*
 * Refreshes news data in the background behind a non-cancellable progress dialog, then tells a
 * single listener that it is done. update() checks connectivity first. When offline, it calls the
 * listener at once, with no task or dialog. When online, NewsUpdaterTask shows the dialog, runs
 * NewsUpdater.updateData off the UI thread and then calls the listener. The context must be an
 * Activity, since the task casts it to inflate the dialog.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsUpdater;

public class NewsUpdaterAsync {

	private Context context = null;
	/**
	 * In the offline case update() calls this synchronously, so it must be set before update() for
	 * that call to arrive.
	 */
	private OnProgressListener listener = null;


	public interface OnProgressListener {
		public void onComplete();
	}	


	public NewsUpdaterAsync(Context context) {
		this.context = context;
	}


	/**
	 * When offline, no task runs and the listener is called at once.
	 */
	public void update() {
		if(PlumbersHandbook.isOnline()) {
			NewsUpdaterTask newsUpdaterTask = new NewsUpdaterTask();
			newsUpdaterTask.execute();	
		} else if(listener != null) {
			listener.onComplete();
		}
	}

	
	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	
	class NewsUpdaterTask extends AsyncTask<Void, Void, Void> {
		private AlertDialog loadingDialog;		

    	@Override
    	protected void onPreExecute() {
    		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    		View progressView = inflater.inflate(R.layout.progress, null);

    		TextView messageText = (TextView)progressView.findViewById(R.id.message);
    		messageText.setText(R.string.progress_news_update);

    		loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
    		loadingDialog.setCancelable(false);
    		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    		loadingDialog.show();
    	}		    	
		
		
    	@Override
    	protected Void doInBackground(Void... params) {
    		// Nothing from the update is passed on, since onComplete carries no result.
    		NewsUpdater newsUpdater = new NewsUpdater();
    		
    		newsUpdater.updateData();
    		
			return null;
    	}
    		
    	@Override
    	protected void onPostExecute(Void result) {
    		// The listener runs before the dialog is dismissed, so the dialog is still showing
    		// during the callback.
    		if(listener != null) {
    			listener.onComplete();
    		}
    		
    		loadingDialog.dismiss();
    	}
	}

}
