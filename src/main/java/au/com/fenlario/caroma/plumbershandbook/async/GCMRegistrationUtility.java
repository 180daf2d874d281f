/*
 * Registers the device with Google Cloud Messaging in the background, but only when no
 * registration id is stored yet. It posts the new id to a push registry, then saves the id and the
 * app version in shared preferences so later runs skip registration.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.WebDataFetcher;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

public final class GCMRegistrationUtility extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		Context context = PlumbersHandbook.getContext();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		String registrationID = PlumbersHandbook.getRegistrationId();

		// An empty id means the device has not registered yet; a non-empty one skips all work.
		if(registrationID.isEmpty()) {
			try {
				registrationID = gcm.register("YOUR_GCM_SENDER_ID");
				// The id is saved only after registerDevice returns. An IOException from register
				// skips both the post and the save, so the next run tries again.
				registerDevice(context, registrationID);

				// Persist the regID - no need to register again.
				SharedPreferences prefs = context.getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
				int appVersion = PlumbersHandbook.getAppVersion();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("REGISTRATION_ID", registrationID);
				editor.putInt("APP_VERSION", appVersion);
				// commit writes both values synchronously, which is acceptable here because this
				// runs off the UI thread.
				editor.commit();					        

			} catch (IOException ex) {
				// Registration failed; nothing is stored.
			}
		}
		
		return null;
	}

	/**
	 * Posts the id together with two fixed form fields; the reply is not read.
	 */
	private void registerDevice(Context context, String registrationId) {
		
		ArrayList<NameValuePair> paramsDevice = new ArrayList<NameValuePair>();
		paramsDevice.add(new BasicNameValuePair("T", registrationId));
		paramsDevice.add(new BasicNameValuePair("AppID", "1"));
		paramsDevice.add(new BasicNameValuePair("D", "1"));		
		WebDataFetcher.getByteArrayFromWebPost("https://push-registry.example/registration/push.ashx", paramsDevice);
	}
}
