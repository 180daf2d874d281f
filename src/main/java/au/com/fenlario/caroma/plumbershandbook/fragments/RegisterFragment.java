/*
 * Registration form that restores the user's earlier entries, lets them pick a suburb and up to
 * two preferred merchants, and sends the details for registration. onCreateView finds the views,
 * fills them from the "REGISTRATION_FORM" preferences and attaches every listener. Both suburb
 * pickers return through onActivityResult; the merchant picker then loads suggestions for that
 * suburb. Merchants move between the suggested and preferred lists through the adapters'
 * preferred-changed callbacks, and both lists are shared fields that the callbacks change in
 * place. The register button saves the form, checks it, sends it through Registor and, once that
 * completes, shows a dialog whose OK button returns to the home screen.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.MerchantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.adapters.MerchantListAdapter.OnPreferredChangedListener;
import au.com.fenlario.caroma.plumbershandbook.async.MerchantsAsync;
import au.com.fenlario.caroma.plumbershandbook.async.MerchantsAsync.OnCompleteListener;
import au.com.fenlario.caroma.plumbershandbook.async.Registor;
import au.com.fenlario.caroma.plumbershandbook.async.Registor.OnRegistrationCompleteListener;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.SuburbsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.util.StringUtils;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;
import au.com.fenlario.caroma.plumbershandbook.widgets.MultiSpinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.List;

/**
 * Form to capture users details 
 */
public class RegisterFragment extends Fragment {

	/**
	 * Request codes tell onActivityResult which suburb picker returned: the user's own suburb (4)
	 * or the suburb used to search for merchants (5).
	 */
	private static final int SUBURB_SELECTION_REQUEST = 4;
	private static final int PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST = 5;
	private MultiSpinner plumbingWorkType;
	private Spinner tradeType;
	private Spinner companySize;
	private EditText emailAddress;
	private EditText mobile;
	private EditText postcode;
	private EditText companyName;
	private EditText firstName;
	private EditText lastName;

	/**
	 * Loaded from DataFactory and changed in place by both adapters' callbacks; adding from the
	 * suggestions stops at two entries.
	 */
	private List<Merchant> preferredMerchantsList;
	private MerchantListAdapter preferredMerchantsAdapter;
	private ListViewEx preferredMerchantsListView;
	private EditText postcodeFindPreferredMerchant;
	private ListViewEx suggestedMerchantsListView;

	/**
	 * Shows the suburb whose merchants are being suggested; it is set in onActivityResult before
	 * the search starts.
	 */
	private TextView suggestedMerchantListViewHeader;

	/**
	 * Footer button that hides the suggestions and shows the search field again, so another suburb
	 * can be searched.
	 */
	private Button suggestedMerchantListViewFooter;

	/**
	 * Created anew on each completed merchant search, so it stays null until the first search
	 * finishes.
	 */
	private MerchantListAdapter suggestMerchantsAdapter;

	/**
	 * Stays null until a merchant search completes, which is why the preferred list's remove
	 * callback checks it before use.
	 */
	private List<Merchant> suggestMerchantList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The action bar is set up each time the view is created, so the title and Up arrow apply
		// whenever this form is shown.
		final ActionBar ab = getActivity().getActionBar();
		
