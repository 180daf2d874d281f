/*
 * Lists the saved jobs and routes taps on them. A plain tap opens the job's product list. A long
 * tap starts a contextual action mode that highlights one row and offers edit and delete. The
 * options menu opens job creation or favourites. The fields actionMode, selectedJob and
 * selectedView are shared between the list listeners and the action-mode callback: they are set
 * when the mode starts and cleared together when it ends. Every navigation replaces the fragment
 * in fragment_left_or_single and adds it to the back stack, so Back returns to this list.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class JobListFragment extends Fragment {

    /**
     * Assigned in onCreateView, so populateListView can only run after the view has been created.
     */
    private ListView list;
    /**
     * Non-null while the contextual bar is shown; both list listeners test it to decide between
     * navigating and selecting a row.
     */
    private ActionMode actionMode = null;
    private Job selectedJob = null;
    private View selectedView = null;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged, so it is not
            // redrawn.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the Done button or the mode.finish() after
            // Edit. It clears the highlight and all three selection fields, so the next long press
            // can start a fresh mode.
            if (selectedView != null)
                selectedView.setBackgroundResource(android.R.color.transparent);

            selectedJob = null;
            selectedView = null;
            actionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_job_list_context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnValue = true;

            switch (item.getItemId()) {
                case R.id.edit_job:
                    editCurrent();
                    mode.finish();
                    break;
                case R.id.delete_job:
                    deleteCurrent();
                    break;
                default:
                    returnValue = false;
                    break;
            }

            return returnValue;
        }

    };

    /**
     * Does nothing when no row is selected. Otherwise it asks for confirmation. The "No" button
     * has a null listener, so it only dismisses the dialog.
     */
    private void deleteCurrent() {
        if (selectedJob == null)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder
                .setMessage("Remove job?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The float total is cast to long for the event value, so the fraction is
                        // dropped: 149.95 becomes 149.
                        float jobValue = selectedJob.getTotalPrice();
                        DataFactory.deleteJob(selectedJob.getID());
                        Tracker tracker = PlumbersHandbook.getTracker();
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Job Deleted")
                                .setAction(selectedJob.getSuburb())
                                .setLabel(selectedJob.getTitle())
                                .setValue((long) jobValue)
                                .build());
                        // Rebuilds the adapter so the removed job disappears. The selection is
                        // then cleared, so a further Edit or Delete does nothing until another row
                        // is tapped.
                        populateListView();

                        selectedJob = null;
                        selectedView = null;

                        Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
                    }


                })
                .setNegativeButton("No", null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Hands the selected Job to CreateOrEditJobFragment as a parcelable under "JOB". The create
     * path in onOptionsItemSelected passes no arguments.
     */
    private void editCurrent() {
        if (selectedJob == null)
            return;

        CreateOrEditJobFragment fragment = new CreateOrEditJobFragment();

        Bundle args = new Bundle();
        args.putParcelable("JOB", selectedJob);
        fragment.setArguments(args);

        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.fragment_left_or_single, fragment).addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // This is a top-level list, so the home icon and up arrow are turned off.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.show();
        actionBar.setTitle(R.string.title_jobs);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        View rootView = inflater.inflate(R.layout.jobs_list, container, false);
        TextView emptyList = (TextView) rootView.findViewById(R.id.noItemsInList);
        list = (ListView) rootView.findViewById(R.id.jobs_list);
        // The list shows noItemsInList whenever the adapter has no rows.
        list.setEmptyView(emptyList);

        Tracker tracker = PlumbersHandbook.getTracker();
        tracker.setScreenName("Job List Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must run after list is assigned above, since populateListView calls setAdapter on it.
        populateListView();

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // While a mode is already active, this returns false and the long press is not
                // consumed, so the selection is left alone. Otherwise it starts the mode,
                // highlights the row and records its Job. Returning true consumes the press, so no
                // item click follows.
                boolean returnValue = true;

                if (actionMode != null)
                    returnValue = false;
                else {
                    Tracker tracker = PlumbersHandbook.getTracker();
                    tracker.setScreenName("Manage Job Screen");
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    actionMode = getActivity().startActionMode(actionModeCallback);
                    selectedView = view;
                    selectedView
                            .setBackgroundResource(R.color.selected_list_item);
                    // The adapter item is cast to Job; populateListView supplies a JobListAdapter
                    // built from a List<Job>.
                    selectedJob = (Job) parent.getItemAtPosition(position);
                }

                return returnValue;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Outside action mode, the tap opens JobProductListFragment and passes only the
                // job's id under "JOB_ID".
                if (actionMode == null) {
                    Job job = (Job) parent.getItemAtPosition(position);
                    FragmentManager fm = getActivity().getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    JobProductListFragment fragment = new JobProductListFragment();
                    Bundle args = new Bundle();
                    args.putInt("JOB_ID", job.getID());
                    fragment.setArguments(args);

                    ft.replace(R.id.fragment_left_or_single, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    // Inside action mode, the tap moves the highlight: the old row is cleared
                    // before the new row and job are recorded.
                    if (selectedView != null)
                        selectedView
                                .setBackgroundResource(android.R.color.transparent);

                    selectedView = view;
                    selectedView
                            .setBackgroundResource(R.color.selected_list_item);
                    selectedJob = (Job) parent.getItemAtPosition(position);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the create and favourites items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_job_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only create_job and show_favourites are consumed here; any other id is passed to the
        // superclass.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.create_job:
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                CreateOrEditJobFragment fragment = new CreateOrEditJobFragment();
                ft.replace(R.id.fragment_left_or_single, fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.show_favourites:
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                FavouritesListFragment favouritesListFragment = new FavouritesListFragment();
                transaction.replace(R.id.fragment_left_or_single, favouritesListFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;

    }

    /**
     * Builds a new adapter on every call, from a fresh DataFactory.getJobs() result, instead of
     * updating the existing one.
     */
    private void populateListView() {
        List<Job> jobList = DataFactory.getJobs();
        JobListAdapter adapter = new JobListAdapter(getActivity(), jobList);
        list.setAdapter(adapter);
    }

}
