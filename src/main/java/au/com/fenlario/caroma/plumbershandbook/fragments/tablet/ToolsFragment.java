/*
 * Builds the tablet tools menu. Each button opens a tool fragment, starts a barcode scan or starts
 * a data update, and the update button's caption shows when the data was last checked and its
 * version. Most tools replace the left pane with a back stack entry, while tech assistance and the
 * tutorial replace the right pane without one. The scan button hands off to the ZXing scanner; the
 * result comes back through onActivityResult and is mapped to a product id for a details screen.
 * The update button starts DataUpdaterAsync unless DataUpdateService is running, and rebuilds its
 * caption from shared preferences when the update finishes.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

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
import au.com.fenlario.caroma.plumbershandbook.fragments.RegisterFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.StoreLocatorFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.TechAssistanceFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.TutorialFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.UOMConverterFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;

public class ToolsFragment extends Fragment {
	/**
	 * Both fields are reloaded from shared preferences each time the caption is built, and are
	 * only read there.
	 */
	private long installedVersion;
	private long lastUpdateDate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Tools Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		ActionBar ab = getActivity().getActionBar();
		ab.setTitle(R.string.title_tools);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		// The up arrow is shown only on large screens.
		ab.setDisplayHomeAsUpEnabled(PlumbersHandbook.isScreenLarge());
		ab.show();
		View root = inflater.inflate(R.layout.tools, container, false);
		
		/*
		 * UOM Converter
		 */
		root.findViewById(R.id.showUOM).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tools that replace the left pane add a back stack entry, so Back returns to this
				// menu.
				getActivity().getFragmentManager()
				 .beginTransaction()
				 .replace(R.id.fragment_left_or_single, new UOMConverterFragment())
				 .addToBackStack(null)
				 .commit();
				
			}
		});
		
		/*
		 * Register
		 */
		root.findViewById(R.id.showRegister).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getActivity().getFragmentManager()
				 .beginTransaction()
				 .replace(R.id.fragment_left_or_single, new RegisterFragment())
				 .addToBackStack(null)
				 .commit();
			}
		});
		
		/*
		 * Tech Assitance
		 */
		root.findViewById(R.id.showTechAssistance).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {                      
				// The right pane is replaced without a back stack entry, so Back does not bring
				// back the panel that was there before.
				getActivity().getFragmentManager()
				 .beginTransaction()
				 .replace(R.id.fragment_right, new TechAssistanceFragment())
				 .commit();
			}
		});
		
		/*
		 * Tutorial
		 */
		root.findViewById(R.id.showTutorial).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_right, new TutorialFragment())
				.commit();
			}
		});
		
		
		/*
		 * Store Locator
		 */
		root.findViewById(R.id.showStoreLocator).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager()
				 .beginTransaction()
				 .replace(R.id.fragment_left_or_single, new StoreLocatorFragment())
				 .addToBackStack(null)
				 .commit();
			}
		});
		
		/*
		 * Scan Barcode
		 */
		root.findViewById(R.id.showBarcode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The scan is logged as its own screen before the scanner starts.
				Tracker t = PlumbersHandbook.getTracker();
			    t.setScreenName("Barcode Scanner Screen");
			    t.send(new HitBuilders.ScreenViewBuilder().build());
				// Passing the fragment makes the scan result arrive in this fragment's
				// onActivityResult.
				IntentIntegrator scanIntegrator = new IntentIntegrator(ToolsFragment.this);
				scanIntegrator.initiateScan();
			}
		});
		
		/*
		 * News
		 */
		root.findViewById(R.id.showNews).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_left_or_single, new NewsFragment())
				.addToBackStack(null)
				.commit();
			}
		});
		
		
		
		
		/*
		 * Update Shipped Data button
		 */
		final Button updateDataButton = (Button) root.findViewById(R.id.updateData);
		updateDataButton.setText(getUpdateDateButtonText());
		updateDataButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one update runs at a time: if the background service is already updating, a
				// toast says so instead.
				if(!DataUpdateService.isRunning()) {
					DataUpdaterAsync updater = new DataUpdaterAsync(getActivity());
					updater.setOnProgressListener(new DataUpdaterAsync.OnProgressListener() {
						
						@Override
						public void onComplete(boolean update) {
							// The caption is rebuilt after every finished update, so a new check
							// time or version appears at once. A false result also shows a 'no
							// updates' toast.
							updateDataButton.setText(getUpdateDateButtonText());
							if(!update){
								Toast.makeText(getActivity(), "No updates available", Toast.LENGTH_LONG).show();
							}
						}
					});
					updater.update();
				} else {
					Toast.makeText(getActivity(), "Update running", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		
		
		
		
		return root;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // parseActivityResult returns null for results that did not come from a scan, and a
	  // cancelled scan has null contents. Both cases fall through to the 'no scan data' toast.
	  IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	  if (scanningResult != null && scanningResult.getContents() != null) {
	    String scanContent = scanningResult.getContents();
		
		int productID;
		// QR codes carry a URL, anything else is looked up as a barcode
		if(scanContent.startsWith("http")) {
			productID = DataFactory.getProductIDForQR(scanContent);
		} else {
			productID = DataFactory.getProductIDForBarcode(scanContent);
		}
	    // An id of 0 or less means no product matched, and then nothing is shown. A match opens
	    // the product details in the left pane with a back stack entry.
	    if(productID > 0) {
	    	ProductDetailsFragment fragment = new ProductDetailsFragment();
	    	
			final Bundle b = new Bundle();
			b.putInt("PRODUCT_ID", productID);
			fragment.setArguments(b);
			
	    	getFragmentManager().beginTransaction()
			 .replace(R.id.fragment_left_or_single, fragment)
			 .addToBackStack(null)
			 .commit();
	    }
	  }
	  else{
	    Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
	        "No scan data received!", Toast.LENGTH_SHORT);
	    toast.show();
	  }
	}
	
	private Spannable getUpdateDateButtonText() {
		// A missing update date falls back to the current time, and a missing version falls back
		// to 0.
		SharedPreferences prefs = getActivity().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
		installedVersion = prefs.getLong("CURRENT_DATA_VERSION", 0);
		lastUpdateDate = prefs.getLong("CURRENT_DATA_UPDATE_DATE", new Date().getTime());
		
		// Each %t specifier consumes its own argument, so the same date is passed three times to
		// get the day, the month and the two-digit year.
		String lastUpdated = String.format("Last checked: %td/%tm/%ty\n", new Date(lastUpdateDate), new Date(lastUpdateDate), new Date(lastUpdateDate));
		String version = String.format("Data version: %d", installedVersion);
		
		String caption = lastUpdated+version;
		// The version line sits after the newline. For example, version 42 gives 'Data version:
		// 42', and both spans cover just that part, so it is drawn smaller and grey under the date
		// line.
		Spannable span = new SpannableString(lastUpdated+version);
		//use a smaller size
		span.setSpan(new RelativeSizeSpan(0.6f), caption.indexOf(version), caption.indexOf(version) + version.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//use a grey color
		span.setSpan(new ForegroundColorSpan(Color.GRAY), caption.indexOf(version), caption.indexOf(version) + version.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return span;
	}
}
