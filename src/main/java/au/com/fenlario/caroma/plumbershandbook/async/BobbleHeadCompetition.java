/*
 * Sends a competition registration, profile image uploads and an order to web endpoints as form
 * posts on background tasks, and reports each outcome to one listener. Each public method first
 * checks connectivity; when offline it passes the connection-error string straight to the listener
 * and starts no task. Each task shows a progress dialog that cannot be cancelled, runs its posts
 * off the main thread, then dismisses the dialog. It calls onComplete with the reply's EmailUID
 * when ErrorMessage is empty, and onError with that message otherwise. The context must be an
 * Activity, because every task casts it to inflate its dialog.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BobbleHeadCompetition {
	/**
	 * Used for string lookups and, cast to Activity, for inflating each task's progress view.
	 */
	private Context context = null;
	/**
	 * While null, every outcome, including the offline error, is dropped without notice.
	 */
	private OnProcessListener listener = null;

	public BobbleHeadCompetition(Context context) {
		this.context = context;
	}
	
	/**
	 * The arguments go into the task's varargs in this order, and doInBackground reads them back
	 * by index, with plumbingWork at 8 and consent, boxed to Boolean, at 14. A reorder on one side
	 * must be matched on the other.
	 */
	public void registerUser(
		String title, String firstName, String lastName,
		String iAm, String educationProvider, String studentID,
		String businessName, String plumbersLicense,List<Integer> plumbingWork,
		String tradeType, String companySize, String email,
		String mobile, String tellUs, boolean consent,
		String image, String deviceID) {
		
		if (PlumbersHandbook.isOnline()) {
			RegisterUserTask task = new RegisterUserTask();
			task.execute(title, firstName, lastName, 
				iAm, educationProvider, studentID, 
				businessName, plumbersLicense, plumbingWork,
				tradeType, companySize, email, 
				mobile, tellUs, consent, 
				image, deviceID);
			
		} else {
			if (listener != null){
				listener.onError(
					context.getString(R.string.internet_connection_error));
			}
		}
	}
	
	/**
	 * The first path in file is uploaded as the FRONT image and every later one as SIDE.
	 */
	public void uploadProfileImages(String emailUID, String[] file) {
		if (PlumbersHandbook.isOnline()) {
			UploadImageTask task = new UploadImageTask();
			task.execute(emailUID, file);
		} else {
			if (listener != null){
				listener.onError(
					context.getString(R.string.internet_connection_error));
			}
		}
	}

	/**
	 * The task turns each argument into text with String.valueOf, so a null field is posted as the
	 * text "null".
	 */
	public void placeOrder(
		String emailUID, String eyes, String hair, String skin,
		String address1, String address2, String suburb, String postcode,
		String state) {
		
		if (PlumbersHandbook.isOnline()) {
			PlaceOrderTask task = new PlaceOrderTask();
			task.execute(emailUID, eyes, hair, skin, address1, address2, suburb, 
				postcode, state);
		} else {
			if (listener != null){
				listener.onError(
					context.getString(R.string.internet_connection_error));
			}
		}
	}

	/**
	 * Replaces any earlier listener. Tasks read this field when they finish, so a change made
	 * while a task runs takes effect for that task.
	 */
	public void setOnProcessListener(OnProcessListener newListener) {
		listener = newListener;
	}

	/**
	 * A post that got no answer (null) reads as one whose ErrorMessage is the connection error.
	 */
	private JSONObject answer(JSONObject obj) {
		// The substitute object has no EmailUID, so callers read "" for it and take the error
		// branch.
		return obj != null ? obj : new JSONObject(Collections.singletonMap("ErrorMessage",
			context.getString(R.string.internet_connection_error)));
	}

	class PlaceOrderTask extends AsyncTask<Object, Void, String[]> {
		private AlertDialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			View progressView = ((Activity)context).getLayoutInflater().inflate(R.layout.progress, null);
			((TextView)progressView.findViewById(R.id.message)).setText(R.string.progress_placing_order);
			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			// Not cancellable, so the dialog stays up until onPostExecute dismisses it.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected String[] doInBackground(Object... args) {
			return registerOrder(
				String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]),
				String.valueOf(args[3]), String.valueOf(args[4]), String.valueOf(args[5]),
				String.valueOf(args[6]), String.valueOf(args[7]), String.valueOf(args[8]));
		}

		@Override
		protected void onPostExecute(String[] result) {
			// This task and UploadImageTask dismiss the dialog before calling the listener, while
			// RegisterUserTask calls the listener first.
			loadingDialog.dismiss();
			if (listener != null){
				// Success is judged only by an empty ErrorMessage, so a reply carrying neither key
				// reports onComplete with "".
				if (result[1].length() == 0) {
					listener.onComplete(result[0]);
				} else {
					listener.onError(result[1]);
				}
			}
		}

		private String[] registerOrder(
			String emailUID, String eyes, String hair,
			String skin, String address1, String address2,
			String suburb, String postcode, String state) {
			
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("EMAIL_UID", emailUID));
			postParameters.add(new BasicNameValuePair("EYES", eyes));
			postParameters.add(new BasicNameValuePair("HAIR", hair));
			postParameters.add(new BasicNameValuePair("SKIN", skin));
			postParameters.add(new BasicNameValuePair("ADDRESS_1", address1));
			postParameters.add(new BasicNameValuePair("ADDRESS_2", address2));
			postParameters.add(new BasicNameValuePair("SUBURB", suburb));
			postParameters.add(new BasicNameValuePair("POST_CODE", postcode));
			postParameters.add(new BasicNameValuePair("STATE", state));

			JSONObject obj = answer(WebDataFetcher.getJSONObjectFromWebPost("https://secure.handbook.example/app/BobbleHeadPlaceOrder.ashx", postParameters));
			String[] value = new String[2];
			// A missing key reads as "", as in the other tasks.
			value[0] = obj.optString("EmailUID");
			value[1] = obj.optString("ErrorMessage");
			return value;
		}
	}
	
	/**
	 * Registers the user with one post and, if that reply holds an EmailUID, uploads the image at
	 * path image as type VAN with a second post.
	 */
	class RegisterUserTask extends AsyncTask<Object, Void, String[]> {
		private AlertDialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			View progressView = ((Activity)context).getLayoutInflater().inflate(R.layout.progress, null);
			((TextView)progressView.findViewById(R.id.message)).setText(R.string.progress_registering_user);
			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			loadingDialog.setCancelable(false);
			// Of the three tasks here, only this one gives its dialog a transparent window
			// background.
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loadingDialog.show();
		}

		@Override
		protected String[] doInBackground(Object... args) {
			// args[8] must be a List<Integer> and args[14] a Boolean for these casts to hold.
			return registerUser(
				String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]),
				String.valueOf(args[3]), String.valueOf(args[4]), String.valueOf(args[5]),
				String.valueOf(args[6]), String.valueOf(args[7]), (List<Integer>)(args[8]),
				String.valueOf(args[9]), String.valueOf(args[10]), String.valueOf(args[11]),
				String.valueOf(args[12]), String.valueOf(args[13]), (Boolean)(args[14]),
				String.valueOf(args[15]), String.valueOf(args[16]));
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (listener != null){
				if (result[1].length() == 0) {
					listener.onComplete(result[0]);
				} else {
					listener.onError(result[1]);
				}
			}
			loadingDialog.dismiss();
		}

		private String[] registerUser(
			String title, String firstName, String lastName,
			String iAm, String educationProvider, String studentID,
			String businessName, String plumbersLicense, List<Integer> plumbingWork,
			String tradeType, String companySize, String email,
			String mobile, String tellUs, boolean consent,
			String image, String deviceID) {
			
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("TITLE", title));
			postParameters.add(new BasicNameValuePair("FIRST_NAME", firstName));
			postParameters.add(new BasicNameValuePair("LAST_NAME", lastName));
			postParameters.add(new BasicNameValuePair("I_AM", iAm));
			postParameters.add(new BasicNameValuePair("EDUCATION_PROVIDER", educationProvider));
			postParameters.add(new BasicNameValuePair("STUDENT_ID", studentID));
			postParameters.add(new BasicNameValuePair("BUSINESS_NAME", businessName));
			postParameters.add(new BasicNameValuePair("PLUMBERS_LICENSE", plumbersLicense));
			// PLUMBING_WORK carries the readable labels, and the IS_ flags below mark indexes 0 to
			// 7. For plumbingWork [1, 4], IS_HOT_WATER and IS_COMMERCIAL are "1" and the other six
			// are "0".
			postParameters.add(new BasicNameValuePair("PLUMBING_WORK", getPlumbingWorks(plumbingWork)));
			postParameters.add(new BasicNameValuePair("IS_MAINTENANCE", plumbingWork.contains(0) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_HOT_WATER", plumbingWork.contains(1) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_RENOVATION", plumbingWork.contains(2) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_NEW_BUILD", plumbingWork.contains(3) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_COMMERCIAL", plumbingWork.contains(4) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_DRAINAGE", plumbingWork.contains(5) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_ROOFING", plumbingWork.contains(6) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("IS_NONE", plumbingWork.contains(7) ? "1" : "0"));
			postParameters.add(new BasicNameValuePair("TRADE_TYPE", tradeType));
			postParameters.add(new BasicNameValuePair("COMPANY_SIZE", companySize));
			postParameters.add(new BasicNameValuePair("EMAIL", email));
			postParameters.add(new BasicNameValuePair("MOBILE", mobile));
			postParameters.add(new BasicNameValuePair("TELL_US", tellUs));
			// Posted as the text "true" or "false".
			postParameters.add(new BasicNameValuePair("CONSENT", Boolean.toString(consent)));
			postParameters.add(new BasicNameValuePair("DEVICE_ID", deviceID));
			postParameters.add(new BasicNameValuePair("DEVICE_TYPE", "1"));

			JSONObject obj = answer(WebDataFetcher.getJSONObjectFromWebPost("https://secure.handbook.example/app/BobbleHeadRegister.ashx", postParameters));
			String[] value = new String[2];
			value[0] = obj.optString("EmailUID");
			value[1] = obj.optString("ErrorMessage");
			// The upload runs only after a registration reply holds an EmailUID. Its reply then
			// overwrites both entries, so the caller sees the upload's outcome. If registration
			// returns no EmailUID, its ErrorMessage is returned as is.
			if (value[0].length() > 0) {
				postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("EMAIL_UID", value[0]));
				postParameters.add(new BasicNameValuePair("IMAGE_TYPE", "VAN"));
				
				obj = answer(WebDataFetcher.getJSONObjectFromWebPost("https://secure.handbook.example/app/BobbleHeadImageUpload.ashx", postParameters, new File(image)));
				value[0] = obj.optString("EmailUID");
				value[1] = obj.optString("ErrorMessage");			
			}
			return value;
		}
		
		/**
		 * Joins the resource labels picked by each index, in list order, with ", ". For [0, 2] the
		 * result is label 0 + ", " + label 2, and an empty list gives "". An index beyond the
		 * label array throws.
		 */
		private String getPlumbingWorks(List<Integer> plumbingWorks) {
			String value = "";
			String[] plumbersWorkValues = PlumbersHandbook.getContext().getResources().getStringArray(R.array.plumbing_work_values);
			for (int i = 0;i < plumbingWorks.size();i++) {
				if (value.length() > 0) {
					value += ", ";
				}
				value += plumbersWorkValues[plumbingWorks.get(i)];
			}
			return value;
		}
	}
	/**
	 * Uploads the given image paths one by one under the same EMAIL_UID.
	 */
	class UploadImageTask extends AsyncTask<Object, Void, String[]> {
		private AlertDialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			View progressView = ((Activity)context).getLayoutInflater().inflate(R.layout.progress, null);
			((TextView)progressView.findViewById(R.id.message)).setText(R.string.progress_upload_profile_images);
			loadingDialog = new AlertDialog.Builder(context).setView(progressView).create();
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected String[] doInBackground(Object... args) {
			// args[1] must be the String[] passed to execute.
			return uploadImage(String.valueOf(args[0]), (String[])args[1]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			loadingDialog.dismiss();
			if (listener != null){
				if (result[1].length() == 0) {
					listener.onComplete(result[0]);
				} else {
					listener.onError(result[1]);
				}
			}
		}

		private String[] uploadImage(String emailUID, String[] image) {
			String[] value = new String[2];
			// The requests run in sequence. value keeps the reply of the last upload that was
			// attempted.
			for (int i = 0;i < image.length;i++) {
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("EMAIL_UID", emailUID));
				// With three paths, the uploads go as FRONT, SIDE, SIDE.
				postParameters.add(new BasicNameValuePair("IMAGE_TYPE", i == 0 ? "FRONT" : "SIDE"));
				
				JSONObject obj = answer(WebDataFetcher.getJSONObjectFromWebPost("https://secure.handbook.example/app/BobbleHeadImageUpload.ashx", postParameters, new File(image[i])));
				value[0] = obj.optString("EmailUID");
				value[1] = obj.optString("ErrorMessage");			
				// Stops at the first error, so later images are not sent and that error is what
				// the listener receives.
				if (value[1].length() > 0) {
					break;
				}
			}
			return value;
		}
	}
	/**
	 * onComplete gets the EmailUID from the final reply. onError gets the server's ErrorMessage or
	 * the connection-error string.
	 */
	public interface OnProcessListener {
		public void onComplete(String emailUID);
		public void onError(String errorMessage);
	}
}
