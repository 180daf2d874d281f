/*
 * Hosts the single-pane layout: one fragment container switched by a row of radio buttons for
 * home, tools, product search, delivery estimator and jobs. Each button clears the whole fragment
 * back stack before replacing the container, so every tab starts from its root fragment. The
 * action bar home item pops one back-stack entry. When online, a stored time decides whether a
 * registration prompt appears. The prompt's three buttons either open the register fragment,
 * postpone by one day or turn the prompt off.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import au.com.fenlario.caroma.plumbershandbook.fragments.DeliveryEstimatorFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.HomeFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.JobListFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ProductSearchFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.RegisterFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.ToolsFragment;

import java.util.Date;

public class SingleFrameActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragments_holder);

        // Only a fresh start adds HomeFragment; after recreation the FragmentManager restores the
        // existing fragments, and adding again would stack a second one.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .add(R.id.fragment_left_or_single, new HomeFragment())
                    .commit();
        }
        RadioButton showHome = (RadioButton) findViewById(R.id.showHome);
        showHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton homeBtn = (RadioButton) v;
                // The check makes the handler act on the selected button; tapping the tab that is
                // already selected still rebuilds its fragment.
                if (homeBtn.isChecked()) {
                    FragmentManager fm = getFragmentManager();
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the back
                    // stack, so screens opened inside the previous tab are dropped before the
                    // switch.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction().replace(R.id.fragment_left_or_single, new HomeFragment()).commit();
                }
            }
        });
        RadioButton showTools = (RadioButton) findViewById(R.id.showTools);
        showTools.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton toolsBtn = (RadioButton) v;
                if (toolsBtn.isChecked()) {
                    FragmentManager fm = getFragmentManager();
                    // Same pattern as the home button: clear the whole stack, then replace the
                    // container.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction().replace(R.id.fragment_left_or_single, new ToolsFragment()).commit();
                }
            }
        });
        RadioButton showProducts = (RadioButton) findViewById(R.id.showSearch);
        showProducts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton productSearchBtn = (RadioButton) v;
                if (productSearchBtn.isChecked()) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction().replace(R.id.fragment_left_or_single, new ProductSearchFragment()).commit();
                }
            }
        });
        RadioButton showDeliveryEstimator = (RadioButton) findViewById(R.id.showDeliveryEstimator);
        showDeliveryEstimator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton deliveryEstimatorBtn = (RadioButton) v;
                if (deliveryEstimatorBtn.isChecked()) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction().replace(R.id.fragment_left_or_single, new DeliveryEstimatorFragment()).commit();
                }
            }
        });

        RadioButton showJobs = (RadioButton) findViewById(R.id.showJobs);
        showJobs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton jobListBtn = (RadioButton) v;
                if (jobListBtn.isChecked()) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction().replace(R.id.fragment_left_or_single, new JobListFragment()).commit();
                }
            }
        });

        SharedPreferences settings = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE);
        if (PlumbersHandbook.isOnline()) {
            // check if next reg request time has arrived
            long nextRegistrationRequestTime = settings.getLong("NEXT_REG_REQUEST", 0);
            // A stored 0, which is both the default and the value written by No thanks, means
            // never ask; otherwise the prompt shows once the stored millisecond time has passed.
            if (nextRegistrationRequestTime != 0 && nextRegistrationRequestTime < new Date().getTime()) {
                showRegisterDialog();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                /*
                * Use FragmentManager.popBackStackImmediate() to perform pop action immediately.
				* Popping the back stack allows the user to move backward through the fragments they have seen.
				* */
                fm.popBackStackImmediate();
                // Returning true marks the home item as handled; popBackStackImmediate does
                // nothing when the back stack is empty.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showRegisterDialog() {
        final AlertDialog registerDlg = new AlertDialog.Builder(this)
                .create();

        registerDlg.setMessage(getResources().getText(R.string.dialog_registration_text));
        // Not cancelable, so the prompt closes only through one of its three buttons.
        registerDlg.setCancelable(false);
        registerDlg.setIcon(android.R.drawable.ic_dialog_info);
        registerDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Register", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fm = getFragmentManager();
                // The register screen replaces the container without a back-stack entry, and
                // NEXT_REG_REQUEST keeps its value.
                fm.beginTransaction().replace(R.id.fragment_left_or_single, new RegisterFragment()).commit();
            }

        });
        registerDlg.setButton(DialogInterface.BUTTON_NEUTRAL, "Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ask again in one day
                SharedPreferences settings = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int before being
                // added to the long timestamp.
                editor.putLong("NEXT_REG_REQUEST", new Date().getTime() + (24 * 60 * 60 * 1000));
                // Commit the edits
                editor.commit();
            }
        });
        registerDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No, thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Writing 0 turns the prompt off, because onCreate skips it for a stored 0.
                editor.putLong("NEXT_REG_REQUEST", 0);
                // Commit the edits!
                editor.commit();
            }
        });

        registerDlg.show();
    }

}
