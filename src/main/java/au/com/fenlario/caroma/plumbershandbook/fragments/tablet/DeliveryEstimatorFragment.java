/*
 * A tablet screen that builds a list of products with quantities and asks for delivery estimates
 * for them in one of three ways: the user's preferred merchants, the device's last known location,
 * or a suburb picked from a list. Products arrive from a product picker activity through
 * onActivityResult and are kept in the shared products list, which the list adapter displays and
 * from which each estimate request is built as code and quantity pairs. The location option
 * connects the GoogleApiClient and makes its request in onConnected, disconnecting afterwards,
 * while the suburb option makes its request when the suburb picker returns. Whichever of suburb or
 * location the last request left set decides what the stores-in-area button sends to the store map
 * in the right-hand pane.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.ProductSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.ETAMerchantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.adapters.JobProductsListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.ETAAsync;
import au.com.fenlario.caroma.plumbershandbook.async.MerchantsAsync;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItemHeader;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.RegisterFragment;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class DeliveryEstimatorFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request codes that onActivityResult uses to tell a product pick from a suburb pick, so the
	 * two values must differ.
	 */
	private final static int PRODUCT_SELECTION_REQUEST = 1;
	private final static int SUBURB_SELECTION_REQUEST = 2;

	/**
	 * Wraps the same products list object, so edits to products appear once refreshAdapter calls
	 * notifyDataSetChanged.
	 */
	private JobProductsListAdapter adapter;

	private TextView productListHeader;
	private ListView productList;

	private TextView etaDisclaimer;
	private ListViewEx stockListView;
	private TextView emptyList;
	private Button buttonShowStoresInArea;
	private EditText postcodeText;
	/**
	 * Set only when the suburb picker returns OK, and cleared by each estimate option before it
	 * starts its lookup.
	 */
	private Suburb suburb = null;
	private List<JobProductItem> products = new ArrayList<JobProductItem>();
	/**
	 * Non-null while the contextual delete bar is open; item clicks then highlight views directly
	 * instead of using the item selected flags.
	 */
	private ActionMode actionMode = null;
	private View selectedView = null;
	/**
	 * Read by deleteCurrent; set by both plain and long clicks.
	 */
	private JobProductItem selectedProduct = null;
	/**
	 * Overwritten on each onConnected, with null when the client has no cached fix.
	 */
	private Location location = null;
	/**
	 * Built at the end of onCreateView but connected only when the location option is clicked.
	 */
	private GoogleApiClient googleApiClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is not invoked and the reset item never appears.
		setHasOptionsMenu(true);

		ActionBar ab = getActivity().getActionBar();
		ab.show();

		ab.setTitle(R.string.title_delivery_estimator);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);

		View rootView = inflater.inflate(R.layout.delivery_estimator, container, false);

		TextView noProductsSelectedMessage = (TextView) rootView.findViewById(R.id.noItemsInList);

		productListHeader = (TextView) rootView.findViewById(R.id.productListHeader);
		productList = (ListView) rootView.findViewById(R.id.productList);
		// The empty view is shown in place of the list whenever products is empty.
		productList.setEmptyView(noProductsSelectedMessage);

		adapter = new JobProductsListAdapter(getActivity(), products);
		adapter.setOnActionListner(new JobProductsListAdapter.OnActionListner() {

			@Override
			public void onViewDetailsClicked(JobProductItem item) {
				int product_id = item.getProductID();
				String product_name = item.getName();
				String product_pdf = item.getPDF_PlumbersHandbook();
				boolean product_has_detail_view = item.hasDetailsView();

				// A product without a details screen opens its handbook PDF directly; otherwise
				// ProductDetailsFragment replaces the left pane and is added to the back stack, so
				// pressing back returns here.
				if (!product_has_detail_view) {
					PDFPresenter.showPDF(getActivity(), product_pdf, product_name, 0, false, product_id,
							item.isFavourite(), item.getBrandColor(), item.getTextColor());
				} else {
					Bundle b = new Bundle();
					b.putInt("PRODUCT_ID", product_id);

					ProductDetailsFragment fragment = new ProductDetailsFragment();
					fragment.setArguments(b);

					getActivity().getFragmentManager().beginTransaction()
							.replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
				}
			}

			@Override
			public void onQuantityChanged(EditText editText, JobProductItem item) {
				// qty stays 0 when the text does not parse, and only positive values are stored,
				// so "abc", an empty field or "0" keep the old quantity while "4" sets it to 4;
				// the keyboard is hidden in every case.
				int qty = 0;

				try {
					qty = Integer.parseInt(editText.getText().toString());
				} catch (NumberFormatException e) {
				}

				if (qty > 0) {
					item.setQty(qty);
					refreshAdapter();
				}

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}

			@Override
			public void onFavouriteClicked(ImageButton view, JobProductItem item) {
				int product_id = item.getProductID();
				boolean product_is_favourite = item.isFavourite();

				// Save the new favorites/wishlist product status
				DataFactory.setProductAsFavourite(product_id, !product_is_favourite);

				// Update our products object to reflect the favorites/wishlist
				// product status change
				item.setFavourite(!product_is_favourite);

				// The icon follows the new status, computed from the old one: an item that was not
				// a favourite now shows the "on" icon.
				if (!product_is_favourite) {
					view.setImageResource(R.drawable.ic_tb_favourite_on);
				} else {
					view.setImageResource(R.drawable.ic_tb_favourite_off);
				}

			}

			@Override
			public void onItemClick(View view, JobProductItem item) {
				// Outside action mode the selection is single: every item flag is cleared, one is
				// set, and the adapter redraws. Inside action mode the previous view's highlight
				// is removed and the tapped view is highlighted in its place.
				if (actionMode == null) {
					for (JobProductItem product : products) {
						product.setSelected(false);
					}

					item.setSelected(true);
					refreshAdapter();
				} else {
					if (selectedView != null) {
						selectedView.setBackgroundResource(android.R.color.transparent);
					}
					selectedView = view;

					selectedView.setBackgroundResource(R.color.selected_list_item);
				}

				selectedProduct = item;
			}

			@Override
			public void onItemLongClick(View view, JobProductItem item) {
				// A long press opens the contextual bar that holds delete; actionModeCallback
				// resets the highlight and actionMode when the bar closes.
				actionMode = getActivity().startActionMode(actionModeCallback);
				selectedView = view;
				view.setBackgroundResource(R.color.selected_list_item);
				selectedProduct = item;
			}

		});

		productList.setAdapter(adapter);

		// Opens the product picker; its result is merged into products in onActivityResult.
		rootView.findViewById(R.id.addProduct).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProductSelectionActivity.class);
				startActivityForResult(intent, PRODUCT_SELECTION_REQUEST);
			}
		});

		emptyList = (TextView) rootView.findViewById(R.id.empty);
		stockListView = (ListViewEx) rootView.findViewById(R.id.stockETA);
		stockListView.setEmptyView(emptyList);

		etaDisclaimer = (TextView) rootView.findViewById(R.id.disclamer);

		buttonShowStoresInArea = (Button) rootView.findViewById(R.id.buttonShowStoresInArea);
		buttonShowStoresInArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-null suburb means the last ETA came from the postcode option. Otherwise
				// the store map is centred on the location from onConnected. Each option clears
				// suburb before starting its own lookup, so with neither (a picker left without a
				// choice, or no fix) there is no area to show.
				if (suburb != null) {
					getMerchantListBySuburb();
				} else if (location != null) {
					getMerchantList();
				}
			}

		});

		// Each option's checked listener unchecks the other two, so at most one stays checked,
		// while its click listener starts that option's lookup.
		final RadioButton preferredMerchant = (RadioButton) rootView.findViewById(R.id.preferredMerchant);
		final RadioButton etaByLocation = (RadioButton) rootView.findViewById(R.id.etaCurrentLocation);
		final RadioButton etaByPostcode = (RadioButton) rootView.findViewById(R.id.etaPostcode);

		preferredMerchant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etaByLocation.setChecked(false);
					etaByPostcode.setChecked(false);
				}
			}
		});

		preferredMerchant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option needs at least one product; with none, a prompt offers to add one.
				if (products.size() > 0) {
					// Results from preferred merchants have no area to map, so the suburb is
					// cleared and the stores button is hidden.
					suburb = null;
					buttonShowStoresInArea.setVisibility(View.GONE);

					List<Merchant> merchants = DataFactory.getPreferredMerchants();
					if (merchants.size() > 0) {
						// One request per product, so two listed products give two code and
						// quantity pairs, and the same list is sent to every merchant.
						List<ETARequest> productCodes = new ArrayList<ETARequest>();
						for (JobProductItem product : products) {
							productCodes.add(new ETARequest(product.getCode(), product.getQty()));
						}

						// One lookup is started for each preferred merchant. Results are appended
						// to a shared list in the order the lookups finish, so with three
						// merchants the list fills in up to three steps; the adapter is attached
						// before any result arrives.
						final List<ETAItemHeader> etaMerchants = new ArrayList<ETAItemHeader>();
						final ETAMerchantListAdapter etaAdapter = new ETAMerchantListAdapter(getActivity(),
								etaMerchants);
						stockListView.setAdapter(etaAdapter);
						emptyList.setText(R.string.empty_list_eta);

						for (Merchant m : merchants) {
							ETAAsync etaAsync = new ETAAsync(getActivity());
							etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {

								@Override
								public void onComplete(List<ETAItemHeader> list) {
									etaMerchants.addAll(list);
									etaAdapter.notifyDataSetChanged();
								}
							});
							etaAsync.getList(m.getAccount(), productCodes);
						}

						// The disclaimer is set as soon as the lookups start, not when they
						// finish.
						etaDisclaimer.setText(R.string.eta_disclaimer_merchant);
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						// With no preferred merchants saved, the dialog offers to open
						// RegisterFragment in the left pane, with back returning here.
						alertDialogBuilder.setMessage("No preferred merchants were selected.")
								.setPositiveButton("Select", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										getActivity().getFragmentManager().beginTransaction()
												.replace(R.id.fragment_left_or_single, new RegisterFragment())
												.addToBackStack(null).commit();
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				} else {
					showNoProductsAdded();
				}
			}
		});

		etaByLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preferredMerchant.setChecked(false);
					etaByPostcode.setChecked(false);
				}
			}
		});

		etaByLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (products.size() > 0) {
					suburb = null;
					// The estimate request is made in onConnected once the client connects;
					// nothing else happens here.
					googleApiClient.connect();
				} else {
					showNoProductsAdded();
				}
			}
		});

		etaByPostcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preferredMerchant.setChecked(false);
					etaByLocation.setChecked(false);
				}
			}
		});

		etaByPostcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (products.size() > 0) {
					// The lookup runs in onActivityResult only if the picker returns OK, so a
					// cancelled picker leaves suburb null and the stores button does nothing.
					suburb = null;
					Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
					startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
				} else {
					showNoProductsAdded();
				}
			}
		});

		postcodeText = (EditText) rootView.findViewById(R.id.postcode);
		// Tapping the postcode field opens the same suburb picker and checks the postcode option,
		// which in turn unchecks the other two through their listeners.
		postcodeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suburb = null;
				Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
				startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
				etaByPostcode.setChecked(true);
			}
		});

		// Registers this fragment for the connect and failure callbacks; no connection is made
		// here.
		googleApiClient = new GoogleApiClient.Builder(this.getActivity()).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_del_est, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;

		// Reset clears the list in place, the same object the adapter holds, then refreshes the
		// count in the header; estimate results already shown are left as they are.
		switch (item.getItemId()) {
		case R.id.reset:
			products.clear();
			refreshAdapter();
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PRODUCT_SELECTION_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns a JobProductItem parcel under the "PRODUCT_ITEM" key.
				JobProductItem item = (JobProductItem) data.getExtras().getParcelable("PRODUCT_ITEM");

				// Increase the quantity if the product is already in the list
				boolean exists = false;
				// Matching is by product code, ignoring case, and a match adds exactly one:
				// picking "ABC" while "abc" has quantity 2 gives quantity 3, and the picked item
				// is dropped.
				for (JobProductItem current : products) {
					if (current.getCode().equalsIgnoreCase(item.getCode())) {
						current.setQty(current.getQty() + 1);
						exists = true;
						break;
					}
				}

				if (!exists) {
					products.add(item);
				}

				refreshAdapter();
			}
		}

		// A separate if rather than else-if; because the request codes differ, at most one branch
		// runs.
		if (requestCode == SUBURB_SELECTION_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// Stored before the lookup so the stores button can later search by this suburb.
				suburb = (Suburb) data.getExtras().getParcelable("SUBURB");

				List<ETARequest> productCodes = new ArrayList<ETARequest>();
				for (JobProductItem product : products) {
					productCodes.add(new ETARequest(product.getCode(), product.getQty()));
				}

				ETAAsync etaAsync = new ETAAsync(getActivity());
				etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {

					@Override
					public void onComplete(List<ETAItemHeader> list) {
						// Each result replaces the stock list's adapter. The stores button is
						// shown only when at least one result came back.
						ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
						stockListView.setAdapter(adapter);
						emptyList.setText(R.string.empty_list_eta);

						if (list.size() > 0) {
							buttonShowStoresInArea.setVisibility(View.VISIBLE);
						} else {
							buttonShowStoresInArea.setVisibility(View.GONE);
						}

						etaDisclaimer.setText(R.string.eta_disclaimer_location);
					}

				});
				// Looked up by the suburb's postcode and name.
				etaAsync.getList(suburb.getPostcode(), suburb.getName(), productCodes);

				// The field shows the suburb's toString text.
				postcodeText.setText(suburb.toString());
			}
		}
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing actionMode here sends the next plain click back to the selected-flag path
			// in onItemClick.
			if (selectedView != null) {
				selectedView.setBackgroundResource(android.R.color.transparent);
			}

			selectedView = null;
			actionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_job_product_list_context, menu);

			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			boolean returnValue = false;

			switch (item.getItemId()) {
			// Delete asks for confirmation first, and the contextual bar stays open while the
			// dialog shows.
			case R.id.delete_job:
				deleteCurrent();
				returnValue = true;
				break;
			}

			return returnValue;
		}
	};

	/**
	 * Does nothing when no product is selected; the removal uses whichever product selectedProduct
	 * holds when Yes is pressed.
	 */
	private void deleteCurrent() {
		if (selectedProduct != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setMessage("Remove product?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					products.remove(selectedProduct);
					refreshAdapter();
					selectedProduct = null;
					Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton("No", null);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Choosing Yes opens the picker with PRODUCT_SELECTION_REQUEST, so the result goes through the
	 * product branch of onActivityResult.
	 */
	private void showNoProductsAdded() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage("No products have been added. Add a product now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), ProductSelectionActivity.class);
						startActivityForResult(intent, PRODUCT_SELECTION_REQUEST);
					}
				}).setNegativeButton("No", null);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * The count is passed twice, once to pick the plural form and once as the format argument, so
	 * one product gives the singular wording.
	 */
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
		productListHeader.setText("Product List - "
				+ getResources().getQuantityString(R.plurals.number_of_products, products.size(), products.size()));
	}

	/**
	 * Required by OnConnectionFailedListener; when the connection fails onConnected is not
	 * reached, so no location request is made.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation returns the cached fix and can be null; no fresh location update is
		// requested.
		location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		// No last known location is available yet
		if (location == null) {
			googleApiClient.disconnect();
			return;
		}

		// Built from the products as they stand when the connection completes.
		List<ETARequest> productCodes = new ArrayList<ETARequest>();
		for (JobProductItem product : products) {
			productCodes.add(new ETARequest(product.getCode(), product.getQty()));
		}

		ETAAsync etaAsync = new ETAAsync(getActivity());
		etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {

			@Override
			public void onComplete(List<ETAItemHeader> list) {
				ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
				stockListView.setAdapter(adapter);
				emptyList.setText(R.string.empty_list_eta);

				if (list.size() > 0) {
					buttonShowStoresInArea.setVisibility(View.VISIBLE);
				} else {
					buttonShowStoresInArea.setVisibility(View.GONE);
				}

				etaDisclaimer.setText(R.string.eta_disclaimer_location);

				// The client is disconnected after each request, here and when there is no fix, so
				// each location click starts from a disconnected client.
				googleApiClient.disconnect();
			}

		});
		// Looked up by the latitude and longitude of the last fix.
		etaAsync.getList(location.getLatitude(), location.getLongitude(), productCodes);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Finds stores near location and opens StoreLocatorMapFragment in the right pane, passing
	 * ZOOM_LAT and ZOOM_LON so the map centres on the fix. The transaction is not added to the
	 * back stack.
	 */
	private void getMerchantList() {
		MerchantsAsync merchantsAsync = new MerchantsAsync();
		merchantsAsync.setOnCompleteListener(new MerchantsAsync.OnCompleteListener() {

			@Override
			public void onComplete(List<Merchant> list) {
				Bundle b = new Bundle();
				b.putParcelableArray("STORE_LIST", list.toArray(new Merchant[list.size()]));
				b.putDouble("ZOOM_LAT", location.getLatitude());
				b.putDouble("ZOOM_LON", location.getLongitude());

				StoreLocatorMapFragment fragment = new StoreLocatorMapFragment();
				fragment.setArguments(b);

				getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_right, fragment).commit();
			}

		});
		merchantsAsync.getList(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Same as getMerchantList, but searches by the suburb's postcode and name and passes no zoom
	 * position to the map.
	 */
	private void getMerchantListBySuburb() {
		MerchantsAsync merchantsAsync = new MerchantsAsync();
		merchantsAsync.setOnCompleteListener(new MerchantsAsync.OnCompleteListener() {

			@Override
			public void onComplete(List<Merchant> list) {
				Bundle b = new Bundle();
				b.putParcelableArray("STORE_LIST", list.toArray(new Merchant[list.size()]));

				StoreLocatorMapFragment fragment = new StoreLocatorMapFragment();
				fragment.setArguments(b);

				getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_right, fragment).commit();
			}

		});
		merchantsAsync.getList(suburb.getPostcode(), suburb.getName());
	}
}
