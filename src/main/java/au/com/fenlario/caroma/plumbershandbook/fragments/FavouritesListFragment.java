/*
 * Shows the user's favourite products as a list under a count header, sets the action-bar title
 * and logs a screen view. onCreateView wires the views and then calls populateListView, which
 * reloads the favourites from DataFactory, builds a new adapter and attaches the product action
 * callbacks. Tapping a row clears the selected flag on every product in the current list and sets
 * it on the tapped one. The products and adapter fields are shared by the row listener and the
 * callbacks. They are replaced each time the list is repopulated, so the listener always works on
 * the latest list.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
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
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FavouritesListFragment extends Fragment {
	private TextView productCount;
	private ListView productList;
	
	/**
	 * Reassigned on every populateListView call; the row click listener reads this field rather
	 * than a captured copy, so it follows the current list.
	 */
	private List<Product> products = null;
	private ProductListAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set the title in the action bar
		final ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle(R.string.title_favourites);
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.products_list, container, false);
		
		TextView emptyList = (TextView) rootView.findViewById( R.id.noItemsInList );
		emptyList.setText( R.string.empty_list_favourites );
		
		productCount = (TextView) rootView.findViewById(R.id.products_count);
		productList = (ListView) rootView.findViewById(R.id.products_list);
		// When the adapter has no rows, the ListView shows emptyList instead, with the favourites
		// message set just above.
		productList.setEmptyView( emptyList );
		
		// Track Google Analytics
		final Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Favourites Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Must run after productCount and productList are assigned above, because populateListView
		// writes to both.
		populateListView();
		
		// Setup an on click listener
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// Clear any selections first
            	for (Product product : products) {
					product.setSelected( false );
				}
            	
            	// And now self
            	Product product = (Product) parent.getItemAtPosition(position);
            	product.setSelected( true );
            	
            	// Update the list
            	adapter.notifyDataSetChanged();
            	
            }
        });
		
		return rootView;
	}
	
	
	/**
	 * Fill the product list with the favourite products
	 */
	private void populateListView() {

		products = DataFactory.getFavourites();

		// getQuantityString picks the plural form from the count and also formats the count into
		// it, so 1 gives the singular form and 3 the plural. An empty list still shows 0 here
		// while the list view shows its empty message.
		productCount.setText(getResources().getQuantityString(	R.plurals.number_of_products,
																products.size(),
																products.size() ));

		// A fresh adapter is built on each call; after setAdapter below, the old adapter and its
		// callbacks are no longer attached.
		adapter = new ProductListAdapter(getActivity(), products);

		adapter.setOnProductActionListner( new ProductListAdapter.OnProductActionListner() {
			@Override
			public void onViewDetailsClicked(Product product) {
				// Showing the product details
				int product_id = product.getID();
			    String product_name = product.getName();
			    String product_pdf = product.getPDF_PlumbersHandbook();
				boolean product_has_detail_view = product.hasDetailsView();
				// Products without a details view open their handbook PDF directly, passing their
				// favourite state and colours; the rest open ProductDetailsFragment keyed only by
				// PRODUCT_ID.
				if ( product_has_detail_view == false ) {
				    PDFPresenter.showPDF(	getActivity(), product_pdf, product_name, 0, false, product_id, product.isFavourite(), product.getBrandColor(), product.getTextColor() );
				} else {
	    			ProductDetailsFragment fragment = new ProductDetailsFragment();
	    	        Bundle b = new Bundle();
	    	        b.putInt( "PRODUCT_ID", product_id );
	    	        fragment.setArguments( b );
	    	        // addToBackStack lets Back return to this list after the new screen replaces
	    	        // the content of the left-or-single container.
	    	        getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
	    			.addToBackStack( null )
	    			.commit();
				}
			}
			@Override
			public void onFavouriteClicked(ImageButton view, Product product) {
				// Set the favourite image
				int product_id = product.getID();
				boolean product_is_favourite = product.isFavourite();
				// The new state is the inverse of the current one. It is written through
				// DataFactory first, then to the in-memory product, and the icon is set to match,
				// so a favourite becomes unfavoured and shows the off icon. The list is then
				// reloaded so the count and rows reflect the change.
				DataFactory.setProductAsFavourite( product_id, product_is_favourite == false );
				product.setFavourite( product_is_favourite == false );
				if ( product_is_favourite == false ) {
					view.setImageResource( R.drawable.ic_tb_favourite_on );
				} else {
					view.setImageResource( R.drawable.ic_tb_favourite_off );
				}
				
				// Refresh the list
				populateListView();
			}
			@Override
			public void onAddToJobClicked(Product product) {
				// Showing the add to job details
				int product_id = product.getID();
			    String product_name = product.getName();
				// The add-to-job screen gets the ID, name and both colours as arguments, with the
				// same back-stack handling as the details view.
				Bundle b = new Bundle();
				b.putInt( "PRODUCT_ID", product_id );
				b.putString( "PRODUCT_NAME", product_name );
				b.putInt( "BRAND_COLOUR", product.getBrandColor() );
				b.putInt( "TEXT_COLOUR", product.getTextColor() );
				AddToJobListFragment fragment = new AddToJobListFragment();
		        fragment.setArguments(b);
		        getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment )
		        .addToBackStack( null )
		       	.commit();
			}
		});
		
		productList.setAdapter( adapter );
		
	}
	
	
}
