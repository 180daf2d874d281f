/*
 * Shows a list of products in one of three modes chosen by the "TYPE" argument: a brand's product
 * group, search results from a serialized SearchFilter, or the favourites. onCreateView reads the
 * arguments, sets the action bar title and empty-list text, logs a screen view to the analytics
 * tracker, loads the products from DataFactory and binds them to a ProductListAdapter. The
 * adapter's callbacks open a PDF, a details fragment or the add-to-job fragment, or toggle a
 * product's favourite flag. Tapping a row marks just that product as selected, and the options
 * menu adds a dial action.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import au.com.fenlario.caroma.plumbershandbook.data.ProductGroup;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;
import au.com.fenlario.caroma.plumbershandbook.util.SearchFilter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ProductListFragment extends Fragment {

	/**
	 * Read from the "G" argument, and only in group mode.
	 */
	private int group_id;
	private int brand_id;
	
	/**
	 * 0 is a group list, 1 is search results and 2 is favourites; any other value leaves products
	 * null.
	 */
	private int displayType;
	
	private SearchFilter filter;
	
	private ListView productList;
	
	/**
	 * Filled by onCreateView from DataFactory; the row click listener also walks this list to
	 * clear selection.
	 */
	private List<Product> products = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//Get Action bar and show it
		final ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
        
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
		// fragment.
		setHasOptionsMenu(true);
		
		//Get the bundle
		Bundle b = getArguments();
		// A missing "TYPE" defaults to 0, so the group list is shown.
		displayType = b.getInt("TYPE", 0);
		brand_id = b.getInt("B",0);
		
		//No up navigation on the favourites screen
		ab.setDisplayHomeAsUpEnabled(displayType != 2);  
		
		View rootView = inflater.inflate(R.layout.products_list, container, false);

		//Fetch views
		final TextView emptyList = (TextView) rootView.findViewById(R.id.noItemsInList);
		final TextView productCount = (TextView) rootView.findViewById(R.id.products_count);
		productList = (ListView) rootView.findViewById(R.id.products_list);
		
		productList.setEmptyView(emptyList);
		
		// Stays 0 when brand_id matches none of the cases below, for example when the "B" argument
		// is absent.
		int brandResource = 0;
		
		
        // Brand ids 1, 2, 3, 4 and 8 each map to a title string; the result is used only in group
        // mode, for the title and the screen name.
        switch (brand_id) {
		case 1:
			brandResource = R.string.title_caroma;
			break;
		case 4:
			brandResource = R.string.title_stylus;
			break;
		case 2:
			brandResource = R.string.title_dorf;
			break;
		case 3:
			brandResource = R.string.title_fowler;
			break;
		case 8:
			brandResource = R.string.title_cristina;
			break;
		}
        
        switch (displayType) {
			
			//Product list of a group
			case 0:
				
				ab.setTitle(brandResource);
				
				group_id = b.getInt("G");
				
				// The group can be null; the screen name is then the brand title followed by a
				// bare slash.
				ProductGroup groupData = DataFactory.getGroup(group_id);
				
				String groupName = "";
				
				if(groupData != null)
				{
					groupName = groupData.getName();
				}
				
				Tracker t = PlumbersHandbook.getTracker();
				t.setScreenName(getResources().getString(brandResource) + "/" +groupName);
				t.send(new HitBuilders.ScreenViewBuilder().build());
				
				products = DataFactory.getProducts(group_id);
				
				break;
				
			//Search results
			case 1:
				ab.setTitle(R.string.title_search_results);
				
				emptyList.setText(R.string.empty_list_search_result);
				
				filter = (SearchFilter) b.getSerializable("FILTER");
				
				String screenLog;
				
				// A non-empty keyword takes precedence; otherwise a category other than "Any"
				// (ignoring case) is logged; otherwise a generic name is used.
				if(filter.getKeyword().length() > 0)
				{
					screenLog = "Search - Category: " + filter.getCategory() + " Keyword: " + filter.getKeyword();
				}
				else if(!filter.getCategory().equalsIgnoreCase("Any"))
				{
					screenLog = "Search - Category: " + filter.getCategory();
				}
				else
				{
					screenLog = "Search Results Screen";
				}
				
				// The t declared in case 0 is still in scope here, because all cases of a switch
				// share one block, so it is only reassigned.
				t = PlumbersHandbook.getTracker();
				t.setScreenName(screenLog);
				t.send(new HitBuilders.ScreenViewBuilder().build());
				
				products = DataFactory.getProducts(filter);
				
				break;
			//Favourites
			case 2:
				ab.setTitle(R.string.title_favourites);
				
				emptyList.setText(R.string.empty_list_favourites);
				
				t = PlumbersHandbook.getTracker();
				t.setScreenName("Favourites Screen");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				
				products = DataFactory.getFavourites();
				
				break;
			
				
            default:
                break;
        }
        
        // getQuantityString picks the plural form from the count and also formats the count into
        // the text.
        productCount.setText(getResources().getQuantityString(R.plurals.number_of_products, products.size(), products.size()));
		
		final ProductListAdapter adapter = new ProductListAdapter(getActivity(), products);
		
		adapter.setOnProductActionListner(new ProductListAdapter.OnProductActionListner() {
			
			@Override
			public void onViewDetailsClicked(Product product) {
				
				int product_id = product.getID();
				String product_name = product.getName();
				String product_pdf = product.getPDF_PlumbersHandbook();
				
				boolean product_has_detail_view = product.hasDetailsView();
				
				//There's no details view so show the PDF instead
				if(!product_has_detail_view)
				{
					PDFPresenter.showPDF(getActivity(), product_pdf, product_name, 0, false, product_id, product.isFavourite(),product.getBrandColor(),product.getTextColor());
				}
				else
				{
					//Start the details fragment
					
					ProductDetailsFragment fragment = new ProductDetailsFragment();
			        
			        //Set up the bundle
					Bundle b = new Bundle();
					b.putInt("PRODUCT_ID", product_id);
					
					fragment.setArguments(b);
			        
					//Load the fragment
			        getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();

				}
				
			}
			
			@Override
			public void onFavouriteClicked(ImageButton view, Product product) {
				
				//Cache the info
				int product_id = product.getID();
				// The old state is cached first because both the database write and the in-memory
				// update use its negation.
				boolean product_is_favourite = product.isFavourite();
				
				//Toggle the setting in the database
				DataFactory.setProductAsFavourite(product_id, !product_is_favourite);
				
				// Updating the Product in memory keeps the row consistent with the database
				// without reloading the list.
				product.setFavourite(!product_is_favourite);
				
				//Update UI
				if(!product_is_favourite)
				{
					if (product.getBrandId() != 8) {
						view.setImageResource(R.drawable.ic_tb_favourite_on);
					} else {
						view.setImageResource(R.drawable.ic_tb_favourite_inverted_on);
					}
				}
				else
				{
					if (product.getBrandId() != 8) {
						view.setImageResource(R.drawable.ic_tb_favourite_off);
					} else {
						view.setImageResource(R.drawable.ic_tb_favourite_inverted_off);
					}
				}
				
			}

			@Override
			public void onAddToJobClicked(Product product) {
				int product_id = product.getID();
				String product_name = product.getName();
				
				//Set up the bundle
				Bundle b = new Bundle();
				b.putInt("PRODUCT_ID", product_id);
				b.putString("PRODUCT_NAME", product_name);
				b.putInt("BRAND_COLOUR", product.getBrandColor());
				b.putInt("TEXT_COLOUR", product.getTextColor());
				
				AddToJobListFragment fragment = new AddToJobListFragment();
				fragment.setArguments(b);
				
				//Load the fragment
				getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();

			}
		});
		
		productList.setAdapter(adapter);
	
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				//Deselect all products in the list
				for(Product product : products)
				{
					product.setSelected(false);
				}
				
				//Select the required product
				Product p = (Product) parent.getItemAtPosition(position);
				p.setSelected(true);
	           
				//Update the list view
				adapter.notifyDataSetChanged();
			}
			
		});
		
		return rootView;

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_product_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays true only for the call action; every other item goes to the superclass.
		boolean returnValue = true;
		
		// Handle item selection
		switch (item.getItemId()) {
		
		case R.id.action_call:
				 // ACTION_DIAL opens the dialer with the number filled in but does not place the
				 // call.
				 Intent callIntent = new Intent(Intent.ACTION_DIAL);
				 callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.tech_assistance_phone_actual)));
				 startActivity(callIntent);
			break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		
		return returnValue;
	}

}
