/*
 * Finds merchants near a chosen suburb or the device's last known position and shows them as a
 * list plus map markers. Searches start from the fragment arguments, from the suburb picker's
 * result, or from the current-location icon. The icon connects the location client, and
 * onConnected reads a fix and runs the query. Every result goes through updateMerchantList, which
 * stores storesList for placeStorMarkers and the list's locate action. Small screens drive an
 * embedded MapView through this fragment's lifecycle callbacks, while large screens rebuild a
 * StoreLocatorMapFragment in the right pane.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.StoreListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.MerchantsAsync;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.StoreLocatorMapFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class StoreLocatorFragment extends Fragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Argument key for a Suburb parcelable; when present, onActivityCreated runs a search for it
	 * and puts its text in the search field.
	 */
	public static final String BY_SUBURB = "BY_SUBURB";
	/**
	 * Boolean argument; when true, onActivityCreated connects the location client so the first
	 * search uses the device position.
	 */
	public static final String CURRENT_POSITION = "CURRENT_POSITION";

	/**
	 * Request code sent to the suburb picker; onActivityResult acts only when it matches and the
	 * result is OK.
	 */
	private static final int SUBURB_SELECTION_REQUEST = 1;
	/**
	 * Starting camera centre for the embedded map, shown at zoom 11 until markers are placed.
	 */
	static final LatLng SYDNEY = new LatLng(-33.883356, 151.209259);

	/**
	 * Assigned only on small screens, so every lifecycle method that forwards to it repeats the
	 * same isScreenLarge check to avoid touching a null view.
	 */
	private MapView mapView;
	/**
	 * Stays null until onMapReady, so placeStorMarkers and the locate action both check it before
	 * use.
	 */
	private GoogleMap map;
	/**
	 * Connected only on demand; onConnected disconnects it after each search, so the next tap
	 * reconnects and searches again.
	 */
	private GoogleApiClient googleApiClient;
	private EditText postcodeFindStores;
	private ListView storesListView;
	/**
	 * Null until the first result and then replaced by each one; the map markers and the
	 * large-screen locate action both read it.
	 */
	private List<Merchant> storesList;
	private StoreListAdapter storesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_store_locator);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		Tracker t = PlumbersHandbook.getTracker();
	    t.setScreenName("Store Locator Screen");
	    t.send(new HitBuilders.ScreenViewBuilder().build());

		View root = inflater.inflate(R.layout.store_locator, container, false);

		// if small screen, show the embedded map, otherwise the map is shown
		// in the right pane
		if (!PlumbersHandbook.isScreenLarge()) {
			mapView = (MapView) root.findViewById(R.id.map);
			// MapView needs its host's onCreate before any other use, and MapsInitializer makes
			// CameraUpdateFactory usable before the map is ready.
			mapView.onCreate(savedInstanceState);
			MapsInitializer.initialize(getActivity());
		} else {
			StoreLocatorMapFragment fragment = new StoreLocatorMapFragment();
			Bundle b = new Bundle();
			// An empty store array gives the right pane a map with no markers until the first
			// result replaces the fragment.
			b.putParcelableArray("STORE_LIST", new Merchant[] {});
			fragment.setArguments(b);
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_right, fragment).commit();
		}

		// Built here but not connected; connect happens on an icon tap or through the
		// CURRENT_POSITION argument.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		postcodeFindStores = (EditText) root
				.findViewById(R.id.postcodeMerchants);
		// Tapping the field opens the suburb picker instead of taking typed text; the chosen
		// suburb comes back in onActivityResult.
		postcodeFindStores.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SuburbSelectionActivity.class);
				startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
			}
		});

		ImageView currentLocation = (ImageView) root
				.findViewById(R.id.currentLocationMerchants);
		currentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search itself runs in onConnected once the client reports a connection.
				googleApiClient.connect();
			}
		});

		TextView empty = (TextView) root.findViewById(R.id.empty);

		storesListView = (ListView) root.findViewById(R.id.merchantList);
		// The empty view is shown while no adapter is set or the result list has no merchants.
		storesListView.setEmptyView(empty);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!PlumbersHandbook.isScreenLarge()) {
			// The map and the merchant result can arrive in either order. Calling placeStorMarkers
			// here covers a result that came first, and updateMerchantList covers a map that came
			// first.
			mapView.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap map) {

					StoreLocatorFragment.this.map = map;

					StoreLocatorFragment.this.map.getUiSettings()
							.setZoomControlsEnabled(false);
					StoreLocatorFragment.this.map.setMyLocationEnabled(true);
					StoreLocatorFragment.this.map.animateCamera(CameraUpdateFactory
							.newLatLngZoom(SYDNEY, 11));

					placeStorMarkers();
				}
			});
		}

		Bundle b = getArguments();
		if (b != null) {
			if (b.getBoolean(CURRENT_POSITION, false)) {
				// Triggers onConnected, which searches around the last known location.
				googleApiClient.connect();
			}

			// Runs the same postcode-and-name query as a picker result, so both paths end in
			// updateMerchantList.
			if (b.getParcelable(BY_SUBURB) != null) {
				Suburb suburb = (Suburb) b.getParcelable(BY_SUBURB);
				MerchantsAsync merchantsAsync = new MerchantsAsync();
				merchantsAsync
						.setOnCompleteListener(new MerchantsAsync.OnCompleteListener() {

							@Override
							public void onComplete(List<Merchant> list) {
								updateMerchantList(list);
							}
						});
				merchantsAsync.getList(suburb.getPostcode(), suburb.getName());
				postcodeFindStores.setText(suburb.toString());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// MapView needs each host lifecycle event forwarded to it; onPause, onDestroyView,
		// onSaveInstanceState and onLowMemory below do the same.
		if (!PlumbersHandbook.isScreenLarge()) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!PlumbersHandbook.isScreenLarge()) {
			mapView.onPause();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (!PlumbersHandbook.isScreenLarge()) {
			mapView.onDestroy();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!PlumbersHandbook.isScreenLarge()) {
			try {
				mapView.onSaveInstanceState(outState);
			} catch (NullPointerException exception) {
				// Error saving instance state
			}
		}
	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		if (!PlumbersHandbook.isScreenLarge()) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SUBURB_SELECTION_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			// The picker returns its Suburb under the "SUBURB" extra; it is queried by postcode
			// and name, and the field shows its toString text.
			Suburb suburb = data.getExtras().getParcelable("SUBURB");
			MerchantsAsync merchantsAsync = new MerchantsAsync();
			merchantsAsync
					.setOnCompleteListener(new MerchantsAsync.OnCompleteListener() {

						@Override
						public void onComplete(List<Merchant> list) {
							updateMerchantList(list);
						}
					});
			merchantsAsync.getList(suburb.getPostcode(), suburb.getName());
			postcodeFindStores.setText(suburb.toString());
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Returns the fused provider's most recent cached fix, which is null when no fix has been
		// obtained yet.
		Location location = LocationServices.FusedLocationApi
				.getLastLocation(googleApiClient);

		// no known location yet
		if (location == null) {
			// Disconnecting here means the next icon tap connects again and gets another chance at
			// a fix.
			googleApiClient.disconnect();
			return;
		}

		MerchantsAsync merchantsAsync = new MerchantsAsync();
		merchantsAsync
				.setOnCompleteListener(new MerchantsAsync.OnCompleteListener() {

					@Override
					public void onComplete(List<Merchant> list) {
						updateMerchantList(list);
						// Disconnects only after the list is shown, so a later tap triggers a
						// fresh onConnected and search.
						googleApiClient.disconnect();
					}
				});

		// Uses the coordinate overload, unlike the suburb paths, which pass a postcode and name.
		merchantsAsync.getList(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Every result replaces the list, the adapter and its listener. On large screens it also
	 * replaces the right-pane map fragment. A result that arrives after the screen was left is
	 * dropped, and one that arrives while the activity is stopped still replaces the map pane.
	 */
	private void updateMerchantList(List<Merchant> list) {
		if (!isAdded()) {
			return;
		}

		storesList = list;
		storesAdapter = new StoreListAdapter(getActivity(), storesList, false);
		storesListView.setAdapter(storesAdapter);
		storesAdapter.setOnActionListener(new StoreListAdapter.OnActionListener() {

			@Override
			public void OnCallStore(String phone) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
			}

			@Override
			public void OnLocateStore(double latitude, double longitude) {
				// On small screens the embedded camera moves to the store at zoom 15. On large
				// screens the right pane is rebuilt with the whole list plus ZOOM_LAT and
				// ZOOM_LON.
				if (!PlumbersHandbook.isScreenLarge()) {
					if (map != null) {
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(latitude, longitude), 15));
					}
				} else {
					StoreLocatorMapFragment fragment = new StoreLocatorMapFragment();
					Bundle b = new Bundle();
					b.putParcelableArray(
							"STORE_LIST",
							storesList.toArray(new Merchant[storesList.size()]));
					b.putDouble("ZOOM_LAT", latitude);
					b.putDouble("ZOOM_LON", longitude);
					fragment.setArguments(b);
					getFragmentManager().beginTransaction()
							.replace(R.id.fragment_right, fragment).commit();
				}
			}
		});

		if (!PlumbersHandbook.isScreenLarge()) {
			// If the map is not ready yet, this does nothing, and onMapReady places the markers
			// later.
			placeStorMarkers();
		} else {
			StoreLocatorMapFragment fragment = new StoreLocatorMapFragment();
			Bundle b = new Bundle();
			b.putParcelableArray("STORE_LIST",
					list.toArray(new Merchant[list.size()]));
			fragment.setArguments(b);

			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_right, fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Clears every marker and then adds one per merchant, so repeated results never pile up. The
	 * camera is fitted to the bounds of all positions with 20 pixels of padding. On a null or
	 * empty list the map is only cleared, and the camera stays where it is.
	 */
	private void placeStorMarkers() {
		if (map != null) {
			map.clear();

			if (storesList != null && storesList.size() > 0) {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Merchant store : storesList) {
					LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
					map.addMarker(new MarkerOptions().position(position).title(
							store.getName()));
					builder.include(position);
				}
				LatLngBounds bounds = builder.build();
				// newLatLngBounds throws IllegalStateException when the map view has not been laid
				// out yet; the exception is swallowed, so the markers stay and the camera does not
				// move.
				try {
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(
							bounds, 20));
				} catch (IllegalStateException ise) {
				}
			}
		}
	}
}
