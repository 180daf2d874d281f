/*
 * Shows the product groups of one brand in a grid; the brand is chosen by the integer argument "C"
 * that the home screen passes. The brand ID sets the action-bar title and the analytics screen
 * name, and DataFactory supplies that brand's groups to the adapter. On a tap, the group ID, name
 * and PDF path are read from the tapped view's tags. A group with an empty PDF path opens a
 * ProductListFragment for that group, and any other group opens its PDF directly.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.GroupListAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.ProductGroup;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class GroupListFragment extends Fragment {
	
	
	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {
		
		// Get the action bar so we can customise it
		final ActionBar ab = getActivity().getActionBar();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.show();
		
		// Work out the title, based on selected brand
		final int brand_id = getArguments().getInt("C");

		// IDs 1, 2, 3, 4 and 8 each map to a title string, and the same resource feeds the screen
		// name below: ID 3 gives "Brand: " followed by that title.
		int headerTextResource = 0;
		if (brand_id == 1) {headerTextResource = R.string.title_caroma;}
		if (brand_id == 3) {headerTextResource = R.string.title_fowler;}
		if (brand_id == 2) {headerTextResource = R.string.title_dorf;}
		if (brand_id == 4) {headerTextResource = R.string.title_stylus;}
		if (brand_id == 8) {headerTextResource = R.string.title_cristina;}
		
		final Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Brand: "+getResources().getString(headerTextResource));
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		ab.setTitle(headerTextResource);
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.group_list, container, false);
		GridView grid = (GridView) rootView.findViewById(R.id.groupList);
		
		// Get the data
		List<ProductGroup> list = DataFactory.getGroups(brand_id);
		
		// Create adapter
		GroupListAdapter adapter = new GroupListAdapter(getActivity(), R.layout.group_tile, list);
		grid.setAdapter(adapter);
		
		// Set the on item click listener
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(	AdapterView<?> parent,
										View v,
										int position,
										long id) {
				// The tags are cast without checks, so every tile must carry all three, with a
				// non-null PDF string, or the tap fails here.
				final int group_id = (Integer) v.getTag(R.id.TAG_GROUP_ID);
				final String group_name = (String) v.getTag(R.id.TAG_GROUP_NAME);
				final String group_pdf = (String) v.getTag(R.id.TAG_GROUP_PDF);
				
				// With an empty PDF path, the group opens as a product list. ProductListFragment
				// receives the group ID as "G", the brand as "B" and the name as "Label".
				if ( group_pdf.length() ==0) {
					// Open the group details display
					FragmentManager fm = getActivity().getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ProductListFragment fragment = new ProductListFragment();
				    Bundle b = new Bundle();
				    b.putInt("G", group_id);
				    b.putInt("B", brand_id);
				    b.putString("Label",group_name);
				    fragment.setArguments(b);
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();
				} else {
                	// A group PDF is tied to no single product, so the product ID, favourite flag
                	// and both colours are passed as 0 and false.
                	PDFPresenter.showPDF( v.getContext(), group_pdf, group_name, 0, false, 0, false, 0, 0 );				
				}
			}
		});
		return rootView;
	}

}
