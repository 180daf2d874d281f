/*
 * Fetches stock ETA entries for a list of requested products from a web service, looked up by
 * merchant, by postcode and suburb, or by latitude and longitude. Each getList overload joins the
 * requests into two pipe-separated strings, one of codes and one of quantities, then starts one of
 * three AsyncTasks. Each task shows a non-cancellable progress dialog on the UI thread, calls the
 * service in the background and turns each JSON object in the reply into an ETAItemHeader. The
 * finished list goes to the single listener set through setOnCompleteListener. The context must be
 * an Activity, because every task casts it to inflate its dialog.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItemHeader;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ETAAsync {

	/**
	 * Must be an Activity: each task casts it in onPreExecute, so any other Context type fails
	 * with a ClassCastException before the request starts.
	 */
	private Context context = null;
	/**
	 * Read on the UI thread only when a task finishes, so a listener set or replaced while a
	 * request runs still receives that result; null drops it.
	 */
	private OnCompleteListener listener = null;


	public interface OnCompleteListener {
		public void onComplete(List<ETAItemHeader> list);
	}	

	public ETAAsync(Context context) {
		this.context = context;		
	}

	/**
	 * Params go in the order merchant, codes, quantities, which ETAByMerchantTask reads by index.
	 * For requests with codes A and B and quantities 2 and 5, the task gets merchant, "A|B" and
	 * "2|5".
	 */
	public void getList(String merchant, List<ETARequest> etaRequest) {
		ETAByMerchantTask task = new ETAByMerchantTask();

		String[] params = new String[3];
		params[0] = merchant;
		params[1] = combineProductCodes(etaRequest);
		params[2] = combineQuantities(etaRequest);
		
		task.execute(params);
	}
	
	
	/**
	 * Params go in the order postcode, suburb, codes, quantities, the index order ETABySuburbTask
	 * reads.
	 */
	public void getList(String postcode, String suburb, List<ETARequest> etaRequest) {
		ETABySuburbTask task = new ETABySuburbTask();
		
		String[] params = new String[4];
		params[0] = postcode;
		params[1] = suburb;
		params[2] = combineProductCodes(etaRequest);
		params[3] = combineQuantities(etaRequest);

		task.execute(params);
	}

	
	/**
	 * Coordinates travel as strings because the task takes String params, and ETAByLocationTask
	 * parses them back; String.valueOf(-33.8688) gives "-33.8688".
	 */
	public void getList(double latitude, double longitude, List<ETARequest> etaRequest) {
		ETAByLocationTask task = new ETAByLocationTask();

		String[] params = new String[4];
		params[0] = String.valueOf(latitude);
		params[1] = String.valueOf(longitude);
		params[2] = combineProductCodes(etaRequest);
		params[3] = combineQuantities(etaRequest);

		task.execute(params);
	}

	
	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}	

	
	/**
	 * Queries by merchant. Its dialog is created in onPreExecute and dismissed in onPostExecute,
	 * both on the UI thread, so the screen stays blocked for the whole request.
	 */
	class ETAByMerchantTask extends AsyncTask<String, Void, List<ETAItemHeader>> {
		private AlertDialog loadingDialog;		

		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			View progressView = inflater.inflate(R.layout.progress, null);
			TextView messageText = (TextView)progressView.findViewById(R.id.message);
			messageText.setText(R.string.progress_requesting_stock);

			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			loadingDialog.setCancelable(false);
			// The transparent background leaves only the inflated progress view visible.
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			loadingDialog.show();
		}		


		@Override
		protected List<ETAItemHeader> doInBackground(String... params) {
			List<ETAItemHeader> list = new ArrayList<ETAItemHeader>();									

			String merchant_id = "";
			String product_code = "";
			String product_qty = "";

			try {
				// Values go into URL path segments, where a space must be %20 rather than the
				// form-style '+', hence the replace; the pipes become %7C. UTF-8 is always
				// supported, so the catch only meets the checked-exception rule.
				merchant_id = URLEncoder.encode(params[0], "utf-8").replace("+", "%20");
				product_code = URLEncoder.encode(params[1], "utf-8").replace("+", "%20");
				product_qty = URLEncoder.encode(params[2], "utf-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			

			String url = String.format("https://services.example/api/pricelist/get_eta/merchant/%s/product_code/%s/qty/%s/website_id/13", merchant_id, product_code, product_qty);

			JSONArray etaJSONArray = WebDataFetcher.getJSONArrayFromWeb(url, "YOUR_ETA_USERNAME", "YOUR_ETA_PASSWORD");

			// A null reply and an empty array are handled alike: instead of an empty list, the
			// listener gets one placeholder entry.
			if(etaJSONArray != null && etaJSONArray.length() > 0) {
				for(int i=0;i<etaJSONArray.length();i++){
					JSONObject etaJSON;
					try {
						etaJSON = etaJSONArray.getJSONObject(i);
						// Every header gets the same raw, unencoded pipe-joined code string. An
						// element that is not a JSON object is skipped after its stack trace is
						// printed.
						list.add(new ETAItemHeader(etaJSON, params[1]));

					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}
			else { // no results
				// add a dummy ETA that just lists qty
				list.add(new ETAItemHeader(null, null, 0.0, 0.0, params[0], params[1]));
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<ETAItemHeader> list) {
			// Dismissed before the listener runs, so the progress view is already gone when the
			// listener sees the list.
			loadingDialog.dismiss();

			if(listener != null) {
				listener.onComplete(list);
			}
		}		
	}	


	/**
	 * Same flow as ETAByMerchantTask with postcode and suburb in the path, but its dialog keeps
	 * the default window background instead of a transparent one.
	 */
	class ETABySuburbTask extends AsyncTask<String, Void, List<ETAItemHeader>> {
		private Dialog loadingDialog;		

		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			View progressView = inflater.inflate(R.layout.progress, null);

			TextView messageText = (TextView)progressView.findViewById(R.id.message);
			messageText.setText(R.string.progress_requesting_stock);

			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			loadingDialog.setCancelable(false);

			loadingDialog.show();
		}		


		@Override
		protected List<ETAItemHeader> doInBackground(String... params) {
			List<ETAItemHeader> list = new ArrayList<ETAItemHeader>();									

			String postcode = "";
			String suburb = "";
			String product_code = "";
			String product_qty = "";

			try {
				postcode = URLEncoder.encode(params[0], "utf-8").replace("+", "%20");
				suburb = URLEncoder.encode(params[1], "utf-8").replace("+", "%20");
				product_code = URLEncoder.encode(params[2], "utf-8").replace("+", "%20");
				product_qty = URLEncoder.encode(params[3], "utf-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			

			String url = String.format("https://services.example/api/pricelist/get_eta/postcode/%s/suburb/%s/product_code/%s/qty/%s/website_id/13", postcode, suburb, product_code, product_qty);

			JSONArray etaJSONArray = WebDataFetcher.getJSONArrayFromWeb(url, "YOUR_ETA_USERNAME", "YOUR_ETA_PASSWORD");

			// When the reply has no entries, the placeholder is built from postcode, suburb and
			// the codes, with 0.0 for both numeric arguments.
			if(etaJSONArray != null && etaJSONArray.length() > 0) {
				for(int i=0;i<etaJSONArray.length();i++){
					JSONObject etaJSON;
					try {
						etaJSON = etaJSONArray.getJSONObject(i);
						// The joined codes sit at params[2] here, one index later than in the
						// merchant task, because suburb takes index 1.
						list.add(new ETAItemHeader(etaJSON, params[2]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else { // no results
				// add a dummy ETA that just lists qty
				list.add(new ETAItemHeader(params[0], params[1], 0.0, 0.0, null, params[2]));
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<ETAItemHeader> list) {
			loadingDialog.dismiss();

			if(listener != null) {
				listener.onComplete(list);
			}
		}		
	}	
	
	
	/**
	 * Queries by coordinates, which it parses back to double from the strings getList built.
	 */
	class ETAByLocationTask extends AsyncTask<String, Void, List<ETAItemHeader>> {
		private Dialog loadingDialog;		

		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			View progressView = inflater.inflate(R.layout.progress, null);

			TextView messageText = (TextView)progressView.findViewById(R.id.message);
			messageText.setText(R.string.progress_requesting_stock);

			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			loadingDialog.setCancelable(false);

			loadingDialog.show();
		}		

		@Override
		protected List<ETAItemHeader> doInBackground(String... params) {
			List<ETAItemHeader> list = new ArrayList<ETAItemHeader>();									

			double latitude = 0.0;
			double longitude = 0.0;
			String product_code = "";
			String product_qty = "";

			try {
				latitude = Double.parseDouble(params[0]);
				longitude = Double.parseDouble(params[1]);
				product_code = URLEncoder.encode(params[2], "utf-8").replace("+", "%20");
				product_qty = URLEncoder.encode(params[3], "utf-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			

			// %f formats with six decimals, e.g. -33.8688 becomes -33.868800. Locale.US keeps the
			// decimal point whatever the device's language is.
			String url = String.format(Locale.US, "https://services.example/api/pricelist/get_eta/lat/%f/lon/%f/product_code/%s/qty/%s/website_id/13", latitude, longitude, product_code, product_qty);

			JSONArray etaJSONArray = WebDataFetcher.getJSONArrayFromWeb(url, "YOUR_ETA_USERNAME", "YOUR_ETA_PASSWORD");

			// When the reply has no entries, the placeholder carries the parsed coordinates
			// instead of zeros.
			if(etaJSONArray != null && etaJSONArray.length() > 0) {
				for(int i=0;i<etaJSONArray.length();i++){
					JSONObject etaJSON;
					try {
						etaJSON = etaJSONArray.getJSONObject(i);
						list.add(new ETAItemHeader(etaJSON, params[2]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else { // no results
				// add a dummy ETA that just lists qty
				list.add(new ETAItemHeader(null, null, Double.parseDouble(params[0]), Double.parseDouble(params[1]), null, params[2]));
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<ETAItemHeader> list) {
			loadingDialog.dismiss();

			if(listener != null) {
				listener.onComplete(list);
			}
		}		
	}		
	
	
	/**
	 * Joins the codes with '|' in list order, placing a separator only between items: A, B, C
	 * gives "A|B|C", and an empty list gives "".
	 */
	private String combineProductCodes(List<ETARequest> etaRequest) {
		String retval = "";

		for(ETARequest etaRequestItem : etaRequest) {
			if(retval.length() > 0) {
				retval += "|";
			}

			retval += etaRequestItem.getCode();
		}		

		return retval;
	}	


	/**
	 * Joins the quantities the same way and in the same order, so the nth quantity lines up with
	 * the nth code; quantities 2 and 10 give "2|10".
	 */
	private String combineQuantities(List<ETARequest> etaRequest) {
		String retval = "";

		for(ETARequest etaRequestItem : etaRequest) {
			if(retval.length() > 0) {
				retval += "|";
			}

			retval += Integer.toString(etaRequestItem.getQty());
		}		

		return retval;

	}	
}
