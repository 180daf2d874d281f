/*
 * Sends a user's registration details to a web endpoint off the main thread and tells an optional
 * listener when the attempt ends. register hands its eleven arguments, in a fixed order, to a new
 * RegistorTask; doInBackground unpacks them by position into registerUser, which builds the form
 * fields and posts them; onPostExecute then calls the listener on the main thread. The listener
 * field is shared between the outer object and every task it starts, so it should be set before
 * register is called.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.os.AsyncTask;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Registor {
	
	/**
	 * Read only when a task finishes, so setting or clearing it while a task runs changes who that
	 * task notifies; null means nobody is told.
	 */
	private OnRegistrationCompleteListener listener = null;
	
	public void register(String deviceID, List<Integer> plumbingWork, String tradeType, String companySize, String emailAddress,
			String mobile, String postcode, String suburb, String companyName, String firstName, String lastName) {
		
		RegistorTask task = new RegistorTask();
		// The argument order here must match the positions registerUser reads from params, because
		// everything travels through one untyped Object array.
		task.execute(deviceID,plumbingWork,tradeType,companySize, emailAddress, mobile, postcode, suburb, companyName, firstName, lastName);
		
	}
	
	public void setOnRegistrationCompleteListener(OnRegistrationCompleteListener l) {
		this.listener = l;
	}
	
	public interface OnRegistrationCompleteListener {
		public void onRegistrationComplete();
	}

    class RegistorTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
        	registerUser(params[0],params[1],params[2],params[3],params[4],params[5],params[6],params[7],params[8],params[9],params[10]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        	// Runs on the main thread after doInBackground returns; the listener fires whatever
        	// the post produced, because registerUser does not report a result.
        	if(listener!=null) {
        		listener.onRegistrationComplete();
        	}
        }
        
        public void registerUser(Object regId, Object plumbingWork, Object tradeType, Object companySize, Object email,
    			Object mobile, Object postcode, Object suburb, Object companyName, Object firstName, Object lastName) 
        {
        	
        	// The second argument is the plumbingWork list given to register; it feeds both the
        	// MemberType text and the Custom2 to Custom9 flags below.
        	List<Integer> plumbingWorkIndexes = (List<Integer>)plumbingWork;
        	
        	ArrayList<NameValuePair> paramsUser = new ArrayList<NameValuePair>();
            // String.valueOf turns a null argument into the text "null" rather than failing, so a
            // missing value is still sent as a field.
            paramsUser.add(new BasicNameValuePair("T", String.valueOf(regId)));
            paramsUser.add(new BasicNameValuePair("SiteRef", "YOUR_SITE_REF"));
            paramsUser.add(new BasicNameValuePair("AppID", "YOUR_APP_ID"));
            paramsUser.add(new BasicNameValuePair("MemberType", GetPlumbingWorks(plumbingWorkIndexes)));            
            paramsUser.add(new BasicNameValuePair("Occupation", String.valueOf(tradeType)));
            paramsUser.add(new BasicNameValuePair("Custom1", String.valueOf(companySize)));
            paramsUser.add(new BasicNameValuePair("Email", String.valueOf(email)));
            paramsUser.add(new BasicNameValuePair("Mobile", String.valueOf(mobile)));
            paramsUser.add(new BasicNameValuePair("Postcode", String.valueOf(postcode)));
            paramsUser.add(new BasicNameValuePair("Suburb", String.valueOf(suburb)));
            paramsUser.add(new BasicNameValuePair("CompanyName", String.valueOf(companyName)));
            paramsUser.add(new BasicNameValuePair("FirstName", String.valueOf(firstName)));
            paramsUser.add(new BasicNameValuePair("LastName", String.valueOf(lastName)));
            // One flag per plumbing work index
            paramsUser.add(new BasicNameValuePair("Custom2", (plumbingWorkIndexes.contains(0)? "1" : "0")));
            paramsUser.add(new BasicNameValuePair("Custom3", (plumbingWorkIndexes.contains(1)? "1" : "0")));
            paramsUser.add(new BasicNameValuePair("Custom4", (plumbingWorkIndexes.contains(2)? "1" : "0")));
            paramsUser.add(new BasicNameValuePair("Custom5", (plumbingWorkIndexes.contains(3)? "1" : "0")));
            paramsUser.add(new BasicNameValuePair("Custom6", (plumbingWorkIndexes.contains(4)? "1" : "0")));
            paramsUser.add(new BasicNameValuePair("Custom7", (plumbingWorkIndexes.contains(5)? "1" : "0")));
            paramsUser.add(new BasicNameValuePair("Custom8", (plumbingWorkIndexes.contains(6)? "1" : "0")));
            // Only indexes 0 to 7 get a flag: for the list [1, 7], Custom3 and Custom9 are "1" and
            // the other six are "0". Higher indexes appear only in MemberType.
            paramsUser.add(new BasicNameValuePair("Custom9", (plumbingWorkIndexes.contains(7)? "1" : "0")));
            
            WebDataFetcher.getByteArrayFromWebPost("https://registration.example/handbook/Register.ashx", paramsUser);
        }
        
        /**
         * Joins the labels from the plumbing_work_values resource array at each selected index, in
         * list order, separated by a comma and a space: indexes [2, 0] give the label at 2, then
         * ", ", then the label at 0. An empty list gives an empty string, and an index outside the
         * array throws.
         */
        private String GetPlumbingWorks(List<Integer> plumbingWorks) {
        	String value = "";
        	String[] plumbersWorkValues = PlumbersHandbook.getContext().getResources().getStringArray(R.array.plumbing_work_values);     	
        	
        	for(int i = 0; i < plumbingWorks.size(); i++) {

        		if(value.length() > 0) {
        			value += ", ";
        		}
        		
        		value += plumbersWorkValues[plumbingWorks.get(i)];
        	}
        	
        	return value;
        }
    }

}
