/*
 * Shows one job's product lines with the job title and total price, and lets the user change
 * quantities, toggle favourites, open product details or PDFs, and remove a product through a
 * long-press action mode. The job id comes from the fragment arguments in onCreateView.
 * populateListView then loads the job and its products from DataFactory and builds a fresh
 * adapter. That adapter's callbacks write back to DataFactory and call populateListView again.
 * Quantity changes and removals read the job total before and after the write and send the
 * difference to analytics. The action mode, the highlighted row and the selected product are
 * fields shared by the adapter callbacks, the action-mode callback and deleteCurrent.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobProductListFragment extends Fragment {

	/**
	 * Last job loaded by populateListView, replaced on every rebuild of the list.
	 */
	private Job job = null;
	
	/**
	 * Key for every DataFactory lookup here, read from the JOB_ID argument and 0 when that
	 * argument is absent.
	 */
	private int job_id;
	
	private TextView jobName;
	private TextView jobCost;
	
	private ListView productList;
	/**
	 * Product lines of the job, replaced on each populateListView; also the source of the ETA
	 * request list built in the options menu.
	 */
	private List<JobProductItem> products = null;
	/**
	 * Non-null only while the contextual delete bar is showing and cleared in onDestroyActionMode;
	 * its state decides how a tap marks the chosen row.
	 */
	private ActionMode actionMode = null;
	/**
	 * Row highlighted during action mode, kept so its background can be reset when another row is
	 * chosen or the mode ends.
	 */
	private View selectedView = null;
	/**
	 * Product the delete confirmation acts on; set by taps and long presses, and cleared after a
	 * removal.
	 */
	private JobProductItem selectedProduct = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so the job menu from onCreateOptionsMenu is added for this fragment.
		setHasOptionsMenu(true);

		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_manage_job);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		
		job_id = getArguments().getInt("JOB_ID", 0);
		
		View rootView = inflater.inflate(R.layout.job_products_list, container, false);
		
		TextView emptyList = (TextView)rootView.findViewById(R.id.noItemsInList);
		
		jobName = (TextView)rootView.findViewById(R.id.job_name);
		jobName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateOrEditJobFragment fragment = new CreateOrEditJobFragment();
				
				Bundle b = new Bundle();
				// The job is fetched at click time rather than taken from the field, so the edit
				// screen gets the stored state as it is now.
				b.putParcelable("JOB", DataFactory.getJob(job_id));
				fragment.setArguments(b);
				
				getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.fragment_left_or_single, fragment)
					.addToBackStack(null)
					.commit();				
			}
		});
		
		jobCost = (TextView)rootView.findViewById(R.id.job_price);
		
		productList = (ListView)rootView.findViewById(R.id.products_list);
		// The list shows the empty-state text by itself whenever the adapter has no rows.
		productList.setEmptyView(emptyList); 
		
		// Must run after jobName, jobCost and productList are bound, because it writes to all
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
		// Handled items return true; any other item goes to the superclass.
		boolean returnValue = true;
		switch (item.getItemId()) {
			case R.id.action_call:
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.tech_assistance_phone_actual)));
				startActivity(callIntent);
				break;
			case R.id.action_show_more:
				// Each product line becomes one code and quantity pair, so a job with 3 lines
				// passes 3 requests to the next screen along with the job id.
				ArrayList<ETARequest> parts = new ArrayList<ETARequest>();
				for (JobProductItem product : products) {
					parts.add(new ETARequest(product.getCode(), product.getQty()));
				}
				
				Bundle b = new Bundle();
				b.putInt("ID", job_id);
				b.putParcelableArrayList("ProductCodes", parts);
				
				JobProductListActionFragment fragment = new JobProductListActionFragment();
				fragment.setArguments(b);
				
				getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.fragment_left_or_single, fragment)
					.addToBackStack(null)
					.commit();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
	
	private void populateListView() {
		job = DataFactory.getJob(job_id);
		
		jobName.setText(job.getTitle());
		// The fixed English locale keeps a decimal point whatever the device settings; for example
		// 1234.5 is shown as $1234.50.
		jobCost.setText(String.format(Locale.ENGLISH, "$%.2f", job.getTotalPrice()));
		
		products = DataFactory.getJobProducts(job_id);
		// Row views of the previous adapter are discarded, so the highlight reference is dropped
		// with them.
		selectedView = null;
		
		// A new adapter is created on every refresh, so the listener below is attached again each
		// time.
		JobProductsListAdapter adapter = new JobProductsListAdapter(getActivity(), products);

		adapter.setOnActionListner(new JobProductsListAdapter.OnActionListner() {			
			@Override
			public void onViewDetailsClicked(JobProductItem product) {
				int product_id = product.getProductID();
				String product_name = product.getName();
				String product_pdf = product.getPDF_PlumbersHandbook();
				
				boolean product_has_detail_view = product.hasDetailsView();
				// Products without a details screen open their PDF directly; the others open the
				// details fragment keyed by product id.
				if (!product_has_detail_view) {
					PDFPresenter.showPDF(getActivity(), product_pdf, product_name, 0, false, product_id, product.isFavourite(), product.getBrandColor(), product.getTextColor());
				} else {
					Bundle b = new Bundle();
					b.putInt("PRODUCT_ID", product_id);
					
					ProductDetailsFragment fragment = new ProductDetailsFragment();
					fragment.setArguments(b);
					
					getActivity().getFragmentManager().beginTransaction()
						.replace(R.id.fragment_left_or_single, fragment)
						.addToBackStack(null)
						.commit();
				}
			}
			
			@Override
			public void onQuantityChanged(EditText editText, JobProductItem product) {
				// Empty or non-numeric input leaves qty at 0, and like any value below 1 it saves
				// nothing; only the keyboard is hidden.
				int qty = 0;
				try {
					qty = Integer.parseInt(editText.getText().toString());
				}
				catch (NumberFormatException  e) {};
				
				if (qty > 0) {
					int product_id = product.getProductID();
					int item_id = product.getID();
					
					Job job = DataFactory.getJob(job_id);
					// The total is read before and after the write so the event carries the
					// change. For example, 100.00 becoming 140.50 gives 40.5, sent as 40 in the
					// event value because the cast truncates, and as 40.5 in the custom metric.
					final float totalPrice = job.getTotalPrice();
					DataFactory.setJobProductQty(job_id, product_id, item_id, qty);
					job = DataFactory.getJob(job_id);
					float totalPriceDelta = job.getTotalPrice() - totalPrice;

					// Analytics: suburb of the job and change in job total
					Tracker t = PlumbersHandbook.getTracker();
					// Build event
					t.send(new HitBuilders.EventBuilder()
								.setCategory("Job Total")
								.setAction(job.getSuburb())
								.setLabel(job.getSuburb())
								.setValue((long) totalPriceDelta)
								// Custom Dimension and Metrics
								.setCustomDimension(1, job.getSuburb())
								.setCustomMetric(1, totalPriceDelta)
								.build());
					
					// Rebuilds the header and rows so the total and line reflect the saved
					// quantity.
					populateListView();
				}
				
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			
			@Override
			public void onFavouriteClicked(ImageButton view, JobProductItem product) {
				int product_id = product.getProductID();
				boolean product_is_favourite= product.isFavourite();
				
				// The stored flag and the in-memory item are both flipped so the row stays
				// consistent without a reload; the icon follows the new value.
				DataFactory.setProductAsFavourite(product_id, !product_is_favourite);
				product.setFavourite(!product_is_favourite);
				
				if (!product_is_favourite) {
					view.setImageResource(R.drawable.ic_tb_favourite_on);
				} else {
					view.setImageResource(R.drawable.ic_tb_favourite_off);
				}
			}
			
			@Override
			public void onItemClick(View view, JobProductItem product) {
				// Outside action mode the selection is kept on the items and the adapter redraws
				// it, so only one product is marked. Inside action mode the row view is
				// highlighted directly and the previous one is cleared.
				if (actionMode == null) {
					for (JobProductItem item : products) {
						item.setSelected(false);
					}
					product.setSelected(true);
					adapter.notifyDataSetChanged();
				} else {
					if (selectedView != null) {
						selectedView.setBackgroundResource(android.R.color.transparent);
					}					
					selectedView = view;
					selectedView.setBackgroundResource(R.color.selected_list_item);					
				}
				
				selectedProduct = product;
			}
			
			@Override
			public void onItemLongClick(View view, JobProductItem product) {
				// Starting the mode inflates the delete menu; the pressed row stays highlighted
				// until the mode is destroyed.
				actionMode = getActivity().startActionMode(actionModeCallback);
				selectedView = view;
				selectedView.setBackgroundResource(R.color.selected_list_item);
				
				selectedProduct = product;
			}
		});
		
		productList.setAdapter(adapter);
		
		// Hide soft keyboard if it currently showing
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Drives the contextual bar opened by a long press: it offers delete and, when closed, resets
	 * the highlight and actionMode.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (selectedView != null) {
				selectedView.setBackgroundResource(android.R.color.transparent);				
			}
			selectedView = null;
			// Clearing actionMode sends later taps back to the adapter-managed selection path in
			// onItemClick.
			actionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_job_product_list_context, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Only the delete item is handled; any other item reports false so the framework may
			// process it.
			boolean returnValue = false;

			switch (item.getItemId()) {
				case R.id.delete_job:
					deleteCurrent();
					returnValue = true;
					break;
				default:
					break;
			}

			return returnValue;
		}

	};

	/**
	 * Does nothing when no product has been tapped or long-pressed; otherwise it asks for
	 * confirmation, only Yes deletes, and No just closes the dialog.
	 */
	private void deleteCurrent() {
		if (selectedProduct != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder 
				.setMessage("Remove product?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Job job = DataFactory.getJob(job_id);
						// Same before-and-after total comparison as in onQuantityChanged, so the
						// event carries the change caused by the removal.
						final float totalPrice = job.getTotalPrice();
						DataFactory.deleteJobProduct(job_id, selectedProduct.getProductID(), selectedProduct.getID());
						job = DataFactory.getJob(job_id);
						float totalPriceDelta = job.getTotalPrice() - totalPrice;
						
						// Analytics: suburb of the job and change in job total
						Tracker t = PlumbersHandbook.getTracker();
						// Build event
						t.send(new HitBuilders.EventBuilder()
									.setCategory("Job Total")
									.setAction(job.getSuburb())
									.setLabel(job.getSuburb())
									.setValue((long) totalPriceDelta)
									// Custom Dimension and Metrics
									.setCustomDimension(1, job.getSuburb())
									.setCustomMetric(1, totalPriceDelta)
									.build());
						
						// selectedProduct is still read by the delete call above, so it may only
						// be cleared after that call; the list is rebuilt first.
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
