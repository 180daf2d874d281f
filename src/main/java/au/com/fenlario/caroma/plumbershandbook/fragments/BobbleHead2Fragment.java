/*
 * Runs the second step of the bobble head entry, where the user supplies a front and a side photo,
 * each taken with the camera or picked from the gallery. Every returned image goes through
 * ImageCropper, is shown in its ImageView, and has its path saved in the BOBBLE_HEAD_SETTINGS
 * preferences, so onCreateView can show both pictures again when the screen is reopened. The
 * submit button uploads the two saved paths together with the email UID read from the same
 * preferences. On success it records state 2 and moves on to BobbleHead3Fragment; on failure it
 * shows the error in a dialog. The camera output URIs are carried across recreation through
 * onSaveInstanceState.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.Button;
import android.widget.ImageView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.BobbleHeadCompetition;
import au.com.fenlario.caroma.plumbershandbook.util.ImageCropper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Fragment to select the front and side profile pictures for the bobble head competition
 */

@SuppressWarnings("deprecation")
public class BobbleHead2Fragment extends Fragment {

	/**
	 * The four distinct codes let onActivityResult tell which picture (front or side) and which
	 * source (camera or gallery) a result belongs to.
	 */
	private static final int CAPTURE_FRONT_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int SELECT_FRONT_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	private static final int CAPTURE_SIDE_IMAGE_ACTIVITY_REQUEST_CODE = 102;
	private static final int SELECT_SIDE_IMAGE_ACTIVITY_REQUEST_CODE = 103;

	private ImageView front;
	private ImageView side;
	private ImageView cameraFront;
	private ImageView cameraSide;
	private ImageView cameraRollFront;
	private ImageView cameraRollSide;

	private String emailUID;

