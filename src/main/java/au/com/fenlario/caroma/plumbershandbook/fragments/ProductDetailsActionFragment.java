/*
 * Shows the action screen for one product, found by the ID in the fragment arguments, and lets the
 * user add it to a job, toggle it as a favourite, email links to its PDFs and look up stock ETAs.
 * Three radio buttons choose where the ETAs come from: each preferred merchant, the device's last
 * known location from a location-services client, or a suburb picked in a separate activity and
 * returned through onActivityResult. Each source starts ETAAsync requests whose completion
 * callbacks fill the stock list and set the disclaimer text. The suburb field holds the picked
 * suburb so the show-stores button can open the store locator by suburb rather than by current
 * position; each ETA source click clears it first. The location client is built at the end of
 * onCreateView, connected only when the location option is clicked, and disconnected when no
 * location exists or once results arrive.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.ETAMerchantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.ETAAsync;
import au.com.fenlario.caroma.plumbershandbook.async.ETAAsync.OnCompleteListener;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItemHeader;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Product;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActionFragment extends Fragment implements
		ConnectionCallbacks, OnConnectionFailedListener {

	/**
	 * Argument key for the product ID; because it is read with getInt, a missing key yields 0.
	 */
	public final static String ID = "ID";
	/**
	 * Argument key for a parcelable list of ETARequest items, which is passed unchanged to every
	 * ETA lookup.
	 */
	public final static String PRODUCT_CODES = "Product_Codes";

	private TextView emptyList;
	private Button buttonShowStoresInArea;
	private ListViewEx stockListView;
	private EditText postcodeText;
	private GoogleApiClient googleApiClient;
	private List<ETARequest> product_codes;
	private TextView etaDisclaimer;
	/**
	 * Suburb returned by the suburb picker; while null, the store locator is opened at the current
	 * position instead.
	 */
	private Suburb suburb = null;
	private int product_id;

	/**
	 * Request code that onActivityResult matches to recognise the suburb picker's reply.
	 */
	private final static int SUBURB_SELECTION_REQUEST = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Records a screen view with the analytics tracker each time the view is created.
		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Product Action Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		Bundle b = getArguments();

		product_id = b.getInt(ID);

		// Declared final so the click listeners below can capture it; the favourite toggle changes
		// the flag on this same object.
		final Product product = DataFactory.getProduct(product_id);

		product_codes = b.getParcelableArrayList(PRODUCT_CODES);

		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(product.getName());
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		View rootView = inflater.inflate(R.layout.product_details_action,
				container, false);

		emptyList = (TextView) rootView.findViewById(R.id.empty);
		stockListView = (ListViewEx) rootView.findViewById(R.id.stockETA);
		// The empty view is shown whenever the list's adapter has no rows, including before any
		// ETA source is chosen.
		stockListView.setEmptyView(emptyList);

		etaDisclaimer = (TextView) rootView.findViewById(R.id.disclamer);

		// Button show store on map
		buttonShowStoresInArea = (Button) rootView.findViewById(R.id.buttonShowStoresInArea);
		buttonShowStoresInArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// A suburb exists only after a successful picker result; otherwise the locator is
				// told to use the current position.
				if(suburb != null){
					b.putParcelable("BY_SUBURB", suburb);
				}else{
					b.putBoolean("CURRENT_POSITION", true);
				}
				
				StoreLocatorFragment fragment = new StoreLocatorFragment();
				fragment.setArguments(b);
				// Replacing the container fragment and adding to the back stack lets Back return
				// to this screen.
				getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment)
						.addToBackStack(null).commit();
			}
		});

		// Button add to job
		Button addToJob = (Button) rootView.findViewById(R.id.btnAddToJob);
		addToJob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("PRODUCT_ID", product_id);
				b.putString("PRODUCT_NAME", product.getName());
				b.putInt("BRAND_COLOUR", product.getBrandColor());
				b.putInt("TEXT_COLOUR", product.getTextColor());
				
				AddToJobListFragment fragment = new AddToJobListFragment();
				fragment.setArguments(b);
				getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
			}
		});

		// Add to favourites
		Button addToFavourites = (Button) rootView
				.findViewById(R.id.btnAddToFavourites);
		addToFavourites.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both calls use the flag as it was before the flip, so storage and memory agree;
				// e.g. a non-favourite is stored as true, then set true, so the toast reads "Added
				// to favourites".
				DataFactory.setProductAsFavourite(product_id, !product.isFavourite());
				product.setFavourite(!product.isFavourite());

				String toastMessage;
				int drawable;

				if (product.isFavourite()) {
					toastMessage = "Added to favourites";
					drawable = R.drawable.ic_product_action_favourite_on;
				} else {
					toastMessage = "Removed from favourites";
					drawable = R.drawable.ic_product_action_favourite_off;
				}

				((Button) v).setCompoundDrawablesWithIntrinsicBounds(0,
						drawable, 0, 0);

				Toast toast = Toast.makeText(getActivity(), toastMessage,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});

		// The starting icon mirrors the favourite flag at the time the view is created.
		int drawable;
		if (product.isFavourite()) {
			drawable = R.drawable.ic_product_action_favourite_on;
		} else {
			drawable = R.drawable.ic_product_action_favourite_off;
		}
		addToFavourites.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0,
				0);

		
		// Send links to the product PDFs by email
		Button sendEmail = (Button) rootView
				.findViewById(R.id.btnSendEmail);
		sendEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An empty string means no link; the body-building steps below test the length to
				// decide which sections to include.
				String linkPH = "";
				String linkII = "";
				
				if(product.getPDF_PlumbersHandbook() != null && product.getPDF_PlumbersHandbook().length() > 0){

					// A catalogue ID of 0 selects the handbook PDF location; any other ID is
					// inserted as a path segment, e.g. ID 42 and file name "abc" end in
					// "/42/abc.pdf".
					if(product.getCatalogueId() == 0){						
						linkPH = "https://docs.example/handbook/pdfs/" + product.getPDF_PlumbersHandbook() + ".pdf";
					}else{
						linkPH = "http://assets.example/productmaster/uploaded_files/assets/8/" 
							+ Integer.toString(product.getCatalogueId()) + "/" + product.getPDF_PlumbersHandbook() + ".pdf";
					}
				}
				
				if(product.getPDF_InstallationInstructions() != null && product.getPDF_InstallationInstructions().length() > 0){
					
					if(product.getCatalogueId() == 0){
						linkII = "https://docs.example/handbook/pdfs/" + product.getPDF_InstallationInstructions() + ".pdf";
					}else{						
						linkII = "http://assets.example/productmaster/uploaded_files/assets/8/" 
								+ Integer.toString(product.getCatalogueId()) + "/" + product.getPDF_InstallationInstructions() + ".pdf";
					}
				}

				// The body holds the bold product name and clickable links, then plain-text copies
				// of the same URLs between star separators for mail clients that do not render
				// links.
				StringBuilder builder = new StringBuilder().append("<p><strong>" + product.getName() + "</strong></p>");
				if(linkPH.length() > 0)
					builder.append("<p><a href=\"" + linkPH + "\">View Plumber's Handbook</a></p>");
				if(linkII.length() > 0)
					builder.append("<p><a href=\"" + linkII + "\">View Installation Guidelines</a></p>");
				builder.append("<p>************</p>");
				builder.append("<p>If you are not able to click on the link(s) above, copy and paste following text into a browser</p>");
				if(linkPH.length() > 0){
					builder.append("<p><strong>Plumbers's Handbook - </strong></p>");
					builder.append("<p>" + linkPH + "</p>");
				}
				if(linkII.length() > 0){
					builder.append("<p><strong>Installation Instructions - </strong></p>");
					builder.append("<p>" + linkII + "</p>");
				}
				builder.append("<p>************</p>");
				
				// ACTION_SENDTO with a bare mailto URI limits the choice to email apps;
				// Html.fromHtml turns the HTML body into styled text for the extra.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Plumbers Handbook: " + product.getName());
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(builder.toString()));
				startActivity(shareIntent);
			}
		});
		
		// The email button is shown only when at least one PDF name is non-empty, the same test
		// used to build the links.
		if((product.getPDF_PlumbersHandbook() != null && product.getPDF_PlumbersHandbook().length() > 0) || (product.getPDF_InstallationInstructions() != null && product.getPDF_InstallationInstructions().length() > 0))
			sendEmail.setVisibility(View.VISIBLE);
		else
			sendEmail.setVisibility(View.GONE);
		
		
		
		final RadioButton preferredMerchant = (RadioButton) rootView.findViewById(R.id.preferredMerchant);
		final RadioButton etaByLocation = (RadioButton) rootView.findViewById(R.id.etaCurrentLocation);
		final RadioButton etaByPostcode = (RadioButton) rootView.findViewById(R.id.etaPostcode);
		
		// Each checked listener unchecks the other two options, so only one ETA source appears
		// selected at a time.
		preferredMerchant.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etaByLocation.setChecked(false);
					etaByPostcode.setChecked(false);
				}
			}
		});
		// The lookup runs on every click, so tapping an already checked option reloads the ETAs.
		preferredMerchant.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				suburb = null;
				// Hidden because merchant results are not tied to a suburb or position.
				buttonShowStoresInArea.setVisibility(View.GONE);
				
				List<Merchant> merchants = DataFactory.getPreferredMerchants();
				if(merchants.size() > 0){
					// One list and adapter are shared by all requests; each merchant's results are
					// appended when its request completes, so rows appear in completion order
					// rather than merchant order.
					final List<ETAItemHeader> etaMerchants = new ArrayList<ETAItemHeader>();
					final ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), etaMerchants);
					stockListView.setAdapter(adapter);
					emptyList.setText(R.string.empty_list_eta);
					
					for(Merchant m: merchants){
						ETAAsync etaAsync = new ETAAsync(getActivity());
						etaAsync.setOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(List<ETAItemHeader> list) {
								etaMerchants.addAll(list);
								adapter.notifyDataSetChanged();
							}
						});
						// One request is started per preferred merchant account.
						etaAsync.getList(m.getAccount(), product_codes);
					}
					
					etaDisclaimer.setText(R.string.eta_disclaimer_merchant);
				}else{
					// With no preferred merchants, the dialog offers to open the registration
					// screen where they can be chosen.
					new AlertDialog.Builder(getActivity()).setMessage("No preferred merchants were selected.")
						.setPositiveButton("Select", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single,
										new RegisterFragment()).addToBackStack(null).commit();
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								}
							}).show();
				}
			}
		});

		etaByLocation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preferredMerchant.setChecked(false);
					etaByPostcode.setChecked(false);
				}
			}
		});
		// Only starts the connection; the lookup itself runs in onConnected once the client
		// connects.
		etaByLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				suburb = null;
				googleApiClient.connect();
			}
		});

		etaByPostcode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preferredMerchant.setChecked(false);
					etaByLocation.setChecked(false);
				}
			}
		});
		etaByPostcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				suburb = null;
				Intent intent = new Intent(getActivity(),SuburbSelectionActivity.class);
				startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
			}
		});

		
		postcodeText = (EditText) rootView.findViewById(R.id.postcode);
		// Tapping the postcode field opens the same picker and checks the postcode option, whose
		// listener then unchecks the other two.
		postcodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				suburb = null;
				Intent intent = new Intent(getActivity(),SuburbSelectionActivity.class);
				startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
				
				etaByPostcode.setChecked(true);
			}
		});
		
		// Built here but not connected until the location option is clicked.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or any other request code is ignored, which leaves suburb null.
		if(requestCode == SUBURB_SELECTION_REQUEST && resultCode == Activity.RESULT_OK){			
			Bundle b = data.getExtras();
			suburb = (Suburb)b.getParcelable("SUBURB");
			
			ETAAsync etaAsync = new ETAAsync(getActivity());
			etaAsync.setOnCompleteListener(new OnCompleteListener() {
				@Override
				public void onComplete(List<ETAItemHeader> list) {
					// A fresh adapter replaces any earlier results, and the store button is shown
					// only when at least one row came back.
					ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
					stockListView.setAdapter(adapter);
					emptyList.setText(R.string.empty_list_eta);
					
					if(list.size() > 0){
						buttonShowStoresInArea.setVisibility(View.VISIBLE);
					}else{						
						buttonShowStoresInArea.setVisibility(View.GONE);
					}
					
					etaDisclaimer.setText(R.string.eta_disclaimer_location);
					}
				});
			// Looks up ETAs by the picked suburb's postcode and name.
			etaAsync.getList(suburb.getPostcode(), suburb.getName(), product_codes);
			
			// Shows the picked suburb in the postcode field using its string form.
			postcodeText.setText(suburb.toString());
		}
	}


	/**
	 * Connection failures are ignored, so the list keeps whatever it showed before.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result){
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Uses the last cached fix, which is null when no location has been recorded.
		Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		
		// No last known position available
		if(location == null){
			// Disconnecting lets the next location click call connect again and reach onConnected
			// once more.
			googleApiClient.disconnect();
			return;
		}
		
		// Same result handling as the suburb path, plus disconnecting the client when done.
		ETAAsync etaAsync = new ETAAsync(getActivity());
		etaAsync.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(List<ETAItemHeader> list) {
				ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
				stockListView.setAdapter(adapter);
				emptyList.setText(R.string.empty_list_eta);
				
				if(list.size() > 0){
					buttonShowStoresInArea.setVisibility(View.VISIBLE);
				}else{						
					buttonShowStoresInArea.setVisibility(View.GONE);
				}
				
				etaDisclaimer.setText(R.string.eta_disclaimer_location);
				// Disconnecting after the results arrive means a later click reconnects and reads
				// a newer last location.
				googleApiClient.disconnect();
			}
		});
		
		// Looks up ETAs by latitude and longitude.
		etaAsync.getList(location.getLatitude(), location.getLongitude(), product_codes);
	}

	/**
	 * Suspension is ignored; no lookup is retried.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}
}
