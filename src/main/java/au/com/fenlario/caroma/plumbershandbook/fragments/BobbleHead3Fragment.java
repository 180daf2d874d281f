/*
 * Runs the bobblehead order form, where the user picks eye, hair and skin options from three
 * grids, types delivery address lines and chooses a suburb in a separate picker activity. The
 * picks live in fields. They are restored from the REGISTRATION_FORM preferences each time the
 * view is created and written back on every pause. The register button runs validate first. When
 * that passes, it sends the order through BobbleHeadCompetition with the email UID stored in
 * BOBBLE_HEAD_SETTINGS. On completion it records state 3 and replaces itself with
 * BobbleHead4Fragment; on error it shows the message in a dialog.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.FacialFeatureItemsAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.BobbleHeadCompetition;
import au.com.fenlario.caroma.plumbershandbook.data.FacialFeatureItem;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.FacialFeaturesFactory;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.SuburbsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.widgets.GridViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class BobbleHead3Fragment extends Fragment {
    /**
     * Request code that onActivityResult matches to recognise the suburb picker's answer; results
     * for any other code are ignored.
     */
    private static final int SUBURB_SELECTION_REQUEST          = 104;

    /**
     * Position in the eye adapter's list, with -1 meaning nothing chosen. It is written by the
     * grid listener and by the restored preference, and validate rejects any negative value.
     */
    private int                       selectedEye          = -1;
    private int                       selectedHair         = -1;
    private int                       selectedSkin         = -1;
    /**
     * Either restored from preferences by ID or returned by the picker. validate requires it to be
     * non-null, and placeOrder reads its name, postcode and state.
     */
    private Suburb suburb = null;

    private GridViewEx eyesGrid;
    private FacialFeatureItemsAdapter eyesAdapter;
    private GridViewEx hairGrid;
    private FacialFeatureItemsAdapter hairAdapter;
    private GridViewEx skinGrid;
    private FacialFeatureItemsAdapter skinAdapter;
    private EditText address1;
    private EditText address2;
    private EditText postcode;

    /**
     * Read from BOBBLE_HEAD_SETTINGS, defaulting to an empty string when absent, and passed
     * unchanged as the first argument of placeOrder.
     */
    private String                    emailUID;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Show the Up button in the action bar.
        ActionBar ab = getActivity().getActionBar();
        ab.show();
        ab.setTitle(R.string.title_order_bobblehead);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        {
            // One screen-view hit is sent every time the view is created, so coming back to this
            // screen through the back stack is counted again.
            Tracker mTracker = PlumbersHandbook.getTracker();
            mTracker.setScreenName("FOC2016 Screen – Customise Bobblehead");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        View root = inflater.inflate(R.layout.bobblehead_3, container, false);

        List<FacialFeatureItem> eyes = FacialFeaturesFactory.getEyes();

        eyesAdapter = new FacialFeatureItemsAdapter(getActivity(), eyes);
        // The listener only records the tapped position; nothing reaches preferences until onPause
        // runs saveSelections.
        eyesAdapter.setOnItemSelectedListener(new FacialFeatureItemsAdapter.OnItemSelectedListener() {
            public void OnItemSelected(int position) {
                selectedEye = position;
            }
        });
        eyesGrid = (GridViewEx) root.findViewById(R.id.eyes);
        eyesGrid.setAdapter(eyesAdapter);


        List<FacialFeatureItem> hair = FacialFeaturesFactory.getHair();

        hairAdapter = new FacialFeatureItemsAdapter(getActivity(), hair);
        hairAdapter.setOnItemSelectedListener(new FacialFeatureItemsAdapter.OnItemSelectedListener() {
            public void OnItemSelected(int position) {
                selectedHair = position;
            }
        });
        hairGrid = (GridViewEx) root.findViewById(R.id.hair);
        hairGrid.setAdapter(hairAdapter);


        List<FacialFeatureItem> skin = FacialFeaturesFactory.getSkin();

        skinAdapter = new FacialFeatureItemsAdapter(getActivity(), skin);
        skinAdapter.setOnItemSelectedListener(new FacialFeatureItemsAdapter.OnItemSelectedListener() {
            public void OnItemSelected(int position) {
                selectedSkin = position;
            }
        });
        skinGrid = (GridViewEx) root.findViewById(R.id.skin);
        skinGrid.setAdapter(skinAdapter);


        address1 = (EditText) root.findViewById(R.id.address1);
        address2 = (EditText) root.findViewById(R.id.address2);
        postcode = (EditText) root.findViewById(R.id.postcode);
        // The postcode field is filled by tapping rather than typing: the picker's result sets
        // both suburb and this field in onActivityResult.
        postcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
                startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
            }
        });


        SharedPreferences bhs = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
        emailUID = bhs.getString("BOBBLE_HEAD_SETTINGS_EMAIL_UID", "");

        // load current values
        SharedPreferences prefs = getActivity().getSharedPreferences("REGISTRATION_FORM", Context.MODE_PRIVATE);
        // A missing key yields -1, which leaves the feature unselected so validate will ask for
        // it. The same index is handed to the adapter so the grid shows the restored choice.
        selectedEye = prefs.getInt("REG_FORM_EYE", -1);
        eyesAdapter.setSelectedItem(selectedEye);
        selectedHair = prefs.getInt("REG_FORM_HAIR", -1);
        hairAdapter.setSelectedItem(selectedHair);
        selectedSkin = prefs.getInt("REG_FORM_SKIN", -1);
        skinAdapter.setSelectedItem(selectedSkin);

        address1.setText(prefs.getString("REG_FORM_DELIVERY_ADDRESS_1", ""));
        address2.setText(prefs.getString("REG_FORM_DELIVERY_ADDRESS_2", ""));

        SuburbsDataHelper suburbs_db = new SuburbsDataHelper(getActivity());
        // With no saved suburb the ID is -1. If the lookup returns null, suburb stays null and the
        // field stays blank, so validate reports it missing.
        suburb = suburbs_db.getSuburb(prefs.getInt("REG_FORM_DELIVERY_SUBURB", -1));
        if (suburb != null) {
            // The tag carries the Suburb object alongside the text that displays it.
            postcode.setTag(suburb);
            postcode.setText(suburb.toString());
        }


        // Register button click
        Button regButton = (Button) root.findViewById(R.id.register_button);
        regButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String validationMessage = validate();
                // validate returns an empty string when every check passes, so zero length means
                // the order can be sent.
                if (validationMessage.length() == 0) {
                    BobbleHeadCompetition bobbleHeadCompetition = new BobbleHeadCompetition(getActivity());
                    bobbleHeadCompetition.setOnProcessListener(new BobbleHeadCompetition.OnProcessListener() {
                        public void onComplete(String uid) {
                            SharedPreferences bobble_head_settings = PlumbersHandbook.getContext()
                                    .getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = bobble_head_settings.edit();
                            // Records that the flow reached state 3. apply writes in the
                            // background, unlike the commit used in saveSelections.
                            ed.putInt("BOBBLE_HEAD_SETTINGS_STATE", 3);
                            ed.apply();

                            // move to next step
                            BobbleHead4Fragment fragment = new BobbleHead4Fragment();
                            // The entry that opened this step is popped and the next step takes
                            // its place on the back stack, so Back goes to the screen before the
                            // entry, not to the submitted form.
                            getActivity().getFragmentManager().popBackStack();
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single,
                                    fragment).addToBackStack(null).commit();
                        }

                        public void onError(String message) {
                            // The dialog's OK button only dismisses it, so the form stays filled
                            // and the user can press register again.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Error").setMessage(message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                    // Features are sent as titles, not indices: each stored position is looked up
                    // in its adapter. The address lines are trimmed here just as saveSelections
                    // trims them.
                    bobbleHeadCompetition.placeOrder(emailUID,
                            ((FacialFeatureItem) eyesAdapter.getItem(selectedEye)).getTitle(),
                            ((FacialFeatureItem) hairAdapter.getItem(selectedHair)).getTitle(),
                            ((FacialFeatureItem) skinAdapter.getItem(selectedSkin)).getTitle(),
                            address1.getText().toString().trim(),
                            address2.getText().toString().trim(),
                            suburb.getName(),
                            suburb.getPostcode(),
                            suburb.getState());
                } else {
                    // Shows the bullet list built by validate, one line per missing field.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Validation failed").setMessage(validationMessage)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        Button showPrivacyPolicy = (Button) root.findViewById(R.id.showPrivacyPolicy);
        showPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // On small screens the policy replaces the single pane and is added to the back
                // stack, so Back returns to the form. On large screens it fills the right pane
                // with no back-stack entry, leaving the form visible on the left.
                if (!PlumbersHandbook.isScreenLarge()) {
                    transaction.replace(R.id.fragment_left_or_single, new PrivacyPolicyFragment());
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    transaction.replace(R.id.fragment_right, new PrivacyPolicyFragment());
                    transaction.commit();
                }
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBURB_SELECTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked suburb is stored only in memory and in the field's tag; the next
                // onPause persists it by ID.
                suburb = ((Suburb) data.getExtras().getParcelable("SUBURB"));
                postcode.setText(suburb.toString());
                postcode.setTag(suburb);
            }
        }
    }


    @Override
    public void onPause() {
        // Saving before super.onPause keeps the form's values whenever the screen is left,
        // including while the suburb picker is open and after a completed order.
        saveSelections();

        super.onPause();
    }


    /**
     * Builds one bullet line per failed check, each ending in a newline. For example, a blank
     * address with no suburb gives two lines; when everything passes the result is an empty
     * string. The second address line is optional.
     */
    private String validate() {
        String errors = "";

        // Because of trim, an address of spaces only counts as empty.
        if (address1.getText().toString().trim().length() == 0) {
            errors += "\u2022 \"Address\" is required" + "\n";
        }

        if (selectedEye < 0) {
            errors += "\u2022 \"Eye colour\" is required" + "\n";
        }
        if (selectedHair < 0) {
            errors += "\u2022 \"Hair colour\" is required" + "\n";
        }
        if (selectedSkin < 0) {
            errors += "\u2022 \"Skin colour\" is required" + "\n";
        }

        if (null == suburb) {
            errors += "\u2022 \"Suburb/Postocode\" is required" + "\n";
        }

        return errors;
    }


    /**
     * Writes every field to REGISTRATION_FORM so that onCreateView can restore the form later.
     */
    private void saveSelections() {
        SharedPreferences prefs = getActivity().getSharedPreferences("REGISTRATION_FORM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("REG_FORM_EYE", selectedEye);
        editor.putInt("REG_FORM_HAIR", selectedHair);
        editor.putInt("REG_FORM_SKIN", selectedSkin);
        editor.putString("REG_FORM_DELIVERY_ADDRESS_1", address1.getText().toString().trim());
        editor.putString("REG_FORM_DELIVERY_ADDRESS_2", address2.getText().toString().trim());
        // The suburb key is written only when a suburb exists, so a null suburb leaves any
        // previously stored ID in place.
        if (suburb != null) {
            editor.putInt("REG_FORM_DELIVERY_SUBURB", suburb.getID());
        }
        // commit writes synchronously before onPause continues.
        editor.commit();
    }
}
