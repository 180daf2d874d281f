/*
 * Lists the saved jobs and lets the user open, create, edit or delete them. populateListView
 * fetches every job from DataFactory into a new adapter, both when the view is built and after a
 * delete. A tap with no contextual action bar open replaces the main pane with that job's product
 * list. A long press opens the bar and stores the chosen row in selectedJob and selectedView.
 * Those fields are shared by the listeners, the action-mode callback and the edit and delete
 * helpers. While the bar is open, taps only move the highlight. Each navigation goes on the back
 * stack so Back returns to this list.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.JobListAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.CreateOrEditJobFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class JobListFragment extends Fragment {
	
	private ListView list;
	/**
	 * Non-null only between a long press starting the mode and onDestroyActionMode clearing it;
	 * the listeners branch on it.
	 */
	private ActionMode actionMode = null;
	private Job selectedJob = null;
	/**
	 * The row view currently highlighted, kept so its background can be reset when the selection
	 * moves or ends.
	 */
	private View selectedView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
		
		setHasOptionsMenu(true);
		
		// initialize action bar
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_jobs);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		
		View rootView = inflater.inflate(R.layout.jobs_list, container, false);
		
		TextView emptyList = (TextView) rootView.findViewById(R.id.noItemsInList);
		
		list = (ListView) rootView.findViewById(R.id.jobs_list);
		// ListView shows this text instead of rows whenever the adapter has zero jobs.
		list.setEmptyView(emptyList);
		
		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Job List Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// list must already be assigned here, because populateListView calls setAdapter on it.
		populateListView();
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,  int position, long id) {
				// Already in action mode, apparently. We only want one of these.
				if (actionMode != null) {
		            return false;
		        }
				
				Tracker t = PlumbersHandbook.getTracker();
				t.setScreenName("Manage Job Screen");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				
				// Start the CAB using actionModeCallback
	            actionMode = getActivity().startActionMode(actionModeCallback);
	            selectedView = view;
	            selectedView.setBackgroundResource(R.color.selected_list_item);
	            // The job is stored after the mode starts; onCreateActionMode only inflates the
	            // menu and does not read it.
	            selectedJob = (Job) parent.getItemAtPosition(position);
	            
				return true;
			}
		}); 
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				if (actionMode == null)
				{
					Job job = (Job) parent.getItemAtPosition(position);
					
					FragmentManager fm = getActivity().getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					
					JobProductListFragment fragment = new JobProductListFragment();
					
					Bundle b = new Bundle();
					// Only the job's ID is passed, under the key JOB_ID, not the Job object.
					b.putInt("JOB_ID", job.getID());
					fragment.setArguments(b);
					
					// Replacing the fragment and adding it to the back stack lets Back bring this
					// list back.
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();				
				}
				else
				{
					// The old highlight is cleared first so that only one row looks selected.
					if (selectedView != null)
						selectedView.setBackgroundResource(android.R.color.transparent);

		            selectedView = view;
		            selectedView.setBackgroundResource(R.color.selected_list_item);
		            selectedJob = (Job) parent.getItemAtPosition(position);    
				}
			}
		}); 
		
		return rootView;
	}
	
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the menu for the CAB
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_job_list_context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	boolean consumed = true;
            switch (item.getItemId()) {
                case R.id.edit_job:
                	// editCurrent must run before finish, because finishing calls
                	// onDestroyActionMode, which nulls selectedJob.
                	editCurrent();
                    // Action picked, so close the CAB
                    mode.finish();
                    break;
                case R.id.delete_job:
                	// The bar stays open while the confirmation dialog shows. The Yes handler
                	// clears selectedJob and selectedView but leaves actionMode set.
                	deleteCurrent();
                    break;
                default:
                	// Returning false leaves unknown items for other handlers.
                	consumed = false;
                	break;
            }
            return consumed;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clear the selection when the CAB is removed
        	if (selectedView != null)
        		selectedView.setBackgroundResource(android.R.color.transparent);

            selectedJob = null;
            selectedView = null;
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };
    
	/**
	 * Does nothing without a selection. Otherwise it passes the whole Job as a Parcelable under
	 * "JOB", whereas the create action passes no arguments at all.
	 */
	private void editCurrent() {	

		if (selectedJob != null)
		{
			FragmentManager fm = getActivity().getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
		
			CreateOrEditJobFragment fragment = new CreateOrEditJobFragment();
			
			Bundle b = new Bundle();
			b.putParcelable("JOB", selectedJob);
			fragment.setArguments(b);
			
			ft.replace(R.id.fragment_left_or_single, fragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
    private void deleteCurrent() {
    	
    	if (selectedJob != null)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	        
	        alertDialogBuilder
	        	.setMessage("Remove job?")
	        	.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog,int id) {
	        			
	        			// The price is read before the delete. The later cast to long drops the
	        			// fraction, so 149.95 is sent as 149.
	        			float totalPrice = selectedJob.getTotalPrice();
	        			// Only the stored record is removed; the in-memory selectedJob still
	        			// supplies the suburb and title for the event.
	        			DataFactory.deleteJob(selectedJob.getID());
	        			
	        			Tracker t = PlumbersHandbook.getTracker();
	        			
	        			t.send(new HitBuilders.EventBuilder()
	        			    .setCategory("Job Deleted")
	        			    .setAction(selectedJob.getSuburb())
	        			    .setLabel(selectedJob.getTitle())
	        			    .setValue((long) totalPrice)
	        			    .build());
	        			
	        			// A fresh query and adapter make the deleted job disappear from the list.
	        			populateListView();
	        			selectedJob = null;
	        			selectedView = null;
	        			
					    Toast.makeText(getActivity(), 
					    		"Removed", 
					    		Toast.LENGTH_SHORT).show();
	        		}
	        	  })
	        	.setNegativeButton("No", null);

        	AlertDialog alertDialog = alertDialogBuilder.create();
        	alertDialog.show();
		}
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_job_list, menu);
	}
	
	@Override
	public void onResume() { 
	    super.onResume();     
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue = true;
        	
	    switch (id){
	        case R.id.create_job:
	        	
	        	FragmentManager fm = getActivity().getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				// With no arguments set, the fragment gets no job to edit, unlike editCurrent,
				// which passes one.
				CreateOrEditJobFragment fragment = new CreateOrEditJobFragment();
				
				ft.replace(R.id.fragment_left_or_single, fragment);
				ft.addToBackStack(null);
				ft.commit();
	            break;
	        default:
	        	returnValue = super.onOptionsItemSelected(item);
	    }
	
	    return returnValue;
    }
	
	private void populateListView()
	{
		// A new adapter is built on each call instead of updating the old one, so the list always
		// matches the current data.
		List<Job> jobList = DataFactory.getJobs(); 
		JobListAdapter adapter = new JobListAdapter(getActivity(), jobList);
		list.setAdapter(adapter);
	}
	
}