	/**
	 * An empty path means that side has no picture yet; the submit check and the restore in
	 * onCreateView both test length() > 0.
	 */
	private String frontImagePathScaled = "";
	private String sideImagePathScaled = "";
	/**
	 * The file the camera is told to write to; it is kept in a field because the capture result
	 * only arrives later in onActivityResult.
	 */
	private Uri frontImageUri;
	private Uri sideImageUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_order_bobblehead);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		Tracker tracker = PlumbersHandbook.getTracker();
		tracker.setScreenName("FOC2016 Screen – Front/Side images");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		View root = inflater.inflate(R.layout.bobblehead_2, container, false);

		front = ((ImageView)root.findViewById(R.id.imageFront));
		cameraRollFront = (ImageView)root.findViewById(R.id.camera_roll_front);
		cameraFront = (ImageView)root.findViewById(R.id.camera_front);

		side = ((ImageView)root.findViewById(R.id.imageSide));
		cameraRollSide = (ImageView)root.findViewById(R.id.camera_roll_side);
		cameraSide = (ImageView)root.findViewById(R.id.camera_side);

		cameraRollFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, BobbleHead2Fragment.SELECT_FRONT_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		});

		cameraFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A new output URI is made on each tap and handed to the camera through
				// EXTRA_OUTPUT, so onActivityResult crops the photo from this URI rather than
				// reading it from the returned Intent.
				frontImageUri = ImageCropper.getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, frontImageUri);
				startActivityForResult(intent, BobbleHead2Fragment.CAPTURE_FRONT_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		});

		cameraRollSide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, BobbleHead2Fragment.SELECT_SIDE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		});

		cameraSide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				sideImageUri = ImageCropper.getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, sideImageUri);
				startActivityForResult(intent, BobbleHead2Fragment.CAPTURE_SIDE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		});

		// Reads the email UID and any cropped image paths saved earlier; an empty default leaves
		// that ImageView unchanged.
		SharedPreferences prefs = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
		emailUID = prefs.getString("BOBBLE_HEAD_SETTINGS_EMAIL_UID", "");

		frontImagePathScaled = prefs.getString("BOBBLE_HEAD_SETTINGS_IMAGE_FRONT", "");
		if (frontImagePathScaled.length() > 0) {
			front.setImageBitmap(BitmapFactory.decodeFile(frontImagePathScaled));
		}

		sideImagePathScaled = prefs.getString("BOBBLE_HEAD_SETTINGS_IMAGE_SIDE", "");
		if (sideImagePathScaled.length() > 0) {
			side.setImageBitmap(BitmapFactory.decodeFile(sideImagePathScaled));
		}

		// Handle register button
		Button submitButton = (Button)root.findViewById(R.id.register_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both paths must be non-empty; for example, with only the front picture chosen,
				// the validation dialog is shown and nothing is uploaded.
				if (frontImagePathScaled.length() > 0  && sideImagePathScaled.length() > 0) {
					BobbleHeadCompetition competition = new BobbleHeadCompetition(getActivity());
					competition.setOnProcessListener(new BobbleHeadCompetition.OnProcessListener() {
						@Override
						public void onComplete(String emailUID) {
							SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
							SharedPreferences.Editor settingEditor = settings.edit();
							// State 2 is recorded before moving on. The entry that opened this
							// step is popped and the next step takes its place on the back stack,
							// so Back goes to the screen before the entry, not to this screen.
							settingEditor.putInt("BOBBLE_HEAD_SETTINGS_STATE", 2);
							settingEditor.apply();
							getActivity().getFragmentManager().popBackStack();
							getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, new BobbleHead3Fragment()).addToBackStack(null).commit();
						}

						@Override
						public void onError(String err) {
							// The OK button's handler is empty, so it only closes the dialog, and
							// submit can be tapped again.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("Error")
									.setMessage(err)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});
							builder.create().show();
						}
					});
					// The paths are sent in front-then-side order.
					competition.uploadProfileImages(emailUID, new String[]{frontImagePathScaled, sideImagePathScaled});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Validation failed")
							.setMessage("You need to select a front and side images to continue")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					builder.create().show();
				}
			}
		});

		// Restores the camera output URIs stored by onSaveInstanceState, so a capture whose result
		// is delivered after the fragment is recreated can still find its file; a missing key
		// leaves that field null.
		if (savedInstanceState != null) {
			String frontUri = savedInstanceState.getString("FRONT_URI");
			if (frontUri != null) {
				frontImageUri = Uri.parse(frontUri);
			}
			String sideUri = savedInstanceState.getString("SIDE_URI");
			if (sideUri != null) {
				sideImageUri = Uri.parse(sideUri);
			}
		}

		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs both its own request code and RESULT_OK, so a cancelled camera or
		// picker leaves the previous picture and saved path as they were.
		if (requestCode == CAPTURE_FRONT_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
			// A camera result crops the file at the URI chosen when the camera was launched, and
			// the cropped file's path replaces the front path.
			frontImagePathScaled = ImageCropper.Crop(frontImageUri).getPath();
			front.setImageBitmap(BitmapFactory.decodeFile(frontImagePathScaled));
			// apply() writes the path to the preferences in the background, so it is kept for the
			// next visit even if the screen is left before submit.
			SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingEditor = settings.edit();
			settingEditor.putString("BOBBLE_HEAD_SETTINGS_IMAGE_FRONT", frontImagePathScaled);
			settingEditor.apply();
		}

		if (requestCode == SELECT_FRONT_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
			// A gallery result carries the chosen image's URI in data, and that URI is cropped
			// instead.
			frontImagePathScaled = ImageCropper.Crop(data.getData()).getPath();
			front.setImageBitmap(BitmapFactory.decodeFile(frontImagePathScaled));
			SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingEditor = settings.edit();
			settingEditor.putString("BOBBLE_HEAD_SETTINGS_IMAGE_FRONT", frontImagePathScaled);
			settingEditor.apply();
		}

		// Mirrors the front branches, but updates the side picture and the IMAGE_SIDE key.
		if (requestCode == CAPTURE_SIDE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
			sideImagePathScaled = ImageCropper.Crop(sideImageUri).getPath();
			side.setImageBitmap(BitmapFactory.decodeFile(sideImagePathScaled));
			SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingEditor = settings.edit();
			settingEditor.putString("BOBBLE_HEAD_SETTINGS_IMAGE_SIDE", sideImagePathScaled);
			settingEditor.apply();
		}

		if (requestCode == SELECT_SIDE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
			sideImagePathScaled = ImageCropper.Crop(data.getData()).getPath();
			side.setImageBitmap(BitmapFactory.decodeFile(sideImagePathScaled));
			SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingEditor = settings.edit();
			settingEditor.putString("BOBBLE_HEAD_SETTINGS_IMAGE_SIDE", sideImagePathScaled);
			settingEditor.apply();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Null is stored when no capture has been started, which matches the null checks made on
		// restore.
		icicle.putString("FRONT_URI", (frontImageUri != null) ? frontImageUri.toString() : null);
		icicle.putString("SIDE_URI", (sideImageUri!= null) ? sideImageUri.toString() : null);
	}
}
