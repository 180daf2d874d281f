/*
 * Shows merchant stores as markers on a MapView embedded in this fragment. The arguments give the
 * stores and an optional point to zoom to. Once the map is ready, the camera starts on the SYDNEY
 * constant, then fits all the markers, then zooms to the given point if there is one. Each
 * fragment lifecycle call is forwarded to the MapView, which needs these calls to work.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class StoreLocatorMapFragment extends Fragment {
	public static final String STORE_LIST = "STORE_LIST";
	public static final String ZOOM_LAT = "ZOOM_LAT";
	public static final String ZOOM_LON = "ZOOM_LON";
	
	static final LatLng SYDNEY = new LatLng(-33.883356, 151.209259);
	
	private GoogleMap map;
	private MapView mapView;
	private Merchant[] storesList;
	private double lat;
	private double lon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All three arguments are read each time the view is created. The zoom point defaults to
		// 0, 0 when it is absent.
		storesList = (Merchant[]) getArguments().getParcelableArray(STORE_LIST);
		lat = getArguments().getDouble(ZOOM_LAT, 0);
		lon = getArguments().getDouble(ZOOM_LON, 0);
		View root = inflater.inflate(R.layout.store_locator_map, container, false);
		mapView = (MapView) root.findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before it is used. The overrides
		// below forward the rest of the lifecycle.
		mapView.onCreate(savedInstanceState);
		MapsInitializer.initialize(this.getActivity());
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mapView.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap map) {
		        StoreLocatorMapFragment.this.map = map;
		        StoreLocatorMapFragment.this.map.getUiSettings().setZoomControlsEnabled(false);
		        StoreLocatorMapFragment.this.map.setMyLocationEnabled(true);
				StoreLocatorMapFragment.this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(SYDNEY,11f));
				StoreLocatorMapFragment.this.placeStorMarkers();
				// Both coordinates at 0 mean no zoom point was passed, so a real point at exactly
				// 0, 0 is ignored. When a point is given, this closer zoom is issued last and
				// takes over from the earlier camera moves.
				if(lon != 0 || lat != 0) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),15f));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			mapView.onSaveInstanceState(outState);
		} catch (NullPointerException e) {
			//KLUDGE :/
		}
	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	private void placeStorMarkers() {
		// Called only from the ready callback. It returns early until the map has been set.
		if (map == null)
			return;
		// Clearing first makes a repeat call redraw the markers instead of adding duplicates.
		map.clear();
		if (storesList != null && storesList.length > 0) {
			// The bounds grow to cover every store position, and the camera then fits them with 20
			// pixels of padding. An empty or missing list leaves the camera where it was.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Merchant store : storesList) {
				LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
				map.addMarker(new MarkerOptions().position(position).title(store.getName()));
				builder.include(position);
			}
			
			LatLngBounds bounds = builder.build();
			try {
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
			} catch (IllegalStateException e) {
				//Map may not have been laid out yet
			}
		}
	}
}