		ab.show();
		ab.setTitle(R.string.title_register);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		
		// A screen-view hit is sent on every view creation, so returning to the form counts again.
		Tracker tracker = PlumbersHandbook.getTracker();
		tracker.setScreenName("Register Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		View root = inflater.inflate(R.layout.register, container, false);
		
		plumbingWorkType = (MultiSpinner) root.findViewById(R.id.plumbersWorkSelector);
		
		tradeType = (Spinner) root.findViewById(R.id.tradeTypeSelector);
		
		companySize = (Spinner) root.findViewById(R.id.companySizeSelector);
		
		emailAddress = (EditText) root.findViewById(R.id.email);
		
		mobile = (EditText) root.findViewById(R.id.mobile);
		
		postcode = (EditText) root.findViewById(R.id.postcode);
		
		preferredMerchantsListView = (ListViewEx) root.findViewById(R.id.preferredMerchantList);
		postcodeFindPreferredMerchant = (EditText) root.findViewById(R.id.postcodeFindPreferredMerchants);
		
		suggestedMerchantsListView = (ListViewEx) root.findViewById(R.id.suggestedMerchantList);
		
		// The header and footer are inflated without a parent and added before any adapter is set;
		// the adapter arrives only after a merchant search in onActivityResult.
		suggestedMerchantListViewHeader = (TextView) getActivity().getLayoutInflater().inflate(R.layout.merchant_list_header, null);
		suggestedMerchantListViewFooter = (Button) getActivity().getLayoutInflater().inflate(R.layout.merchant_list_footer, null);
		suggestedMerchantsListView.addHeaderView(suggestedMerchantListViewHeader);
		suggestedMerchantsListView.addFooterView(suggestedMerchantListViewFooter);
		
		
		companyName = (EditText) root.findViewById(R.id.company_name);
		
		firstName = (EditText) root.findViewById(R.id.first_name);
		
		lastName = (EditText) root.findViewById(R.id.last_name);
		
		// The trade type spinner is shown only when "none of the above" is among the chosen work
		// types, because validation checks trade type only in that case.
		plumbingWorkType.setMultiSpinnerListener(new MultiSpinner.MultiSpinnerListener() {
			@Override
			public void onItemsSelected(List<Integer> selectedIndexes, boolean noneOfAboveSelected) {				
				if (noneOfAboveSelected) {
					tradeType.setVisibility(View.VISIBLE);
				} else {				
					tradeType.setVisibility(View.GONE);
				}
			}
		});
		
		ArrayAdapter<CharSequence> adapterTradeType = ArrayAdapter.createFromResource(getActivity(), R.array.trade_type_values, R.layout.spinner_item);	
		tradeType.setAdapter(adapterTradeType);
		
		ArrayAdapter<CharSequence> adapterCompanySize = ArrayAdapter.createFromResource(getActivity(), R.array.company_size_values, R.layout.spinner_item);
		companySize.setAdapter(adapterCompanySize);
		
		// Clicking the field opens the suburb picker; the chosen Suburb comes back in
		// onActivityResult under SUBURB_SELECTION_REQUEST.
		postcode.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
				startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
			}
		});
		
		SharedPreferences prefs = getActivity().getSharedPreferences("REGISTRATION_FORM", Context.MODE_PRIVATE);
		
		// Work types are stored as one joined string of positions and split back here. The trade
		// type visibility is then set directly so that it matches the restored selection.
		plumbingWorkType.setSelectedItemPositions(StringUtils.split(prefs.getString("PLUMBIGN_WORK_TYPE", "")));
		if (plumbingWorkType.isNonOfAboveSelected()){			
			tradeType.setVisibility(View.VISIBLE);
		} else {
			tradeType.setVisibility(View.GONE);
		}
		
		// Position 0 is the default, and validation treats position 0 as nothing chosen.
		tradeType.setSelection(prefs.getInt("TRADE_TYPE", 0));
		companySize.setSelection(prefs.getInt("COMPANY_SIZE", 0));
		emailAddress.setText(prefs.getString("EMAIL", ""));
		mobile.setText(prefs.getString("MOBILE", ""));
		
		companyName.setText(prefs.getString("COMPANY_NAME", ""));
		firstName.setText(prefs.getString("FIRST_NAME", ""));
		lastName.setText(prefs.getString("LAST_NAME", ""));
		
		SuburbsDataHelper suburbsHelper = new SuburbsDataHelper(getActivity());
		// With no saved suburb the ID is -1; if getSuburb returns null, the field stays empty and
		// has no tag, and the form cannot be submitted until a suburb is picked.
		Suburb suburb = suburbsHelper.getSuburb(prefs.getInt("SUBURB", -1));
		if(suburb != null) {	
			// The tag holds the Suburb object itself; registration reads the tag, not the
			// displayed text.
			postcode.setTag(suburb);
			postcode.setText(suburb.toString());
		}
		
		preferredMerchantsList = DataFactory.getPreferredMerchants();
		preferredMerchantsAdapter = new MerchantListAdapter(getActivity(), preferredMerchantsList, true);
		preferredMerchantsListView.setAdapter(preferredMerchantsAdapter);
		preferredMerchantsAdapter.setOnPreferredChangedListener(new OnPreferredChangedListener() {

			@Override
			public void OnPreferredChanged(Merchant merchant) {
				// Unmarking a preferred merchant removes it from storage and from the list. It
				// then changes the hint to match the new count and puts the merchant back into any
				// current suggestions, sorted by distance.
				DataFactory.removePreferredMerchant(merchant.getAccount());
				preferredMerchantsList.remove(merchant);
				preferredMerchantsAdapter.notifyDataSetChanged();
				if (preferredMerchantsList.size() > 0) {
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to add more merchants");
				} else {
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to start");
				}
				
				// add merchant back to the suggested merchant list
				if (suggestMerchantList != null && !suggestMerchantList.contains(merchant)) {
					suggestMerchantList.add(merchant);
					Collections.sort(suggestMerchantList, Merchant.Comparators.DISTANCE);
					suggestMerchantsAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		// Only the non-empty case sets a hint here, so an empty list keeps the hint from the
		// layout.
		if (preferredMerchantsList.size() > 0) {
			postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to add more merchants");
		}
		
		postcodeFindPreferredMerchant.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
				startActivityForResult(intent, PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST);				
			}
		});
		
		// Returns from the suggestion list to the search field, with a hint that depends on
		// whether any preferred merchants exist yet.
		suggestedMerchantListViewFooter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				suggestedMerchantsListView.setVisibility(View.GONE);
				postcodeFindPreferredMerchant.setVisibility(View.VISIBLE);
				if (preferredMerchantsList.size() > 0) {
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to add more merchants");
				} else {
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to start");
				}
				
			}
		});
		
		
		Button regButton = (Button) root.findViewById(R.id.register_button);
		
		// The button reads "Update" once the APPLICATION_SETTINGS flag shows an earlier
		// registration.
		boolean isRegistered = getActivity().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE).getBoolean("IS_REGISTERED", false);
		
		regButton.setText(isRegistered ? "Update" : "Register");

		regButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {

				final String _mobile = mobile.getText().toString();
				Suburb _suburb = null;
				if (postcode.getTag() != null) {
					_suburb  = (Suburb) postcode.getTag(); 
				}					 
				final String _emailAddress = emailAddress.getText().toString();
				final String _companyName = companyName.getText().toString();
				final String _firstName = firstName.getText().toString();
				final String _lastName = lastName.getText().toString();
				
				// All fields are saved before validation, so entries survive even a rejected
				// attempt. SUBURB is written only when one is chosen, so a stored suburb is never
				// erased.
				SharedPreferences prefs = getActivity().getSharedPreferences("REGISTRATION_FORM", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("PLUMBIGN_WORK_TYPE", StringUtils.join(plumbingWorkType.getSelectedItemPositions()));
				editor.putInt("TRADE_TYPE", tradeType.getSelectedItemPosition());
				editor.putInt("COMPANY_SIZE", companySize.getSelectedItemPosition());
				editor.putString("EMAIL", _emailAddress);
				editor.putString("MOBILE", _mobile);
				if(_suburb != null) {
					editor.putInt("SUBURB", _suburb.getID());
				}
				
				editor.putString("COMPANY_NAME", _companyName);
				editor.putString("FIRST_NAME", _firstName);
				editor.putString("LAST_NAME", _lastName);
				editor.commit();				
				
				// Required: at least one work type, a trade type past position 0 when "none of the
				// above" is chosen, a company size past position 0, a non-blank email and mobile,
				// and a chosen suburb. For example, "none of the above" with trade type 0 shows
				// the warning.
				if (plumbingWorkType.getSelectedItemPositions().size() > 0 && (plumbingWorkType.isNonOfAboveSelected() && tradeType.getSelectedItemPosition() > 0 || 
						!plumbingWorkType.isNonOfAboveSelected()) && companySize.getSelectedItemPosition() > 0 && _emailAddress.trim().length() > 0 && _mobile.trim().length() > 0 && _suburb != null) {

					
					//start the background task to save the device id and user's form details
					String regId = PlumbersHandbook.getRegistrationId();
					// When the registration ID is empty, nothing is sent and no message appears.
					if (regId.length() > 0) {
					
						Registor registor = new Registor();
						
						final ProgressDialog dialog = new ProgressDialog(getActivity());
						dialog.setMessage("Registering...");
						dialog.setIndeterminate(true);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setCancelable(false);
						
						// The message is chosen before IS_REGISTERED is set further down, so a
						// first registration gets the "registered" text and later ones get
						// "updated".
						final int messageResourceId;
						
						if (getActivity().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE).getBoolean("IS_REGISTERED", false)) {
							messageResourceId = R.string.user_registration_updated_message;
						} else {
							messageResourceId = R.string.user_registered_message;
						}
						
						registor.setOnRegistrationCompleteListener(new OnRegistrationCompleteListener() {
							
							@Override
							public void onRegistrationComplete() {
								// Closes the progress dialog shown after register was called, then
								// logs the save and shows the confirmation.
								dialog.dismiss();
								//GA
								Tracker tracker = PlumbersHandbook.getTracker();
								tracker.setScreenName("Register - Save");
								tracker.send(new HitBuilders.ScreenViewBuilder().build());
								
								showRegistrationConfirmationDialog(messageResourceId);
							}
						});
					
						// Trade type and company size are sent as the selected item's text, or ""
						// when still at position 0.
						registor.register(regId, plumbingWorkType.getSelectedItemPositions(), 
								tradeType.getSelectedItemPosition() > 0 ? tradeType.getSelectedItem().toString() : "", companySize.getSelectedItemPosition() > 0 ? companySize.getSelectedItem().toString() : "", _emailAddress, _mobile, _suburb.getPostcode(), _suburb.getName(), _companyName, _firstName, _lastName);
										
						// The dialog cannot be cancelled, so the user waits until the completion
						// listener dismisses it.
						dialog.show();
				
						//Clear the next registration request time and mark the user as registered,
						//only once the form has been sent
						SharedPreferences.Editor settingEditor = PlumbersHandbook.getContext().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE).edit();
						settingEditor.putLong("NEXT_REG_REQUEST", 0);
						settingEditor.putBoolean("IS_REGISTERED", true);
						settingEditor.apply();
					}
				} else {

					// The empty OK handler is enough, because pressing an AlertDialog button
					// closes the dialog.
					AlertDialog warning = new AlertDialog.Builder(getActivity()).create();
					warning.setMessage("Fill all required fields.");
					warning.setCancelable(true);
					warning.setIcon(android.R.drawable.ic_dialog_alert);
					warning.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new Dialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {													
						} 
					});
					warning.show();
				}
			}
		});
		
		
		Button showPrivacyPolicy = (Button) root.findViewById(R.id.showPrivacyPolicy);
		showPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getFragmentManager();
				
				FragmentTransaction ft = fm.beginTransaction();
				
				// The privacy policy takes the main container's place; with the back stack entry,
				// Back returns to this form.
				ft.replace(R.id.fragment_left_or_single, new PrivacyPolicyFragment());
				
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		
		return root;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results with any code other than RESULT_OK are ignored, so a cancelled picker leaves the
		// current suburb in place.
		if (requestCode == SUBURB_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {				
			Suburb suburb = (Suburb) data.getExtras().getParcelable("SUBURB");
			postcode.setText(suburb.toString());
			// The tag is updated along with the text, because the register button reads the suburb
			// from the tag.
			postcode.setTag(suburb);
		}
		
		if (requestCode == PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {				
			Suburb suburb = (Suburb) data.getExtras().getParcelable("SUBURB");
			suggestedMerchantListViewHeader.setText(suburb.toString());

			// Each search installs a new adapter over the returned list, replacing any earlier
			// suggestions.
			MerchantsAsync merchantsAsync = new MerchantsAsync();
			merchantsAsync.setOnCompleteListener(new OnCompleteListener() {				
				@Override
				public void onComplete(List<Merchant> merchants) {
					suggestMerchantList = merchants;
					suggestMerchantsAdapter = new MerchantListAdapter(getActivity(), suggestMerchantList, false);
					suggestedMerchantsListView.setAdapter(suggestMerchantsAdapter);
					suggestedMerchantsListView.setVisibility(View.VISIBLE);
					suggestMerchantsAdapter.setOnPreferredChangedListener(new OnPreferredChangedListener() {
						@Override
						public void OnPreferredChanged(Merchant merchant) {
							// A merchant already preferred is refused. Otherwise it is added only
							// while fewer than two are preferred: with one preferred, the second
							// is stored and moved across; with two, the limit dialog appears.
							if (!preferredMerchantsList.contains(merchant)) {
								if (preferredMerchantsList.size() < 2) {
									// add to preferred list
									DataFactory.addPreferredMerchant(merchant.getAccount(), merchant.getName(), merchant.getName2(), merchant.getState(), merchant.getPostcode(), merchant.getDistance());
									preferredMerchantsList.add(merchant);
									// remove from suggested list
									suggestMerchantList.remove(merchant);	
									preferredMerchantsAdapter.notifyDataSetChanged();
									suggestMerchantsAdapter.notifyDataSetChanged();																						
								} else { 
									AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
									dialog.setMessage("You have selected the maximum number of preferred merchants.\nPlease deselect some before adding.");
									dialog.setPositiveButton("Close", new Dialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									dialog.show();
								} 
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
								dialog.setMessage("Merchant already set as preferred.");
								dialog.setPositiveButton("Close", new Dialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();										
									}
								});
								dialog.show();
							}
						}
					});
					
					// The search field is cleared and hidden while the suggestions are shown; the
					// footer button brings it back.
					postcodeFindPreferredMerchant.setText("");
					postcodeFindPreferredMerchant.setVisibility(View.GONE);
					
				}
			});
			merchantsAsync.getList(suburb.getPostcode(), suburb.getName());
			// The search field shows the chosen suburb once the request starts; the completion
			// handler later clears and hides it.
			postcodeFindPreferredMerchant.setText(suburb.toString());		
		}
	}
	
	/**
	 * Shows a confirmation that can be closed only with its OK button. OK clears the back stack
	 * and puts the home screen in this fragment's container.
	 */
	private void showRegistrationConfirmationDialog(final int messageResourceId) {
		AlertDialog disclaimer = new AlertDialog.Builder(getActivity()).create();
		disclaimer.setTitle(getResources().getText(R.string.registration));
		disclaimer.setMessage(getResources().getText(messageResourceId));
		disclaimer.setCancelable(false);
		disclaimer.setIcon(android.R.drawable.ic_dialog_info);
		disclaimer.setButton(
				DialogInterface.BUTTON_POSITIVE, "OK",
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						FragmentManager fm = getActivity().getFragmentManager();
						// With a null name and the INCLUSIVE flag, every back stack entry is
						// popped, so Back cannot return to the form.
						fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);						
						
						FragmentTransaction ft = fm.beginTransaction();
						
						// The screen size decides between the single-pane home screen and the tablet
						// one; both sit in this fragment's container.
						if (!PlumbersHandbook.isScreenLarge()) {
							// getId() is the ID of the container this fragment was placed in, so
							// the home fragment takes the form's place.
							ft.replace(getId(), new HomeFragment());
						} else {
							ft.replace(getId(), new au.com.fenlario.caroma.plumbershandbook.fragments.tablet.HomeFragment());
						}					
						ft.commit();
					}
				}
		);	
		disclaimer.show();
	}
}
