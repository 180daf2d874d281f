/*
 * Shows a PDF file in a PDFViewer and offers product actions from the options menu. onCreateView
 * copies the launch arguments into fields and binds the viewer. onActivityCreated then sends a
 * screen-view hit, initialises the PDF library, opens the file and hands the document to the
 * viewer, and onDestroyView closes the viewer. A nonzero product id selects the product menu, with
 * favourite toggling, adding to a job and emailing a link; otherwise only the email menu is shown.
 * The shared link points at one of two hosts depending on whether a catalogue id was given.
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
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFViewer;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import java.io.File;

public class PDFViewerFragment extends Fragment {

	private PDFViewer pdfViewer = null;
	/**
	 * Argument keys; BRAND_COLOUR and TEXT_COLOUR are also used here when passing the product
	 * colours on to the job picker.
	 */
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String PDF_FILE = "PDF_FILE";
	public static final String CATALOGUE_ID = "CATALOGUE_ID";
	public static final String IS_FAVOURITE = "IS_FAVOURITE";
	public static final String IS_TABLET = "IS_TABLET";
	public static final String BRAND_COLOUR = "BRAND_COLOUR";
	public static final String TEXT_COLOUR = "TEXT_COLOUR";

	private int productId;
	private String product_name;
	private String pdfFile;
	private int catalogueId;
	private boolean isFavourite;
	/**
	 * Set from the IS_TABLET argument; when true, the favourite icon is left as inflated.
	 */
	private boolean isFragment;
	private int brandColour;
	private int textColour;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();

		Bundle bundle = getArguments();

		// Missing values fall back to 0, an empty path or false, and a product id of 0 means no
		// product.
		productId = bundle.getInt(PRODUCT_ID, 0);
		product_name = bundle.getString(PRODUCT_NAME);
		pdfFile = bundle.getString(PDF_FILE, "");
		catalogueId = bundle.getInt(CATALOGUE_ID, 0);
		isFavourite = bundle.getBoolean(IS_FAVOURITE);
		isFragment = bundle.getBoolean(IS_TABLET, false);
		brandColour = bundle.getInt(BRAND_COLOUR);
		textColour = bundle.getInt(TEXT_COLOUR);
		
		View rootView = inflater.inflate(R.layout.pdf_viewer, container, false);
		pdfViewer = (PDFViewer)rootView.findViewById(R.id.PDFView);
		
		setHasOptionsMenu(true);

		return rootView;			
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Analytics
		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("PDF Viewed: " + product_name);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// The library is initialised before the Document is created and opened.
		Global.Init(getActivity());
		Document doc = new Document();
		doc.Open(pdfFile, "");
		// Runs after onCreateView, so pdfFile and pdfViewer are already set.
		pdfViewer.open(doc, getActivity());
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Any nonzero id, a negative one included, chooses the product menu, while
		// onPrepareOptionsMenu updates the icon only for ids above 0.
		if (productId != 0) {
			inflater.inflate(R.menu.menu_product_details, menu);
		} else {
			inflater.inflate(R.menu.menu_email, menu);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// If showing a product and not acting as a fragment, update the favourite icon
		if ((productId > 0) && (!isFragment)) {
			if (isFavourite) {
				menu.findItem(R.id.set_as_favourite).setIcon(R.drawable.ic_action_favourite_on);
			} else {
				menu.findItem(R.id.set_as_favourite).setIcon(R.drawable.ic_action_favourite_off);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		switch (item.getItemId()) {
			case R.id.set_as_favourite:
				// The stored flag is flipped first, then the field; invalidateOptionsMenu makes
				// onPrepareOptionsMenu redraw the icon from the new value.
				DataFactory.setProductAsFavourite(productId, !isFavourite);
				isFavourite = !isFavourite;
				
				String toastMessage;
				if (isFavourite) {
					toastMessage = "Added to favourites";
				} else {
					toastMessage = "Removed from favourites";
				}
				getActivity().invalidateOptionsMenu();
				
				Toast toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case R.id.add_to_job:
				// Hands the product id, name and colours to the job picker under the same keys
				// this fragment reads.
				Bundle b = new Bundle();
				b.putInt(PRODUCT_ID, productId);
				b.putString(PRODUCT_NAME, product_name);
				b.putInt(PDFViewerFragment.BRAND_COLOUR, brandColour);
				b.putInt(PDFViewerFragment.TEXT_COLOUR, textColour);
				
				AddToJobListFragment fragment = new AddToJobListFragment();
				fragment.setArguments(b);
				
				getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.fragment_left_or_single, fragment)
					.addToBackStack(null)
					.commit();				
				break;
				
			case R.id.action_share_pdf:
				// Hyperlink of PDF
				String link;
				// Catalogue id 0 links to the handbook PDF host by file name alone. Otherwise the
				// id becomes a folder in the catalogue asset path; for example id 12 with
				// /data/x.pdf gives a path ending in /12/x.pdf.
				if(catalogueId == 0) {
					link = "https://secure.hosting.example/handbook/PDFs/" + new File(pdfFile).getName();
				} else {
					link = "http://storage.assets.example/catalogue/uploaded_files/assets/8/" + Integer.toString(catalogueId) + "/" + new File(pdfFile).getName();
				}
				String title = "<p><strong>" + product_name + "</strong></p>";
				String anchor = "<p><a href=\"" + link  +"\">View PDF</a></p>";
				String plainLink = "<p>" + link  +"</p>";
				
				// Create intent to send an email
				Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Plumbers Handbook: " + product_name);
				// The body has the product name, a clickable link, and the same address as plain
				// text for mail clients that do not follow links; Html.fromHtml turns the markup
				// into styled text.
				shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title + anchor + "<p>************</p><p>If you are not able to click on the link above, copy and paste following text into a browser</p>" + plainLink + "<p>************</p>"));

				startActivity(shareIntent);
				break;
			
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;				
		}
		return returnValue;
	}

	@Override
	public void onDestroyView() {
		// The viewer is closed before the superclass tears down the view.
		pdfViewer.close();
		super.onDestroyView();
	}
}
