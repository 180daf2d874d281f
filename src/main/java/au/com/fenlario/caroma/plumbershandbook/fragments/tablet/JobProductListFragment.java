/*
 * Shows one job's product lines on the tablet layout, with the job title and its total in dollars,
 * and lets the user change quantities, toggle favourites, open product details and remove lines.
 * populateListView rereads the job and its products from DataFactory and builds a new adapter.
 * Every handler that changes stored quantities or lines calls it again, so the list and total
 * match storage. Selection state is held in actionMode, selectedView and selectedProduct: a long
 * click starts a contextual action mode, its delete item asks for confirmation before removing
 * selectedProduct, and ending the mode clears the highlight. Quantity changes and deletions send
 * an analytics event carrying the change in the job total.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.JobProductsListAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.CreateOrEditJobFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.JobProductListActionFragment;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobProductListFragment extends Fragment{

	private Job job = null;
	private List<JobProductItem> products = null;
	/**
	 * Read from the JOB_ID argument, and 0 when that argument is absent; every DataFactory lookup
	 * in this fragment uses it.
	 */
	private int job_id;
	private TextView jobName;
	private TextView jobCost;
	private ListView productList;
	/**
	 * Non-null only while the contextual action mode started by a long click is active;
	 * onItemClick uses it to choose between marking the item and highlighting the row view.
	 */
	private ActionMode actionMode = null;
	/**
	 * Row view currently painted with selected_list_item; it is reset to transparent when another
	 * row is chosen or the action mode ends.
	 */
	private View selectedView = null;
	/**
	 * Product the delete action acts on; both click handlers set it, and it is kept after the
	 * action mode ends.
	 */
	private JobProductItem selectedProduct = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_manage_job);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		// Must be read before populateListView runs, because that method loads the job by this id.
		job_id = getArguments().getInt("JOB_ID", 0);
		View rootView = inflater.inflate(
				R.layout.job_products_list, container, false);

		TextView emptyList = (TextView) rootView.findViewById(R.id.noItemsInList);
		jobName = (TextView) rootView.findViewById(R.id.job_name);
		jobName.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CreateOrEditJobFragment fragment = new CreateOrEditJobFragment();
				Bundle b = new Bundle();
				// Loads the job fresh from DataFactory rather than using the cached field, so
				// edits made since the list was built are passed to the edit screen.
				b.putParcelable("JOB", DataFactory.getJob(job_id));
				fragment.setArguments(b);
				getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();				
			}

		});
		jobCost = (TextView) rootView.findViewById(R.id.job_price);
		productList = (ListView) rootView.findViewById(R.id.products_list);
		// The ListView shows emptyList instead of rows when the adapter has no products.
		productList.setEmptyView(emptyList);

		// Runs after jobName, jobCost and productList are assigned, because it writes to all
		// three.
		populateListView();

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater); 
		inflater.inflate(R.menu.menu_job_product_list, menu);
	}

	@Override    
	public boolean onOptionsItemSelected(MenuItem item) {        
		boolean returnValue = true;
		switch (item.getItemId())
		{
		case R.id.action_show_more:
		{

			// Builds one ETARequest per product line from its code and quantity, in list order; a
			// job with no products gives an empty list.
			ArrayList<ETARequest> parts = new ArrayList<ETARequest>();
			for(JobProductItem product: products){
				parts.add(new ETARequest(product.getCode(),product.getQty()));
			}

			Bundle b = new Bundle();
			b.putInt("ID", job_id);
			b.putParcelableArrayList("ProductCodes", parts);

			JobProductListActionFragment fragment = new JobProductListActionFragment();
			fragment.setArguments(b);		
			getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();		
			break;
		}
		default:
			// Any other item, such as home-as-up, goes to the default handling.
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	} 

	/**
	 * Rereads the job and its products, refreshes the title and total, and replaces the adapter
	 * with a new one wired to this fragment's handlers.
	 */
	private void populateListView(){


		job = DataFactory.getJob(job_id);
		jobName.setText(job.getTitle());
		// Locale.ENGLISH keeps a dot as the decimal separator, so a total of 12.5 shows as $12.50.
		jobCost.setText(String.format( Locale.ENGLISH, "$%.2f", job.getTotalPrice()));			
		products= DataFactory.getJobProducts(job_id);
		// The old adapter's row views are discarded, so a stored highlight would point at a view
		// that is no longer in the list.
		selectedView = null;
		final JobProductsListAdapter adapter = new JobProductsListAdapter(getActivity(), products);
		adapter.setOnActionListner(new JobProductsListAdapter.OnActionListner() {

			@Override
			public void onViewDetailsClicked(JobProductItem product) {
				int product_id = product.getProductID();
				String product_name = product.getName();
				String product_pdf = product.getPDF_PlumbersHandbook();
				boolean product_has_detail_view = product.hasDetailsView(); 
				// Products without a detail view open their handbook PDF directly; the others get
				// ProductDetailsFragment in the right-hand pane, and that transaction is not added
				// to the back stack.
				if (!product_has_detail_view)
				{
					PDFPresenter.showPDF(getActivity(), product_pdf, product_name, 0, false, product_id, product.isFavourite(), product.getBrandColor(), product.getTextColor());
				}
				else
				{
					Bundle b = new Bundle();
					b.putInt("PRODUCT_ID", product_id);
					ProductDetailsFragment fragment = new ProductDetailsFragment();
					fragment.setArguments(b);		
					getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_right, fragment).commit();
				}

			}

			@Override
			public void onQuantityChanged(EditText editText,
					JobProductItem product) {
				int qty = 0;

				// Empty or non-integer text leaves qty at 0, so the stored quantity stays
				// unchanged.
				try {
					qty = Integer.parseInt(editText.getText().toString());
				}
				catch (NumberFormatException e) {}

				// Only positive quantities are saved; 0 or negative input is ignored, but the
				// keyboard still closes.
				if (qty > 0)
				{
					// The total is read before and after the update to find the change: if it goes
					// from 100.00 to 140.00, the delta is 40.0, and lowering a quantity gives a
					// negative delta.
					Job job = DataFactory.getJob(job_id);
					float totalPrice = job.getTotalPrice();
					
					DataFactory.setJobProductQty(job_id, product.getProductID(),product.getID(), qty);

					job = DataFactory.getJob(job_id);
					
					float totalPriceDelta = job.getTotalPrice() - totalPrice;
					
					Tracker t = PlumbersHandbook.getTracker();
					
					// setValue takes a long, so the cast drops the fraction, and a delta of 40.75
					// is sent as 40; the custom metric keeps the float.
					t.send(new HitBuilders.EventBuilder()
					    .setCategory("Job Total")
					    .setAction(job.getSuburb())
					    .setLabel(job.getSuburb())
					    .setValue((long) totalPriceDelta)
					    .setCustomDimension(1, job.getSuburb())
					    .setCustomMetric(1, totalPriceDelta)
					    .build());
					
					// Rebuilding reloads the new quantity and total from storage.
					populateListView();
				}

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

			}

			@Override
			public void onFavouriteClicked(ImageButton view,
					JobProductItem product) {
				int product_id = product.getProductID();
				boolean product_is_favourite = product.isFavourite();
				// Storage and the in-memory item are both flipped, so the row stays in step
				// without a reload; the icon then shows the new state.
				DataFactory.setProductAsFavourite(product_id, !product_is_favourite);
				product.setFavourite(!product_is_favourite);
				if (!product_is_favourite)
					view.setImageResource(R.drawable.ic_tb_favourite_on);
				else
					view.setImageResource(R.drawable.ic_tb_favourite_off);
			}

			@Override
			public void onItemClick(View view, JobProductItem product) {
				
				// Outside action mode the selection flag is kept on the items themselves and the
				// adapter redraws, so only one product is marked at a time.
				if(actionMode == null){
					for(JobProductItem item : products){
						item.setSelected(false);
					}
					product.setSelected(true);
					adapter.notifyDataSetChanged();
				}
				else{
					// In action mode the row views are highlighted directly, and the previous
					// highlight is cleared first.
					if(selectedView != null){
						selectedView.setBackgroundResource(android.R.color.transparent);
					}
					selectedView = view;
					selectedView.setBackgroundResource(R.color.selected_list_item);
				}
				// Recorded in both modes, so a later delete acts on the last product clicked.
				selectedProduct = product;

			}

			@Override
			public void onItemLongClick(View view, JobProductItem product) {
				// Starting the mode calls the callback's onCreateActionMode, which inflates the
				// context menu.
				actionMode = getActivity().startActionMode(actionModeCallback);
				selectedView = view;
				selectedView.setBackgroundResource(R.color.selected_list_item);
				selectedProduct = product;
			}
		});
		productList.setAdapter(adapter);
		// Hides a keyboard left open by a quantity field after the list has been rebuilt.
		if (getActivity().getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Contextual action bar shown after a long click; onDestroyActionMode removes the highlight
	 * and nulls actionMode, so later clicks go back to item selection.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		// Returning false reports that the menu needed no update.
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
		public void onDestroyActionMode(ActionMode mode) { 
			if (selectedView != null){
				selectedView.setBackgroundResource(android.R.color.transparent);
			}
			selectedView=null;
			actionMode=null;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater =  mode.getMenuInflater();
			inflater.inflate(R.menu.menu_job_product_list_context, menu);
			return true;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean success = false;
			switch (item.getItemId()) {
			// Only the delete item is handled; other items return false and are not consumed.
			case R.id.delete_job:
				deleteCurrent();
				success = true;
				break;
			default: 
				break;
			}
			return success;
		}
	};

	/**
	 * Does nothing when no product has been chosen; otherwise it asks for confirmation. Only Yes
	 * deletes the line, sends the change in total to analytics, rebuilds the list and clears the
	 * selection, while No closes the dialog with nothing changed.
	 */
	private void deleteCurrent(){

		if(selectedProduct != null){

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder
			.setMessage("Remove product?")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Job job = DataFactory.getJob(job_id);
					float totalPrice = job.getTotalPrice();
					// The product id and the line id are passed together to pick the row to
					// remove.
					DataFactory.deleteJobProduct(job_id, selectedProduct.getProductID(), selectedProduct.getID());
					job = DataFactory.getJob(job_id);
					
					float totalPriceDelta = job.getTotalPrice() - totalPrice;
					
					Tracker t = PlumbersHandbook.getTracker();
					
					t.send(new HitBuilders.EventBuilder()
					    .setCategory("Job Total")
					    .setAction(job.getSuburb())
					    .setLabel(job.getSuburb())
					    .setValue((long) totalPriceDelta)
					    .setCustomDimension(1, job.getSuburb())
					    .setCustomMetric(1, totalPriceDelta)
					    .build());
					
					populateListView();
					selectedProduct = null;
					selectedView = null;
					Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton("No",null);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}
