/*
 * Runs a competition entry form: it fills itself from the "REGISTRATION_FORM" preferences when the
 * view is built and writes them back in onPause, so typed text and spinner positions survive
 * leaving the screen. A van photo is taken with the camera or picked from the gallery, cropped
 * through ImageCropper and shown, and its path is kept in "BOBBLE_HEAD_SETTINGS". Preferred
 * merchants, at most two, are stored through DataFactory, while suggested merchants are fetched
 * for a suburb chosen in SuburbSelectionActivity, and a merchant moves between the two lists when
 * tapped. Register runs validate() and, only when it returns an empty string, passes every field
 * to BobbleHeadCompetition, whose completion callback moves on to BobbleHead2Fragment.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.MerchantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.BobbleHeadCompetition;
import au.com.fenlario.caroma.plumbershandbook.async.MerchantsAsync;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.util.ImageCropper;
import au.com.fenlario.caroma.plumbershandbook.util.StringUtils;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;
import au.com.fenlario.caroma.plumbershandbook.widgets.MultiSpinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.List;

public class BobbleHead1Fragment extends Fragment {
	
	/**
	 * Request codes that onActivityResult uses to tell the three launched activities apart; the
	 * three values must stay distinct.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST = 2;
	private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    
	private Spinner title;
	private EditText firstName;
	private EditText lastName;
	private Spinner iAm;
	private LinearLayout apprentice;
	private EditText educationProvider;
	private EditText studentId;
	
	private LinearLayout plumber;
	private EditText businessName;
	private EditText plumbersLicense;
	private MultiSpinner plumbingWorkType;
	private Spinner tradeType;
	private Spinner companySize;
	
	private EditText emailAddress;
	private EditText mobile;
	
	private CheckBox terms;
	private CheckBox consent;
	
	/**
	 * File the camera app is asked to write to. It is created just before the capture intent
	 * starts and read again when the result arrives. It is also saved under "VAN_URI" in
	 * onSaveInstanceState and restored at the end of onCreateView, so the path survives the
	 * activity being recreated while the camera is open.
	 */
	private Uri vanImageUri;
	
	/**
	 * Path of the cropped van photo. An empty string means no photo yet: validate reports "Photo"
	 * as required and the stored image is not decoded.
	 */
	private String vanImagePathScaled;
		
	private ListViewEx preferredMerchantsListView;
    private MerchantListAdapter preferredMerchantsAdapter;
    /**
     * List handed to preferredMerchantsAdapter. Both merchant handlers change it in place and then
     * call notifyDataSetChanged to redraw.
     */
    private List<Merchant> preferredMerchantsList;
    
    private ListViewEx suggestedMerchantsListView;
    private TextView suggestedMerchantListViewHeader;
    private Button suggestedMerchantListViewFooter;
    private MerchantListAdapter suggestMerchantsAdapter;
    /**
     * Stays null until the first suburb lookup completes; the preferred-list handler checks for
     * null before returning a merchant here.
     */
    private List<Merchant> suggestMerchantList;
	
	private EditText postcodeFindPreferredMerchant;
	
	private EditText tellUs;
	private ImageView camera;
	private ImageView cameraRoll;
	private ImageView van;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//Action bar
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.show();
		actionBar.setTitle(R.string.title_competition);
		actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // A screen view is sent each time the view is built, including after returning from the
        // back stack.
        Tracker tracker = PlumbersHandbook.getTracker();
        tracker.setScreenName("FOC2016 Screen \u2013 User details");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		View root = inflater.inflate(R.layout.bobblehead_1, container, false);		
		
        title = (Spinner) root.findViewById(R.id.title);
        firstName = (EditText) root.findViewById(R.id.first_name);
        lastName = (EditText) root.findViewById(R.id.last_name);
        iAm = (Spinner) root.findViewById(R.id.i_am);
        apprentice = (LinearLayout) root.findViewById(R.id.apprentice);
        plumber = (LinearLayout) root.findViewById(R.id.plumber);
        educationProvider = (EditText) root.findViewById(R.id.education_provider);
        studentId = (EditText) root.findViewById(R.id.student_id);
                
        businessName = (EditText) root.findViewById(R.id.business_name);
        plumbersLicense = (EditText) root.findViewById(R.id.plumber_license);
        plumbingWorkType = (MultiSpinner) root.findViewById(R.id.plumbersWorkSelector);
        tradeType = (Spinner) root.findViewById(R.id.tradeTypeSelector);
        companySize = (Spinner) root.findViewById(R.id.companySizeSelector);
        
        emailAddress = (EditText) root.findViewById(R.id.email);
        mobile = (EditText) root.findViewById(R.id.mobile);
        
        tellUs = (EditText) root.findViewById(R.id.tell_us);
        van = (ImageView) root.findViewById(R.id.imageVan);
        cameraRoll = (ImageView) root.findViewById(R.id.camera_roll);
        camera = (ImageView) root.findViewById(R.id.camera);
        
        terms = (CheckBox) root.findViewById(R.id.agree_terms);
        consent = (CheckBox) root.findViewById(R.id.sign_for_news);
        
        preferredMerchantsListView = (ListViewEx) root.findViewById(R.id.preferredMerchantList);
        postcodeFindPreferredMerchant = (EditText) root.findViewById(R.id.postcodeFindPreferredMerchants);
        suggestedMerchantsListView = (ListViewEx) root.findViewById(R.id.suggestedMerchantList);
        
        // The header and footer are inflated without a parent and added once, before any adapter
        // is set on this list. Each later suburb lookup sets a new adapter but reuses them, so
        // only the header text changes.
        suggestedMerchantListViewHeader = (TextView) getActivity().getLayoutInflater().inflate(R.layout.merchant_list_header, null);
        suggestedMerchantListViewFooter = (Button) getActivity().getLayoutInflater().inflate(R.layout.merchant_list_footer, null);
              
        suggestedMerchantsListView.addHeaderView(suggestedMerchantListViewHeader);
        suggestedMerchantsListView.addFooterView(suggestedMerchantListViewFooter);
        
		//Title
        ArrayAdapter<CharSequence> adapterTitles = ArrayAdapter.createFromResource(getActivity(),
        		R.array.title, R.layout.spinner_item);
        title.setAdapter(adapterTitles);
        
        //I am...
        ArrayAdapter<CharSequence> adapterIAm = ArrayAdapter.createFromResource(getActivity(),
        		R.array.i_am_values, R.layout.spinner_item);
        iAm.setAdapter(adapterIAm);
        iAm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
        		
        		// Positions must follow the order of R.array.i_am_values. Position 1 is
        		// apprentice, 2 is plumber, and 0 is the entry that validate treats as nothing
        		// chosen, so both detail panels are hidden for it.
        		if(position == 1) {
        			
        			//Apprentice
        			apprentice.setVisibility(View.VISIBLE);
        			plumber.setVisibility(View.GONE);
        		}
        		else if(position == 2) {
        			
        			//Plumber
        			apprentice.setVisibility(View.GONE);
        			plumber.setVisibility(View.VISIBLE);
        		}
        		else {
        			
        			//None of above
        			apprentice.setVisibility(View.GONE);
        			plumber.setVisibility(View.GONE);
        		}
        	}
 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        //If you selected "None of the above" you need to choose a trade type
        plumbingWorkType.setMultiSpinnerListener(new MultiSpinner.MultiSpinnerListener() {
			@Override
			public void onItemsSelected(List<Integer> selected, boolean isNonOfAboveSelected) {
				// Trade type is only asked for when the "none of the above" work option is ticked;
				// validate applies the same rule.
				if(isNonOfAboveSelected)
					tradeType.setVisibility(View.VISIBLE);
				else
					tradeType.setVisibility(View.GONE);
			}
		});
        
        //Trade Type
        ArrayAdapter<CharSequence> adapterTradeType = ArrayAdapter.createFromResource(getActivity(),
        		R.array.trade_type_values, R.layout.spinner_item);
        tradeType.setAdapter(adapterTradeType);
        
        //Company Size
        ArrayAdapter<CharSequence> adapterCompanySize = ArrayAdapter.createFromResource(getActivity(),
        		R.array.company_size_values, R.layout.spinner_item);
        companySize.setAdapter(adapterCompanySize);
        
        //Unpack the values from storage
        SharedPreferences prefs = getActivity().getSharedPreferences("REGISTRATION_FORM", Context.MODE_PRIVATE);
        
        // Restoring happens after the adapters and the iAm listener are set, so setSelection has
        // items to select and the listener can show the panel that matches the restored choice.
        title.setSelection(prefs.getInt("TITLE", 0));
        firstName.setText(prefs.getString("FIRST_NAME", ""));        
        lastName.setText(prefs.getString("LAST_NAME", ""));        
        iAm.setSelection(prefs.getInt("I_AM_TYPE", 0));        
        educationProvider.setText(prefs.getString("EDUCATION_PROVIDER", ""));
        studentId.setText(prefs.getString("STUDENT_ID", ""));               
        
        businessName.setText(prefs.getString("COMPANY_NAME", ""));        
        plumbersLicense.setText(prefs.getString("PLUMBERS_LICENSE", ""));
        // Selected positions are stored as one string built with StringUtils.join in
        // saveSelections and split back here. The key must match the one written there exactly,
        // odd spelling included.
        plumbingWorkType.setSelectedItemPositions(StringUtils.split(prefs.getString("PLUMBIGN_WORK_TYPE", "")));
        // Trade type visibility is set here directly from the restored selection, instead of
        // relying on the listener.
        if(plumbingWorkType.isNonOfAboveSelected()) tradeType.setVisibility(View.VISIBLE);
        else tradeType.setVisibility(View.GONE);
        tradeType.setSelection(prefs.getInt("TRADE_TYPE", 0));
        companySize.setSelection(prefs.getInt("COMPANY_SIZE", 0));        
        
        emailAddress.setText(prefs.getString("EMAIL", ""));
        mobile.setText(prefs.getString("MOBILE", ""));
        tellUs.setText(prefs.getString("TELL_US", ""));
        consent.setChecked(prefs.getBoolean("CONSENT", false));
        
        // The photo path is read from "BOBBLE_HEAD_SETTINGS", not from the form preferences,
        // because onActivityResult writes it there as soon as a crop finishes. With the default ""
        // the layout's own image stays in place.
        vanImagePathScaled = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE).getString("BOBBLE_HEAD_SETTINGS_IMAGE_VAN", "");
        if(vanImagePathScaled.length() > 0) van.setImageBitmap(BitmapFactory.decodeFile(vanImagePathScaled));
		        
        //Preferred Merchants
        preferredMerchantsList = DataFactory.getPreferredMerchants();
        preferredMerchantsAdapter = new MerchantListAdapter(getActivity(), preferredMerchantsList, true);
        preferredMerchantsListView.setAdapter(preferredMerchantsAdapter);
        // Tapping a merchant in the preferred list removes it from DataFactory storage and from
        // the list, then resets the hint. If suggestions are loaded and do not already hold the
        // merchant, it goes back into them, sorted by distance so it lands in order.
        preferredMerchantsAdapter.setOnPreferredChangedListener(new MerchantListAdapter.OnPreferredChangedListener() {
			@Override
			public void OnPreferredChanged(Merchant merchant) {
				DataFactory.removePreferredMerchant(merchant.getAccount());
				preferredMerchantsList.remove(merchant);
				preferredMerchantsAdapter.notifyDataSetChanged();
				
				if(preferredMerchantsList.size() > 0)
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to add more merchants");
				else
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to start");
				
				if(suggestMerchantList != null && !suggestMerchantList.contains(merchant)) {
					suggestMerchantList.add(merchant);
					Collections.sort(suggestMerchantList, Merchant.Comparators.DISTANCE);
					suggestMerchantsAdapter.notifyDataSetChanged();
				}
			}
		});     
        
        // With no preferred merchants, the hint from the layout is kept.
        if(preferredMerchantsList.size() > 0)
			postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to add more merchants");
		
        // The postcode field works as a button. The chosen suburb comes back through the
        // PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST branch of onActivityResult.
        postcodeFindPreferredMerchant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
				startActivityForResult(intent, PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST);
			}
		});
		
		// The footer closes the suggestions and brings back the postcode field, with a hint that
		// depends on whether any preferred merchant is already set.
		suggestedMerchantListViewFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestedMerchantsListView.setVisibility(View.GONE);
				postcodeFindPreferredMerchant.setVisibility(View.VISIBLE);
				
				if(preferredMerchantsList.size() > 0)
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to add more merchants");
				else
					postcodeFindPreferredMerchant.setHint("Enter postcode/suburb to start");
			}
		});
		      
        //Camera Roll
        cameraRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The gallery returns the picked image as the result intent's data URI, which the
            	// SELECT_IMAGE branch crops.
            	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });
        
        //Camera
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A new output URI is made on each press and kept in vanImageUri. With
            	// EXTRA_OUTPUT set, the camera writes the image to that location, and the result
            	// branch crops from the field rather than from the returned intent.
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	vanImageUri = ImageCropper.getOutputMediaFileUri();            	
            	intent.putExtra(MediaStore.EXTRA_OUTPUT, vanImageUri);
            	startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });
        
		//Terms & conditions
        root.findViewById(R.id.agree_terms_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         	   
    			// On small screens the terms replace the single pane and go on the back stack, so
    			// Back returns to this form. On large screens they fill the right pane with no
    			// back stack entry, and the form stays visible.
    			FragmentManager fm = getActivity().getFragmentManager();
    			FragmentTransaction ft = fm.beginTransaction();
     		   if(!PlumbersHandbook.isScreenLarge()) {
         			   
        			ft.replace(R.id.fragment_left_or_single, new TermsAndConditionsFragment());
        			ft.addToBackStack(null);
        			ft.commit();
         	   }
     		   else  {
     			   
     			   ft.replace(R.id.fragment_right, new TermsAndConditionsFragment());
     			   ft.commit();
     		   }
            }
        });
		
		Button regButton = (Button) root.findViewById(R.id.register_button);
		regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// validate returns an empty string when every check passes, otherwise a bulleted
            	// list of problems shown in the dialog below.
            	String validate = validate();
            	
            	if(validate.length() == 0) {
            		
            		// The registration id from PlumbersHandbook is sent as the last argument,
            		// device_id.
            		String device_id = PlumbersHandbook.getRegistrationId();
            		BobbleHeadCompetition competition = new BobbleHeadCompetition(getActivity());
            		competition.setOnProcessListener(new BobbleHeadCompetition.OnProcessListener() {				
						@Override
						public void onComplete(String emailUID) {
							
			                /** Save the data */
			        		SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
			        		SharedPreferences.Editor settingEditor = settings.edit();
			        		// The returned email UID and state 1 are stored before this form is
			        		// replaced by BobbleHead2Fragment. The entry that opened the competition
			        		// is popped and the next step takes its place on the back stack, so Back
			        		// goes to the screen before the entry and never to a finished step.
			        		settingEditor.putString("BOBBLE_HEAD_SETTINGS_EMAIL_UID", emailUID);
			        		settingEditor.putInt("BOBBLE_HEAD_SETTINGS_STATE", 1);
			                settingEditor.apply();
							
							getActivity().getFragmentManager().popBackStack();
							getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, new BobbleHead2Fragment()).addToBackStack(null).commit();
						}
						
						@Override
						public void onError(String error) {
							// On failure the server's message is shown and the form is left
							// unchanged, so the user can correct it and press Register again.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		                    builder.setTitle("Error")
		                            .setMessage(error)
		                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int id) {
		                                }
		                            });
		                    builder.create().show();
						}
					});
            		
                	// Text fields are trimmed before sending. A trade type or company size at
                	// position 0 is sent as "", so a trade type left on its first entry sends an
                	// empty string instead of that entry's label.
                	competition.registerUser(
                			title.getSelectedItem().toString(), 
                			firstName.getText().toString().trim(), 
                			lastName.getText().toString().trim(), 
                			iAm.getSelectedItem().toString(), 
                			educationProvider.getText().toString().trim(), 
                			studentId.getText().toString().trim(), 
                			businessName.getText().toString().trim(), 
                			plumbersLicense.getText().toString().trim(), 
                			plumbingWorkType.getSelectedItemPositions(), 
                			tradeType.getSelectedItemPosition() > 0 ? tradeType.getSelectedItem().toString() : "", 
                			companySize.getSelectedItemPosition() > 0 ? companySize.getSelectedItem().toString() : "", 
                			emailAddress.getText().toString().trim(), 
                			mobile.getText().toString().trim(), 
                			tellUs.getText().toString().trim(), 
                			consent.isChecked(), 
                			vanImagePathScaled, 
                			device_id
                			);            	
            	}
            	else {
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Validation failed")
                           .setMessage(validate)
                           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                               }
                           });
                    builder.create().show();
            	}
            }
        });
		
		// Restores the camera output URI saved in onSaveInstanceState, so a capture result that
		// arrives after recreation can still be cropped.
		if (savedInstanceState != null) {
			String vanUri = savedInstanceState.getString("VAN_URI");
			if (vanUri != null)
				vanImageUri = Uri.parse(vanUri);
        }
		
		//Return the parent view
		return root;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // The camera result carries no image of its own here. The crop reads the file at
	    // vanImageUri, set when the capture started. The cropped path is shown and stored at once,
	    // so onCreateView can show it again later.
	    if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
	    	if(resultCode == Activity.RESULT_OK) {
	    		vanImagePathScaled = ImageCropper.Crop(vanImageUri).getPath();
	        	van.setImageBitmap(BitmapFactory.decodeFile(vanImagePathScaled));
	        	
                /** Save the data */
        		SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
        		SharedPreferences.Editor settingEditor = settings.edit();
        		settingEditor.putString("BOBBLE_HEAD_SETTINGS_IMAGE_VAN", vanImagePathScaled);
                settingEditor.apply();
	    	}
	    }

	    // The gallery result's data URI is the image source. The cropped copy's path replaces any
	    // earlier photo and is stored under the same key as a camera photo.
	    if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
	    	if(resultCode == Activity.RESULT_OK) {
	    		vanImagePathScaled = ImageCropper.Crop(data.getData()).getPath();
	        	van.setImageBitmap(BitmapFactory.decodeFile(vanImagePathScaled));
	        	
                /** Save the data */
        		SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
        		SharedPreferences.Editor settingEditor = settings.edit();
        		settingEditor.putString("BOBBLE_HEAD_SETTINGS_IMAGE_VAN", vanImagePathScaled);
                settingEditor.apply();
	    	}
	    }
	    
		// The chosen Suburb arrives as a Parcelable under "SUBURB". Its postcode and name drive
		// the merchant lookup, and its text labels the suggestions header.
		if(requestCode == PREFERRED_MERCHANT_SUBURB_SELECTION_REQUEST) {
			if(resultCode == Activity.RESULT_OK) {
				Suburb suburb = (Suburb) data.getExtras().getParcelable("SUBURB");
				suggestedMerchantListViewHeader.setText(suburb.toString());
				
				MerchantsAsync merchantsAsync = new MerchantsAsync();
				merchantsAsync.setOnCompleteListener(new MerchantsAsync.OnCompleteListener() {
					@Override
					public void onComplete(List<Merchant> list) {
						// Each lookup replaces both the suggestion list and its adapter, so the
						// add handler below always works on the latest list.
						suggestMerchantList = list;
						suggestMerchantsAdapter = new MerchantListAdapter(getActivity(), suggestMerchantList, false);
						suggestedMerchantsListView.setAdapter(suggestMerchantsAdapter);
						suggestedMerchantsListView.setVisibility(View.VISIBLE);
						
						suggestMerchantsAdapter.setOnPreferredChangedListener(new MerchantListAdapter.OnPreferredChangedListener() {							
							@Override
							public void OnPreferredChanged(Merchant merchant) {	
								// Tapping a suggestion moves it to the preferred list only when it
								// is not already there and fewer than two are set. For example,
								// with two preferred merchants, a third tap shows the limit dialog
								// and changes nothing. A merchant that is already preferred gets
								// its own message.
								if(!preferredMerchantsList.contains(merchant)) {
									
									/** Max 2 preferred merchants */
									if(preferredMerchantsList.size() < 2) {
										// The merchant is stored through DataFactory with account,
										// names, state, postcode and distance. Removal later uses
										// only the account.
										DataFactory.addPreferredMerchant(merchant.getAccount(), merchant.getName(), merchant.getName2(), merchant.getState(), merchant.getPostcode(), merchant.getDistance());
										preferredMerchantsList.add(merchant);
										suggestMerchantList.remove(merchant);
										preferredMerchantsAdapter.notifyDataSetChanged();
										suggestMerchantsAdapter.notifyDataSetChanged();
									}
									else {
										new AlertDialog.Builder(
												getActivity()).setMessage("You have selected the maximum number of preferred merchants.\nPlease deselect some before adding.").setPositiveButton("Close", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												})
												.show();
									}
								}					
								else {
									new AlertDialog.Builder(
											getActivity()).setMessage("Merchant already set as preferred.").setPositiveButton("Close", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											})
											.show();
								}
							}
						});
					
						// Once results are shown, the field is cleared and hidden. The footer
						// button brings it back.
						postcodeFindPreferredMerchant.setText("");
						postcodeFindPreferredMerchant.setVisibility(View.GONE);
					}
				});
				merchantsAsync.getList(suburb.getPostcode(), suburb.getName());
					
				// The suburb text appears in the field right away, while the lookup runs;
				// onComplete later clears it.
				postcodeFindPreferredMerchant.setText(suburb.toString());
			}
		}
	}
	
	@Override
	public void onPause() {
		// The form is saved before super.onPause, each time the fragment pauses, so onCreateView
		// can restore it when the user comes back.
		saveSelections();
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle icicle){
		super.onSaveInstanceState(icicle);
		// Stores null when no capture has started, and the restore code then leaves vanImageUri
		// unset.
		icicle.putString("VAN_URI", vanImageUri != null ? vanImageUri.toString() : null);
	}
	
	private String validate() {
		
		String validationMessage = "";
		
		if(title.getSelectedItemPosition() == 0)
			validationMessage += "\u2022 \"Title\" is required\n";
		
		if(this.firstName.getText().toString().trim().length() == 0) 
			validationMessage += "\u2022 \"First name\" is required\n";
		
		if(this.lastName.getText().toString().trim().length() == 0)
			validationMessage += "\u2022 \"Last name\" is required\n";
		
		// Position 0 counts as not chosen. Positions 1 and 2 add the apprentice or plumber checks,
		// matching the panels shown by the iAm listener.
		if(iAm.getSelectedItemPosition() == 0)
			validationMessage += "\u2022 \"I am a...\" is required\n";
		else if(iAm.getSelectedItemPosition() == 1) {
			
			//Apprentice
        	if(educationProvider.getText().toString().trim().length() == 0)
    			validationMessage += "\u2022 \"Education provider\" is required\n";
        	
        	if(studentId.getText().toString().trim().length() == 0)
    			validationMessage += "\u2022 \"Student ID\" is required\n";
		}
		else if(iAm.getSelectedItemPosition() == 2) {
		
			//Plumber
			if(businessName.getText().toString().trim().length() == 0)
        		validationMessage += "\u2022 \"Business name\" is required\n";
        	
        	if(plumbersLicense.getText().toString().trim().length() == 0)
        		validationMessage += "\u2022 \"Licence number\" is required\n";
        	
	    	if(plumbingWorkType.getSelectedItemPositions().size() == 0)
	    		validationMessage += "\u2022 \"Plumbing work\" is required\n";
	    	else {
	    		// Trade type is only required when "none of the above" is among the work types,
	    		// mirroring the visibility rule in the MultiSpinner listener.
	    		if(plumbingWorkType.isNonOfAboveSelected() && tradeType.getSelectedItemPosition() == 0)
	    			validationMessage += "\u2022 \"Trade type\" is required\n";
	    	}
        	
        	if(companySize.getSelectedItemPosition() == 0)
        		validationMessage += "\u2022 \"Company size\" is required\n";
		}

		if(emailAddress.getText().toString().trim().length() == 0)
			validationMessage += "\u2022 \"Email\" is required\n";
		
		if(mobile.getText().toString().trim().length() == 0)
			validationMessage += "\u2022 \"Mobile\" is required\n";

		if(tellUs.getText().toString().trim().length() == 0)
			validationMessage += "\u2022 \"Tell us\" is required\n";
		
		// The photo check uses the stored crop path, so a photo kept from an earlier session
		// passes.
		if(vanImagePathScaled.length() == 0)
			validationMessage += "\u2022 \"Photo\" is required\n";
		
		// The terms message is added only when every other check passed. Missing first name plus
		// unchecked terms reports just the first name; the terms line appears on a later attempt.
		if(!terms.isChecked() && validationMessage.length() == 0)
			validationMessage += "\u2022 You have to agree to terms & conditions to enter the competition";

		return validationMessage;
	}
	
	/**
	 * Writes the same keys that onCreateView reads. The terms box and the photo path are not saved
	 * here: terms must be ticked again each time, and the photo path is stored when a crop
	 * finishes.
	 */
	private void saveSelections() {
        /** Save the data */
		SharedPreferences prefs = getActivity().getSharedPreferences("REGISTRATION_FORM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TITLE", title.getSelectedItemPosition());
        editor.putString("FIRST_NAME", firstName.getText().toString().trim());
        editor.putString("LAST_NAME", lastName.getText().toString().trim());
        editor.putInt("I_AM_TYPE", iAm.getSelectedItemPosition());
        editor.putString("EDUCATION_PROVIDER", educationProvider.getText().toString().trim());
        editor.putString("STUDENT_ID", studentId.getText().toString().trim());
        editor.putString("COMPANY_NAME", businessName.getText().toString().trim());
        editor.putString("PLUMBERS_LICENSE", plumbersLicense.getText().toString().trim());
        editor.putString("PLUMBIGN_WORK_TYPE", StringUtils.join(plumbingWorkType.getSelectedItemPositions()));
        editor.putInt("TRADE_TYPE", tradeType.getSelectedItemPosition());
        editor.putInt("COMPANY_SIZE", companySize.getSelectedItemPosition());
        editor.putString("EMAIL", emailAddress.getText().toString().trim());
        editor.putString("MOBILE", mobile.getText().toString().trim());
        editor.putString("TELL_US", tellUs.getText().toString().trim());
        editor.putBoolean("CONSENT", consent.isChecked());
        // commit writes synchronously, so the values are stored before onPause continues.
        editor.commit();
	}
	
}
