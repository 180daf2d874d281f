/*
 * Shows one product image in a zoomable view and lets the user email it. onCreateView reads four
 * string arguments, sets up the action bar with an up arrow, starts the image download into an
 * ImageViewTouch and logs a screen view. The share menu item copies the image from the app's
 * private files directory to its external files directory, then sends that copy as a JPEG
 * attachment with the product name as the body. The fields filled in onCreateView are read later
 * by onOptionsItemSelected, so sharing relies on the view having been created first.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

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

public class ImageZoomFragment extends Fragment {
	
	/**
	 * Bundle keys the caller must fill with strings; any key left out makes getString return null
	 * for that field.
	 */
	public static final String PRODUCT_NAME = "ProductName";
	public static final String IMAGE_LOCATION = "ImageLocation";
	public static final String IMAGE_NAME = "ImageName";
	public static final String IMAGE_TYPE = "ImageType";

	private String productName;
	private String url;
	private String imageName;
	private String type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
		// initialize action bar
		
		setHasOptionsMenu(true);
		
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle("Image");
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		
		Bundle args = getArguments();
		
		// These values are kept in fields because the share action needs productName and imageName
		// after the view is built.
		productName = args.getString(PRODUCT_NAME);
		url = args.getString(IMAGE_LOCATION);
		imageName = args.getString(IMAGE_NAME);
		type = args.getString(IMAGE_TYPE);
		
		View root = inflater.inflate(R.layout.product_image_zoom, container, false);
		
		ImageViewTouch img = (ImageViewTouch) root.findViewById(R.id.image);
		
		// The URL, local file name and screen density go to ExternalImage; the share action later
		// looks for a file with the same imageName in internal storage.
		new ExternalImage().download(url, imageName, img, getResources().getDisplayMetrics().densityDpi);
		img.setFitToScreen(true);
		
		Tracker t = PlumbersHandbook.getTracker();
		// The type is concatenated into the name, so a missing type gives the literal screen name
		// "Zoom: null".
		t.setScreenName("Zoom: " + type);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		setHasOptionsMenu(true);
		
		return root;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only action_share_pdf from this menu is handled below; any other item falls through to
		// the superclass.
		inflater.inflate(R.menu.menu_product_details, menu);
	}
	
	@Override    
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue = true;
        	
	    switch (id){
	        case R.id.action_share_pdf:
	        	
	        	StringBuilder stringMessage = new StringBuilder();
	        	
	        	// The name is wrapped in a paragraph tag and turned into styled text by
	        	// Html.fromHtml, so "<p>Basin</p>" reaches the mail as "Basin".
	        	stringMessage.append(new StringBuilder().append("<p>").append(productName).append("</p>").toString());
	        	
	        	// The name is fixed, so each share overwrites the previous copy.
	        	File textFile = new File(getActivity().getExternalFilesDir(null).getPath() + "/share_image.jpg");
	        	File localImage = new File(getActivity().getFilesDir().getPath(), imageName);
	        	
	        	// Copy image to external storage for sharing
	        	try {
					// If the copy fails the trace is printed and no mail is sent, since the
					// file would be missing or left from an earlier share.
					copy(localImage, textFile);
				} catch (IOException e) {
					e.printStackTrace();
					// Leaving the switch here keeps returnValue true, so the item still counts as
					// handled.
					break;
				}
	
	        	// ACTION_SEND carries the attachment; the mailto: selector limits the chooser to
	        	// apps that handle that scheme.
	        	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        	shareIntent.setType("image/jpeg");
	        	shareIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
	        	shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Plumbers Handbook");
	        	shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(stringMessage.toString()));
	        	// The attachment points at the external copy, since the app's internal files
	        	// directory is private to it.
	        	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(textFile));
	        	
	            startActivity(shareIntent);
	            break;
	        default:
	        	returnValue = super.onOptionsItemSelected(item);
	    }
	
	    return returnValue;
    }
	
	/**
	 * Reads in 1024-byte chunks, so a 2500-byte file is written as 1024, 1024 and 452 bytes.
	 * FileOutputStream creates or truncates dst, and try-with-resources closes both streams even
	 * when a read or write throws.
	 */
	private void copy(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        // read returns -1 at end of file, which ends the loop.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	}
}
