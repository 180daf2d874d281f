/*
 * Shows one product list for the tablet layout, chosen by the TYPE argument: the products of one
 * brand group, the results of a search filter, or the favourites. onCreateView reads the
 * arguments, sets the action bar title and the empty-list text, logs a screen view to the
 * analytics tracker, loads the products from DataFactory and binds them to a ProductListAdapter.
 * The adapter's callbacks open a PDF or a details pane, toggle a favourite, or open the add-to-job
 * form. Row taps move a single selection flag across the shared products list.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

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
import au.com.fenlario.caroma.plumbershandbook.data.ProductGroup;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.AddToJobListFragment;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;
import au.com.fenlario.caroma.plumbershandbook.util.SearchFilter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ProductListFragment extends Fragment {
	/**
	 * Which list is shown, read from TYPE: 0 for a group, 1 for search results, 2 for favourites.
	 * It also decides whether the up arrow is shown.
	 */
	private int displayType;
	private int brand_id;
	private int group_id;
	private ListView productList;
	/**
	 * Filled by the display type switch, then shared by the adapter setup and the row click
	 * handler, which resets the selection flags of these products.
	 */
	private List<Product> products = null;
	/**
	 * Only set for search results, from the serialized FILTER argument.
	 */
	private SearchFilter filter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		
		final Bundle b = getArguments();

		// TYPE: 0 = group products, 1 = search results, 2 = favourites
		displayType = b.getInt("TYPE", 0);
		brand_id = b.getInt("B", 0);
		
		// Favourites (type 2) get no up arrow, while group and search lists do.
		ab.setDisplayHomeAsUpEnabled(displayType != 2);
		
		View rootView = inflater.inflate(R.layout.products_list, container, false);
		
		/*
		 * UI refs
		 */
		TextView emptyList = (TextView) rootView.findViewById(R.id.noItemsInList);
		TextView productCount = (TextView) rootView.findViewById(R.id.products_count);
		productList = (ListView) rootView.findViewById(R.id.products_list);
		// The list shows this text view whenever the adapter has no rows. The search and
		// favourites cases below replace its default text.
		productList.setEmptyView(emptyList);
		
		// Maps the brand id to its title string. Ids other than 1, 2, 3, 4 and 8 leave it at 0.
		int brandResource = 0;
		switch (brand_id) {
			case 1:
				brandResource = R.string.title_caroma;
				break;
			case 2:
				brandResource = R.string.title_dorf;
				break;
			case 3:
				brandResource = R.string.title_fowler;
				break;
			case 4:
				brandResource = R.string.title_stylus;
				break;
			case 8:
				brandResource = R.string.title_cristina;
				break;
			default:
				break;
		}
		
		/*
		 * Set title and products depending on what is requested
		 */
		switch (displayType) {
			case 0:
				ab.setTitle(brandResource);
				// The group id is only read for group lists. If DataFactory finds no group, its
				// products are still loaded, but the screen name logs an empty group name, so it
				// is just the brand title followed by '/'.
				group_id = b.getInt("G");
				ProductGroup groupData = DataFactory.getGroup(group_id);
				String groupName = "";
				if(groupData != null) {
					groupName = groupData.getName();
				}
				Tracker t = PlumbersHandbook.getTracker();
				t.setScreenName(getResources().getString(brandResource) + "/" + groupName);
				t.send(new HitBuilders.ScreenViewBuilder().build());
				products = DataFactory.getProducts(group_id);
				break;
			case 1:
				ab.setTitle(R.string.title_search_results);
				emptyList.setText(R.string.empty_list_search_result);
				filter = (SearchFilter) b.getSerializable("FILTER");
				String screenLog;
				// The screen name takes the most specific form. A non-empty keyword logs the
				// category and the keyword. With no keyword, a category other than 'Any' (compared
				// ignoring case) logs the category alone. An 'Any' search with no keyword logs the
				// generic name.
				if(filter.getKeyword().length() > 0) {
					screenLog = "Search - Category: "+ filter.getCategory() + " Keyword: " + filter.getKeyword();
				} else if(!filter.getCategory().equalsIgnoreCase("Any")) {
					screenLog = "Search - Category: "+ filter.getCategory();
				}else {
					screenLog = "Search Results Screen";
				}
				
				t = PlumbersHandbook.getTracker();
				t.setScreenName(screenLog);
				t.send(new HitBuilders.ScreenViewBuilder().build());
				products = DataFactory.getProducts(filter);
				break;
			case 2:
				ab.setTitle(R.string.title_favourites);
				emptyList.setText(R.string.empty_list_favourites);
				t = PlumbersHandbook.getTracker();
				t.setScreenName("Favourites Screen");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				products = DataFactory.getFavourites();
				break;
		}
		
		/*
		 * Set number of products string
		 */
		productCount.setText(getResources().getQuantityString(R.plurals.number_of_products, products.size(), products.size()));
		
		/*
		 * Display products
		 */
		final ProductListAdapter adapter = new ProductListAdapter(getActivity(), products);
		// Each row button calls back here with that row's Product, and each callback acts on that
		// one product.
		adapter.setOnProductActionListner(new ProductListAdapter.OnProductActionListner() {
			
			@Override
			public void onViewDetailsClicked(Product product) {
				int product_id = product.getID();
				String product_name = product.getName();
				String product_pdf = product.getPDF_PlumbersHandbook();
				boolean product_has_detail_view = product.hasDetailsView();
				/*
				 * Load PDF when there is no details view
				 */
				if(!product_has_detail_view) {
					// A product without a details view opens its handbook PDF directly, with its
					// favourite state and brand colours passed along.
					PDFPresenter.showPDF(
							getActivity(), 
							product_pdf, 
							product_name, 
							0, 
							true, 
							product_id,
							product.isFavourite(),
							product.getBrandColor(),
							product.getTextColor());
				} else {
					// Otherwise the details replace the right pane without a back stack entry, so
					// Back does not step through each product that was viewed.
					ProductDetailsFragment fragment = new ProductDetailsFragment();
					final Bundle b = new Bundle();
					b.putInt("PRODUCT_ID", product_id);
					fragment.setArguments(b);
					
					getFragmentManager().beginTransaction()
					 .replace(R.id.fragment_right, fragment)
					 .commit();
				}
			}
			
			@Override
			public void onFavouriteClicked(ImageButton view, Product product) {
				int product_id = product.getID();
				boolean product_is_favourite = product.isFavourite();
				// The new state is saved through DataFactory first and then copied onto the
				// in-memory product, so the row stays correct without reloading the list.
				DataFactory.setProductAsFavourite(product_id,!product_is_favourite);
				product.setFavourite(!product_is_favourite);
				// The icon follows the new state: a product that was not a favourite now shows the
				// 'on' icon. Brand id 8 uses the inverted icon set in both states.
				if(!product_is_favourite) {
					if(product.getBrandId() != 8){
						view.setImageResource(R.drawable.ic_tb_favourite_on);
					} else {
						view.setImageResource(R.drawable.ic_tb_favourite_inverted_on);
					}
				} else {
					if(product.getBrandId() != 8){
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
				
				// The add-to-job form gets the product's id, name and colours as arguments. It
				// replaces the left pane with a back stack entry, so Back returns to this list.
				Bundle b = new Bundle();
				b.putInt("PRODUCT_ID", product_id);
				b.putString("PRODUCT_NAME", product_name);
				b.putInt("BRAND_COLOUR", product.getBrandColor());
				b.putInt("TEXT_COLOUR", product.getTextColor());
				AddToJobListFragment fragment = new AddToJobListFragment();
				fragment.setArguments(b);
				
				getFragmentManager().beginTransaction()
				 .replace(R.id.fragment_left_or_single, fragment)
				 .addToBackStack(null)
				 .commit();
				
			}
		});
		
		productList.setAdapter(adapter);
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clearing every product first keeps at most one row selected; telling the list
				// that its data changed redraws all rows with the new flags.
				for(Product product : products) {
					product.setSelected(false);
				}
				Product selected = (Product) parent.getItemAtPosition(position);
				selected.setSelected(true);
				adapter.notifyDataSetChanged();
			}
		});
			
		
		return rootView;
	}
}
