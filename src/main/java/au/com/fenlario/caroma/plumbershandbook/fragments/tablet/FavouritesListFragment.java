/*
 * Shows the user's favourite products as a list on the tablet layout, with a product count above
 * it and an empty-list message when there are none. onCreateView sets up the action bar, records a
 * screen view, finds the views and calls populateListView, which reloads favourites from
 * DataFactory and builds a fresh adapter each time it runs. Tapping a row marks just that product
 * as selected, while the adapter's action listener opens details in the right pane (or a PDF),
 * toggles the favourite flag and rebuilds the list, or pushes an add-to-job screen onto the left
 * pane. The products and adapter fields are shared by the row click listener and populateListView,
 * so clicks always act on the latest list.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.ProductListAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.Product;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.AddToJobListFragment;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FavouritesListFragment extends Fragment {
	
	/**
	 * Replaced by each populateListView call; the row click listener reads whichever list is
	 * current.
	 */
	private List<Product> products = null;
	private TextView productCount;
	private ListView productList;
	private ProductListAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle(R.string.title_favourites);
		ab.setDisplayHomeAsUpEnabled(true);
		
		View rootView = inflater.inflate(R.layout.products_list, container, false);
		
		TextView emptyList = (TextView) rootView.findViewById(R.id.noItemsInList);
		emptyList.setText(R.string.empty_list_favourites);
		
		productCount = (TextView) rootView.findViewById(R.id.products_count);
		productList = (ListView) rootView.findViewById(R.id.products_list);
		// The list view shows this message instead of rows whenever the adapter has no items.
		productList.setEmptyView(emptyList);
		
		Tracker t = PlumbersHandbook.getTracker();
        t.setScreenName("Favourites Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

		// Must run after productCount and productList are assigned, since populateListView writes
		// to both.
		populateListView();
		
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Clearing every product first keeps at most one row selected.
				for (Product product : products) {
					product.setSelected(false);
				}
				
				Product selectedProduct = (Product) parent.getItemAtPosition(position);
				selectedProduct.setSelected(true);
				// Redraws the rows so the changed selection flags show.
				adapter.notifyDataSetChanged();
			}
		});
		
		return rootView;
	}
	
	private void populateListView() {
		
		//TODO: ensure that selected item retained when we repopulate the list
		
		products = DataFactory.getFavourites();
		
		// getQuantityString picks the plural form from the size and also passes the size as the
		// format argument, so 1 favourite and 3 favourites get different wording.
		productCount.setText(getResources().getQuantityString(R.plurals.number_of_products, products.size(), Integer.valueOf(products.size())));
		
		// A new adapter over the freshly loaded list; it replaces the previous adapter when set on
		// the list view below.
		adapter = new ProductListAdapter(getActivity(), products);
		
		adapter.setOnProductActionListner(new ProductListAdapter.OnProductActionListner(){

			// Opens the details fragment in the right frame, or the PDF when there is no detail view
			@Override
			public void onViewDetailsClicked(Product product) {

				int product_id = product.getID();
				String product_name = product.getName();
				String product_pdf = product.getPDF_PlumbersHandbook();
				boolean product_has_detail_view = product.hasDetailsView();
				
		    	if ( product_has_detail_view == false){
		    		// since this item does not have a detail view, we simply open the PDF
		    		PDFPresenter.showPDF( getActivity(), product_pdf, product_name, 0, true, product_id, product.isFavourite(), product.getBrandColor(), product.getTextColor());
		    	}
		    	else{
					// Details replace the right pane without a back stack entry, so Back does not
					// step through earlier detail views.
					ProductDetailsFragment fragment = new ProductDetailsFragment();
					Bundle b = new Bundle();
					b.putInt("PRODUCT_ID", product_id);
					fragment.setArguments(b);
	            	
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.fragment_right, fragment);
					ft.commit();
		    		
		    	}

				
			}

			@Override
			public void onFavouriteClicked(ImageButton view, Product product) {

				int product_id = product.getID();
				boolean product_is_favourite = product.isFavourite();
				
				// reverse the current state
				DataFactory.setProductAsFavourite(product_id, !product_is_favourite);
				product.setFavourite(!product_is_favourite );
				
				// product_is_favourite still holds the old value, so a product that was not a
				// favourite is now one and gets the "on" icon.
				if (!product_is_favourite) {
		        	view.setImageResource(R.drawable.ic_tb_favourite_on);
		        } else {
		        	view.setImageResource(R.drawable.ic_tb_favourite_off);
		        	
		        }
			
				// Reloads from DataFactory so the list and count reflect the change just stored,
				// and rebuilds the adapter and its listener.
				populateListView();

			}

			@Override
			public void onAddToJobClicked(Product product) {
				
				int product_id = product.getID();
				String product_name = product.getName();
				
				//Start a fragment
				Bundle b = new Bundle();
	            b.putInt("PRODUCT_ID", product_id);
	            b.putString("PRODUCT_NAME", product_name);
	            b.putInt("BRAND_COLOUR", product.getBrandColor());
	            b.putInt("TEXT_COLOUR", product.getTextColor());
	            
		    	AddToJobListFragment fragment = new AddToJobListFragment();
		    	fragment.setArguments(b);
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Replaces the left pane and records the change on the back stack, so Back returns
				// to the favourites list.
				ft.replace(R.id.fragment_left_or_single, fragment);
				ft.addToBackStack(null);
				ft.commit();
				
			}
			
		});
		
		productList.setAdapter(adapter);

	}
	
	
	
}
