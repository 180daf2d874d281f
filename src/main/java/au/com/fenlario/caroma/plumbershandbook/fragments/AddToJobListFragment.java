/*
 * Shows the product passed in through the arguments, lets the user choose one of its variants and
 * a quantity, and adds that choice to whichever job in the list is tapped. onCreateView reads the
 * arguments into fields and wires up the variant adapter, the create-job button and the job list.
 * The job-list click handler reads the variant adapter's selection and the quantity field at the
 * moment of the tap. After each add the job list is rebuilt from DataFactory so the shown totals
 * change, and two analytics events record the quantity and the price change.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.AddToJobVariantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.adapters.JobListAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.ProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class AddToJobListFragment extends Fragment {

	/**
	 * Argument keys; onCreateView reads every one from getArguments(), so the Bundle must be set
	 * before the fragment's view is created.
	 */
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String BRAND_COLOUR = "BRAND_COLOUR";
	public static final String VARIETY_ID = "VARIETY_ID";
	public static final String TEXT_COLOUR = "TEXT_COLOUR";

	private ListViewEx jobList;
	private ListViewEx variantList;
	private EditText product_qty;

	private int product_id;
	private String product_name;
	private int brand_colour;
	private int text_colour;
	private int variety_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_add_to_job);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		final View rootView = inflater.inflate(R.layout.add_to_jobs_list, container, false);

		// Retrieve arguments
		Bundle args = getArguments();
		product_id = args.getInt(PRODUCT_ID);
		product_name = args.getString(PRODUCT_NAME);
		brand_colour = args.getInt(BRAND_COLOUR);
		text_colour = args.getInt(TEXT_COLOUR);
		// VARIETY_ID is optional: when it is absent, -1 is passed to the variant adapter.
		variety_id = args.getInt(VARIETY_ID, -1);

		rootView.findViewById(R.id.product_name_frame).setBackgroundColor(brand_colour);
		((TextView)rootView.findViewById(R.id.product_name)).setText(product_name);
		((TextView)rootView.findViewById(R.id.product_name)).setTextColor(text_colour);

		((TextView)rootView.findViewById(R.id.product_qty_header)).setTextColor(text_colour);

		// Variants
		variantList = (ListViewEx)rootView.findViewById(R.id.variants_list);
		List<ProductItem> variants = DataFactory.getItems(product_id);
		final AddToJobVariantListAdapter adapter = new AddToJobVariantListAdapter(getActivity(), variants, brand_colour, variety_id);

		variantList.setAdapter(adapter);
		variantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored as the variant's ID, not its position, and
				// notifyDataSetChanged makes the rows redraw with the new selection.
				adapter.setSelected(((ProductItem)parent.getItemAtPosition(position)).getID());
				adapter.notifyDataSetChanged();
			}
		});

		// Create New Job
		rootView.findViewById(R.id.createNewJob).setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
			getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, new CreateOrEditJobFragment()).addToBackStack(null).commit();
		}});

		// List
		TextView emptyList = (TextView)rootView.findViewById(R.id.noItemsInList);

		jobList = (ListViewEx)rootView.findViewById(R.id.jobs_list);
		// The empty view shows in place of the list whenever DataFactory returns no jobs.
		jobList.setEmptyView(emptyList);
		populateListView();

		jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Quantity falls back to 1 when the field doesn't parse as an int: empty text,
				// "2.5" or "abc" all give 1, while "3" gives 3.
				int qty = 1;
				try {
					qty = Integer.parseInt(product_qty.getText().toString());
				} catch (NumberFormatException nfe) {}

				Job job = (Job)parent.getItemAtPosition(position);

				int job_id = job.getID();
				// The total is read before the add and the job is fetched again afterwards, so the
				// difference is what this add contributed, e.g. 120.00 before and 155.50 after
				// gives a delta of 35.50.
				float totalPrice = job.getTotalPrice();

				DataFactory.addProductToJob(job_id, product_id, adapter.getSelected(), qty);

				job = DataFactory.getJob(job_id);
				float totalPriceDelta = job.getTotalPrice() - totalPrice;

				Tracker tracker = PlumbersHandbook.getTracker();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Jobs")
						.setAction("Product Added")
						.setLabel(product_name)
						.setValue(qty)
						.build());
				// The event value is a long, so the delta is truncated toward zero (35.50 is sent
				// as 35), while the custom metric keeps the float value.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Job Total")
						.setAction(job.getSuburb())
						.setLabel(job.getSuburb())
						.setValue((long)totalPriceDelta)
						.setCustomDimension(1, job.getSuburb())
						.setCustomMetric(1, totalPriceDelta)
						.build());

				// Rebuilding the adapter reloads the jobs from DataFactory so the tapped job's new
				// total is shown.
				populateListView();
				Toast.makeText(getActivity(), "Added", Toast.LENGTH_SHORT).show();

		}});

		// This field is assigned after the click listener is set, which works because the listener
		// reads it only when a job is tapped, after this method has returned.
		product_qty = (EditText)rootView.findViewById(R.id.product_qty);
		product_qty.setTextColor(text_colour);

		return rootView;
	}

	/**
	 * Replaces the adapter with a new JobListAdapter over the current jobs instead of updating the
	 * old one; it runs on creation and after every add.
	 */
	private void populateListView() {
		List<Job> jobs = DataFactory.getJobs();
		JobListAdapter adapter = new JobListAdapter(getActivity(), jobs);
		jobList.setAdapter(adapter);
    }
}
