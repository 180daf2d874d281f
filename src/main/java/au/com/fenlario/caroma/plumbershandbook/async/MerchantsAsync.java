/*
 * Looks up merchants in the background, either near a postcode and suburb or near a pair of
 * coordinates, using a web service. Each getList call starts a new AsyncTask, which turns every
 * JSON object in the returned array into a Merchant and passes the list to the listener on the UI
 * thread. No dialog is shown and no context is needed. A null reply, or one with no objects, gives
 * an empty list.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.os.AsyncTask;

import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAsync {

	/**
	 * Read only when a task finishes on the UI thread, so setting it after getList still receives
	 * that result.
	 */
	private OnCompleteListener listener = null;

	
	public interface OnCompleteListener {
		public void onComplete(List<Merchant> list);
	}

	
	public void getList(String postcode, String suburb) {
		MerchantsBySuburbTask task = new MerchantsBySuburbTask();
		task.execute(postcode, suburb);
	}
	
	
	public void getList(double latitude, double longitude) {
		MerchantsByCurrentLocationTask task = new MerchantsByCurrentLocationTask();
		// The doubles are autoboxed to Double to match the task's parameter type.
		task.execute(latitude, longitude);
	}

	
	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}	

	
	class MerchantsBySuburbTask extends AsyncTask<String, Void, List<Merchant>> {

		@Override
		protected List<Merchant> doInBackground(String... params) {
			
			String postcode = "";
			String suburb = "";
			
			
			List<Merchant> list = new ArrayList<Merchant>();
			
			try {
				postcode = params[0];
				// Only the suburb is URL-encoded, with '+' changed to %20 for the path; the
				// postcode goes in as given.
				suburb = URLEncoder.encode(params[1], "utf-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
			
			String url = String.format("http://services.example//api/merchants/get_by_location/postcode/%s/suburb/%s/website_id/13", postcode, suburb);
			// Null credentials are passed here, unlike the ETA requests, which send a username and
			// password.
			JSONArray merchantsJSONArray = WebDataFetcher.getJSONArrayFromWeb(url, null, null);

			// A null reply leaves the list empty. An element that is not a JSON object is skipped
			// after its stack trace is printed.
			if(merchantsJSONArray != null) {
				for(int i=0;i<merchantsJSONArray.length();i++){
					JSONObject merchantJSON;
					try {
						merchantJSON = merchantsJSONArray.getJSONObject(i);
						list.add(new Merchant(merchantJSON));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}

			return list;						
		}

		/**
		 * Runs on the UI thread; when no listener is set, the result is dropped.
		 */
		@Override
    	protected void onPostExecute(List<Merchant> list)
    	{
    		if(listener != null) {
    			listener.onComplete(list);
    		}
    	}

	}
	
	
	class MerchantsByCurrentLocationTask extends AsyncTask<Double, Void, List<Merchant>> {

		@Override
		protected List<Merchant> doInBackground(Double... params) {			
			List<Merchant> list = new ArrayList<Merchant>();

			// %f gives six decimals, e.g. 151.2 becomes 151.200000; Locale.US keeps the decimal
			// point whatever the device's language is.
			String url = String.format(Locale.US, "http://services.example/api/merchants/get_by_location/lat/%f/lon/%f/website_id/13", params[0] , params[1]);
			
			JSONArray merchantsJSONArray = WebDataFetcher.getJSONArrayFromWeb(url, null, null);

			if(merchantsJSONArray != null) {
				for(int i=0; i<merchantsJSONArray.length(); i++) {
					JSONObject merchantJSON;
					try {
						merchantJSON = merchantsJSONArray.getJSONObject(i);
						list.add(new Merchant(merchantJSON));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}

			return list;						
		}

		@Override
    	protected void onPostExecute(List<Merchant> list)
    	{
    		if(listener != null) {
    			listener.onComplete(list);
    		}
    	}

	}
}
