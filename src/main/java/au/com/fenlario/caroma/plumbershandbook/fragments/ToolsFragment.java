/*
 * Runs the tools menu, where most buttons replace the left or single pane with another screen and
 * push it on the back stack. On large screens, tech assistance and tutorial go to the right pane
 * instead. The barcode button starts a ZXing scan, and onActivityResult maps the scanned text to a
 * product id and opens its details. The update button runs DataUpdaterAsync unless
 * DataUpdateService is already running. getUpdateDateButtonText rebuilds the button's caption from
 * stored preferences at creation and after each completed update.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.DataUpdateService;
import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.DataUpdaterAsync;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;

public class ToolsFragment extends Fragment {
	
	/**
	 * Written on every caption rebuild from SharedPreferences and read only inside that rebuild.
	 */
	private long installedVersion, lastUpdateDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Tracker t = PlumbersHandbook.getTracker();
	    t.setScreenName("Tools Screen");
	    t.send(new HitBuilders.ScreenViewBuilder().build());

		ActionBar ab = getActivity().getActionBar();
		ab.setTitle(R.string.title_tools);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		// The Up arrow is shown only on large screens.
		ab.setDisplayHomeAsUpEnabled(PlumbersHandbook.isScreenLarge());
		ab.show();

		View root = inflater.inflate(R.layout.tools, container, false);
		
		root.findViewById(R.id.showUOM)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity()
				.getFragmentManager().beginTransaction()
				.replace(R.id.fragment_left_or_single, new UOMConverterFragment()).addToBackStack(null).commit();
			}
		});

		root.findViewById(R.id.showRegister)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity()
				.getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_left_or_single,
						new RegisterFragment()).addToBackStack(null).commit();
				
			}
			
		});

		root.findViewById(R.id.showTechAssistance).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The right-pane replacement is not added to the back stack, so Back does
						// not undo it on large screens.
						if (!PlumbersHandbook.isScreenLarge()) {
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment_left_or_single,
											new TechAssistanceFragment()).addToBackStack(null)
									.commit();
						} else {
							getActivity().getFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment_right,
											new TechAssistanceFragment())
									.commit();
						}
					}
				});

		root.findViewById(R.id.showTutorial).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!PlumbersHandbook.isScreenLarge()) {
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment_left_or_single,
											new TutorialFragment()).addToBackStack(null)
									.commit();
						} else {
							getActivity().getFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment_right,
											new TutorialFragment()).commit();
						}
					}
				});

		root.findViewById(R.id.showStoreLocator).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Always uses the left or single pane. On large screens
						// StoreLocatorFragment fills the right pane with its own map.
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.replace(R.id.fragment_left_or_single,
										new StoreLocatorFragment()).addToBackStack(null)
								.commit();
					}
				});

		root.findViewById(R.id.showBarcode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						Tracker t = PlumbersHandbook.getTracker();
					    t.setScreenName("Barcode Scanner Screen");
					    t.send(new HitBuilders.ScreenViewBuilder().build());

						// Passing the fragment makes the scan result arrive in this fragment's
						// onActivityResult rather than the activity's.
						IntentIntegrator scanIntegrator = new IntentIntegrator(
								ToolsFragment.this);
						scanIntegrator.initiateScan();
					}
				});

		root.findViewById(R.id.showNews).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getActivity().getFragmentManager()
								.beginTransaction()
								.replace(R.id.fragment_left_or_single,
										new NewsFragment()).addToBackStack(null).commit();
					}
		});
		
		
		final Button updateDataButton = (Button) root.findViewById(R.id.updateData);
		updateDataButton.setText(getUpdateDateButtonText());
		updateDataButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts no updater while the service is running, so two updates never run through
				// this button at once.
				if(!DataUpdateService.isRunning()){
					DataUpdaterAsync updater = new DataUpdaterAsync(getActivity());
					updater.setOnProgressListener(new DataUpdaterAsync.OnProgressListener() {
						
						@Override
						public void onComplete(boolean withUpdate) {
							// Re-reads preferences, so the caption shows any new data version and
							// check date.
							updateDataButton.setText(getUpdateDateButtonText());
							if(!withUpdate){
								Toast.makeText(getActivity(), "No updates available",
										Toast.LENGTH_LONG).show();
							}
						}
					});
					updater.update();
				} else {
					Toast.makeText(getActivity(), "Update running",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// parseActivityResult returns null for request codes that are not ZXing's, and a cancelled
		// scan gives null contents. Both cases show the "No scan data received!" toast.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (scanningResult != null && scanningResult.getContents() != null) {
			String scanContent = scanningResult.getContents();

			int productID = 0;
			// Text starting with "http" is treated as a QR code URL and anything else as a
			// barcode; each has its own lookup.
			if (scanContent.startsWith("http")) {
				productID = DataFactory.getProductIDForQR(scanContent);
			} else {
				productID = DataFactory.getProductIDForBarcode(scanContent);
			}
			// Only a positive id opens product details; zero or below changes nothing and shows no
			// message.
			if (productID > 0) {
				ProductDetailsFragment fragment = new ProductDetailsFragment();
				Bundle b = new Bundle();
				b.putInt("PRODUCT_ID", productID);
				fragment.setArguments(b);
				getFragmentManager().beginTransaction()
						.replace(R.id.fragment_left_or_single, fragment)
						.addToBackStack(null).commit();
			}
		} else {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(), "No scan data received!",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private Spannable getUpdateDateButtonText() {
		
		// With nothing stored, the version defaults to 0 and the date to the current time.
		SharedPreferences prefs = getActivity().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
		installedVersion = prefs.getLong("CURRENT_DATA_VERSION", 0);
		lastUpdateDate = prefs.getLong("CURRENT_DATA_UPDATE_DATE", new Date().getTime());
		
		// Each %t conversion consumes its own argument, so the same Date is passed three times for
		// day, month and two-digit year.
		String lastUpdated = String.format("Last checked: %td/%tm/%ty\n",new Date(lastUpdateDate),new Date(lastUpdateDate),new Date(lastUpdateDate));
		String version = String.format("Data version: %d",installedVersion);
		
		String caption = lastUpdated + version;
		Spannable span = new SpannableString(lastUpdated + version);
		
		// The span covers only the second line. For version 12, "Data version: 12" is 16
		// characters, and those 16 characters after the date line are drawn at 60% size in gray.
		// indexOf finds the version line because the date line can never contain "Data version".
		span.setSpan(new RelativeSizeSpan(0.6f), caption.indexOf(version), caption.indexOf(version) + version.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.GRAY), caption.indexOf(version), caption.indexOf(version) + version.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return span;
	}
}
