/*
 * Serves both creating a job and editing one. Arguments carrying a "JOB" parcelable switch it to
 * edit mode with the name and suburb pre-filled; otherwise the form starts empty. The suburb text
 * is set only from the picker activity's result. The accept menu action checks both fields, hides
 * the keyboard, then creates or updates the job through DataFactory, logs an analytics event and
 * pops this screen off the back stack.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CreateOrEditJobFragment extends Fragment {
    /**
     * Matched in onActivityResult; only a RESULT_OK answer with this code changes the suburb text.
     */
    private static final int SUBURB_SELECTION_REQUEST = 1;

    /**
     * Non-null only in edit mode, and it decides whether accept updates this job's ID or creates a
     * new job.
     */
    private Job current_job = null;

    private TextView txt_job_name = null;
    private TextView txt_job_suburb = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the accept action would never appear.
        setHasOptionsMenu(true);

        // Show the Up button in the action bar.
        ActionBar ab = getActivity().getActionBar();
        ab.show();
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        View rootView = inflater.inflate(R.layout.create_edit_job, container, false);

        txt_job_name = (TextView) rootView.findViewById(R.id.job_name);
        txt_job_suburb = (TextView) rootView.findViewById(R.id.job_suburb);
        txt_job_suburb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
                startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
            }
        });

        // get current job if passed in
        Bundle args = getArguments();
        // Any arguments bundle at all is treated as edit mode, and the job is read from its "JOB"
        // entry.
        if ( args != null ) {
            ab.setTitle(R.string.title_edit_job);

            current_job = (Job) args.getParcelable("JOB");
            txt_job_name.setText(current_job.getTitle());
            txt_job_suburb.setText(current_job.getSuburb());
        }else{
            ab.setTitle(R.string.title_create_job);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBURB_SELECTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the Suburb's toString text is kept. No Suburb object is stored, and that
                // text is exactly what accept saves.
                Suburb s = ((Suburb)data.getExtras().getParcelable("SUBURB"));
                txt_job_suburb.setText(s.toString());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_job_create, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true; // handled unless passed on to the superclass

        switch (item.getItemId()) {
            case R.id.accept_job: {
                // Both fields must be non-empty, otherwise the tap does nothing and shows no
                // message. The text is not trimmed, so spaces alone pass this check.
                if ((txt_job_name.getText().length() > 0) && (txt_job_suburb.getText().length() > 0)) {
                    String job_title_new = txt_job_name.getText().toString();
                    String job_suburb_new = txt_job_suburb.getText().toString();

                    // The keyboard is hidden for both fields before the screen is left, so it does
                    // not stay open over the previous page.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txt_job_name.getWindowToken(),0);
                    imm.hideSoftInputFromWindow(txt_job_suburb.getWindowToken(),0);

                    if ( current_job == null ) {
                        // create a new job and set it into the store
                        DataFactory.createJob( job_title_new, job_suburb_new );

                        Tracker mTracker = PlumbersHandbook.getTracker();

                        // A new job has no price yet, so the event value is 0.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Job Added")
                                .setAction(job_title_new)
                                .setLabel(job_suburb_new)
                                .setValue(0)
                                .build());

                    } else {
                        DataFactory.updateJob(current_job.getID(), job_title_new, job_suburb_new);

                        Tracker mTracker = PlumbersHandbook.getTracker();

                        // The "Old" values come from current_job as it was passed in, which still
                        // holds the pre-update title and suburb. The total price is cast to long,
                        // dropping any fraction, e.g. 12.75 is sent as 12.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Job Renamed")
                                .setAction("Old - " + current_job.getTitle() + " | " + current_job.getSuburb())
                                .setLabel("New - " + job_title_new + " | " + job_suburb_new)
                                .setValue((long) current_job.getTotalPrice())
                                .build());
                    }

                    // now go back to previous page (not create/edit one)
                    FragmentManager fragmentManager = getFragmentManager();
                    // Pops synchronously, so the screen underneath is restored before this handler
                    // returns.
                    fragmentManager.popBackStackImmediate();
                }
            }
            break;

            default: {
                // Any other item ID is passed to the superclass, and its answer becomes the return
                // value.
                returnValue = super.onOptionsItemSelected(item);
            }
            break;
        }

        return returnValue;
    }
}
