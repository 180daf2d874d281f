/*
 * Shows one product image in an ImageViewTouch fitted to the screen, and offers two menu actions:
 * sharing the image by email and dialling the technical assistance number. onCreateView reads the
 * product name, image location, image name and type from the arguments, starts the ExternalImage
 * download into the view and logs a screen view named from the type. The share action copies the
 * file stored under the image name in internal storage to a fixed file in external app storage and
 * attaches it to an email intent, with the product name as body text. Because the share action
 * reads the fields set in onCreateView, that method must have run before the menu is used.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.widgets.ImageViewTouch;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *	Fragment for displaying the image information 
 */
public class ImageZoomFragment extends Fragment {

	/**
	 * Argument keys the caller fills; onCreateView reads all four, and a key that was not supplied
	 * comes back as null.
	 */
	public static final String IMAGE_LOCATION = "ImageLocation";
	public static final String PRODUCT_NAME = "ProductName";
	public static final String IMAGE_NAME = "ImageName";
	public static final String IMAGE_TYPE = "ImageType";
	private String productName, url, type, imageName;
	
	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {
		
		// Needed so that onCreateOptionsMenu is called and the email and call actions appear.
		setHasOptionsMenu(true);
		
		// Set the title in the action bar
		final ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle("Image");
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
				
		Bundle b = getArguments();
		productName = b.getString(PRODUCT_NAME);
		url = b.getString(IMAGE_LOCATION);
		imageName = b.getString(IMAGE_NAME);
		type = b.getString(IMAGE_TYPE);
		
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.product_image_zoom, container, false);
		ImageViewTouch img = (ImageViewTouch) root.findViewById(R.id.image);
		ExternalImage imgDownloader = new ExternalImage();
		// The share action later expects a file with this imageName in the app's internal files
		// directory.
		imgDownloader.download(url, imageName, img, getResources().getDisplayMetrics().densityDpi);
		img.setFitToScreen(true);

		// Track Google Analytics
		final Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Zoom: "+type);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		setHasOptionsMenu(true);
		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_email, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handled actions return true; anything else takes the superclass result.
		boolean returnValue = true;

		switch(item.getItemId()) {
			case R.id.action_share_pdf:
			{
				final StringBuilder builder = new StringBuilder();
				
				// The product name becomes the body text after Html.fromHtml converts this
				// paragraph.
				builder.append("<p>"+productName+"</p>");
			
				// Each share overwrites the same file, so only the latest image is attached. It
				// lives in external app storage because the mail app opens it through a file URI,
				// and other apps cannot read the internal files directory.
				File dest = new File(getActivity().getExternalFilesDir(null).getPath()+"/share_image.jpg");
				
				// The source is the image saved under imageName in internal storage.
				File src = new File(getActivity().getFilesDir().getPath(), imageName);
				
				// If the copy fails, no mail is sent: `dest` may be missing or left from an
				// earlier share.
				try {
					copy(src, dest);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				
				// `ACTION_SEND` carries the attachment; a bare `mailto:` selector limits the
				// choice to email apps.
				final Intent 	shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("image/jpeg");
								shareIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
								shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Plumbers Handbook");
								shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml( builder.toString() ) );
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
				startActivity( shareIntent );
			}
			break;
			case R.id.action_call:
			{
				final Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only fills the dialler with the number from resources, and the user
				// still places the call, so no call permission is needed.
				callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.tech_assistance_phone_actual)));
				startActivity(callIntent);
			}
			break;
			default:
			{
				// Items not handled here, such as ones added by the activity, go to the
				// superclass.
				returnValue = super.onOptionsItemSelected( item );
			}
			break;
		}
		return returnValue;
	}
	
	/**
	 * Copies in 1024-byte chunks until read reports end of stream, overwriting dst.
	 * try-with-resources closes both streams even when a read or write throws, and the IOException
	 * then reaches the caller.
	 */
	private void copy(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	}
}
