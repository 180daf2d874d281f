/*
 * Shows a grid of product groups for one brand, whose id arrives as the "C" argument. The id picks
 * the action bar title and the analytics screen name, and DataFactory.getGroups supplies the
 * grid's data. Tapping a tile reads the group's id, name and PDF path from the tile's view tags;
 * an empty PDF path opens that group's product list in the left pane, otherwise the PDF is shown
 * directly.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//Action bar
		ActionBar ab = this.getActivity().getActionBar();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.show();

		//Set the title
		final int brand_id = this.getArguments().getInt("C");
		
		// Brand ids 1, 2, 3, 4 and 8 each select their own title string; for example the home
		// screen's second brand button passes 3.
		int headerTextResource = 0;
		if (brand_id == 1){headerTextResource = R.string.title_caroma;}
		if (brand_id == 3){headerTextResource = R.string.title_fowler;}
		if (brand_id == 2){headerTextResource = R.string.title_dorf;}
		if (brand_id == 4){headerTextResource = R.string.title_stylus;}
		if (brand_id == 8){headerTextResource = R.string.title_cristina;}
		
		//Track this action
		Tracker t = PlumbersHandbook.getTracker();
        // The screen name is built from the same resolved title string the action bar uses.
        t.setScreenName("Brand: " + getResources().getString(headerTextResource));
        t.send(new HitBuilders.ScreenViewBuilder().build());

		ab.setTitle(headerTextResource);

		//Inflate
	    View rootView = inflater.inflate(R.layout.group_list, container, false);
	    
		GridView grid = (GridView)rootView.findViewById(R.id.groupList);
		
		
		// The grid's rows are the groups DataFactory returns for this brand id.
		List<ProductGroup> list = DataFactory.getGroups(brand_id);
		
		GroupListAdapter adapter = new GroupListAdapter(getActivity(), R.layout.group_tile, list);

		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				
				// Each tile view carries its group's id, name and PDF path as keyed tags; the
				// casts require an Integer and two Strings.
				int group_id = (Integer) v.getTag(R.id.TAG_GROUP_ID);
				String group_name = (String) v.getTag(R.id.TAG_GROUP_NAME);
				String group_pdf =  (String) v.getTag(R.id.TAG_GROUP_PDF);
				
				// An empty PDF path means the group is browsed as a list of products instead of a
				// single document.
				if (group_pdf.length() == 0){
					
					FragmentManager fm = getActivity().getFragmentManager();
					
					FragmentTransaction ft = fm.beginTransaction();
					ProductListFragment fragment = new ProductListFragment();

					
			         Bundle b = new Bundle();
			         // The product list gets the group id, the brand id and the group name for its
			         // label.
			         b.putInt("G", group_id);
			         b.putInt("B", brand_id);
			         b.putString("Label", group_name);
			         fragment.setArguments(b);
					
					ft.replace(R.id.fragment_left_or_single, fragment);
					// Added to the back stack so Back returns to this grid.
					ft.addToBackStack(null);
					ft.commit();
				}
				else{
					
					//Open the PDF
					PDFPresenter.showPDF(v.getContext(), group_pdf, group_name, 0, true, 0, false, 0, 0);
				}
				
			}
	     });
		
	    return rootView;
		
	}
	
	
}
