/*
 * Shows one product's details in the tablet layout, taking the product id from the fragment
 * arguments and loading it through DataFactory. onCreateView fills the title, name, varieties,
 * features, images and resource buttons. The options menu toggles the favourite flag and emails
 * links to the product's PDFs. The isFavourite field is shared by view setup, the menu and the PDF
 * buttons. Clicks on a linked product, an image, add-to-job, a PDF or the video open new screens:
 * fragments go into the right pane or the left/single pane, always on the back stack.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.YouTubeVideoActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.ProductItemsListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.Product;
import au.com.fenlario.caroma.plumbershandbook.data.ProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.fragments.ProductDetailsActionFragment;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects an argument bundle holding PRODUCT_ID; without arguments, getArguments() is null and
 * onCreateView fails.
 */
public class ProductDetailsFragment extends Fragment {

	/**
	 * Argument key for the product id; Bundle.getInt returns 0 when the key is missing.
	 */
	public static final String PRODUCT_ID = "PRODUCT_ID";

	private Product product;
	private List<ProductItem> varieties = null;

	/**
	 * Local copy of the product's favourite state. It is read when the menu icon is drawn and when
	 * a PDF opens, and it is flipped by the favourite menu item.
	 */
	private boolean isFavourite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Product may be null; then only the inflated layout is returned, and the options menu is
		// never enabled.
		product = DataFactory.getProduct(getArguments().getInt(PRODUCT_ID));

		// Each view creation resets the action bar: it is shown with the up arrow, and the custom
		// view and home icon are turned off.
		ActionBar ab = getActivity().getActionBar();
		ab.show();

		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		View rootView = inflater.inflate(R.layout.product_details, container, false);
		TextView productName = (TextView) rootView.findViewById(R.id.product_name);

		if (product != null) {

			int title_resID = 0;
			int brand_id = product.getBrandId();
			// Only brand ids 1, 2, 3, 4 and 8 map to a title string; any other keeps the bar's title.
			switch (brand_id) {

				case 1 :
					title_resID = R.string.title_caroma;
					break;
				case 2 :
					title_resID = R.string.title_dorf;
					break;
				case 3 :
					title_resID = R.string.title_fowler;
					break;
				case 4 :
					title_resID = R.string.title_stylus;
					break;
				case 8 :
					title_resID = R.string.title_cristina;
					break;
			}

			if (title_resID != 0) {
				ab.setTitle(title_resID);
			}

			// Taken once here, so later changes go through onOptionsItemSelected, which keeps it
			// in step with DataFactory.
			isFavourite = product.isFavourite();

			productName.setText(product.getName());

			// Sends one analytics screen view per view creation, named after the product.
			Tracker t = PlumbersHandbook.getTracker();
			t.setScreenName("Product Viewed: " + product.getName());
			t.send(new HitBuilders.ScreenViewBuilder().build());

			varieties = DataFactory.getItems(product.getID());

			ProductItemsListAdapter varietiesAdapter = new ProductItemsListAdapter(getActivity(), varieties);

			// A linked product opens a fresh instance of this fragment in the right pane; because
			// it is on the back stack, Back returns to the current product.
			varietiesAdapter.setOnProductLinkClickListner(new au.com.fenlario.caroma.plumbershandbook.adapters.ProductItemsListAdapter.OnProductLinkClickListner() {

				@Override
				public void OnProductLinkClick(int productRef) {

					ProductDetailsFragment fragment = new ProductDetailsFragment();
					Bundle b = new Bundle();
					b.putInt(ProductDetailsFragment.PRODUCT_ID, productRef);
					fragment.setArguments(b);

					FragmentManager fragmentManager = ProductDetailsFragment.this.getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.fragment_right, fragment).addToBackStack(null).commit();

				}
			});

			// Add-to-job wraps the code in a one-element list with quantity 1. The list is sent
			// with this product's id to the action fragment, which replaces the left/single pane
			// rather than the right one.
			varietiesAdapter.setOnActionListner(new ProductItemsListAdapter.OnActionListner() {
				
				@Override
				public void OnAddToJob(String productCode) {
					
					// A single ETARequest is built per click; repeated clicks start a new list
					// each time.
					ArrayList<ETARequest> parts = new ArrayList<ETARequest>();
					parts.add(new ETARequest(productCode, 1));
					Bundle b = new Bundle();
					b.putInt("ID", product.getID());
					b.putParcelableArrayList("Product_Codes", parts);

					Fragment fragment = new ProductDetailsActionFragment();
					fragment.setArguments(b);

					FragmentManager fragmentManager = getActivity().getFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});

			ListViewEx list = (ListViewEx) rootView.findViewById(R.id.varieties);
			list.setAdapter(varietiesAdapter);

			// One list row per CRLF-separated line, so "A\r\nB" gives two rows. Text with no CRLF
			// gives a single row, and an empty string gives one empty row.
			String[] features = product.getFeatures().split("\r\n");

			ListViewEx productFeatures = (ListViewEx) rootView.findViewById(R.id.features);
			productFeatures.setAdapter(new FeaturesAdapter(getActivity(), R.layout.product_feature_line, features, product.getBrandColor()));

			ImageView heroImage = (ImageView) rootView.findViewById(R.id.product_hero_image);
			// The image loads only when the large hero image name is non-empty; otherwise the view
			// is removed from the layout.
			if (product.getHeroImageLarge() != null && product.getHeroImageLarge().length() > 0) {
				
				ExternalImage externalImage = new ExternalImage();
				// URL is the asset base, then the catalogue id, then the image name plus ".jpg".
				// For catalogue 12 and name "abc", it ends in "/12/abc.jpg".
				String heroImageUrl = "http://assets.example/productmaster/uploaded_files/assets/8/"+product.getCatalogueId()+"/"+product.getHeroImageLarge()+".jpg";
				String imageName = product.getHeroImageLarge()+".jpg";

				// Screen density is passed so the download can choose or scale for the display.
				externalImage.download(heroImageUrl, imageName, heroImage, getResources().getDisplayMetrics().densityDpi);

				// Tapping opens the zoom view in the right pane, passing the name, file name, base
				// location and the type "Photo".
				heroImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("ProductName", product.getName());
						b.putString("ImageName", product.getHeroImageLarge()+".jpg");
						b.putString("ImageLocation", "http://assets.example/productmaster/uploaded_files/assets/8/");
						b.putString("ImageType", "Photo");

						FragmentManager fm = getActivity().getFragmentManager();
						ImageZoomFragment fragment = new ImageZoomFragment();
						fragment.setArguments(b);

						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragment_right, fragment);
						ft.addToBackStack(null);
						ft.commit();
					}
				});
			} else {
				heroImage.setVisibility(View.GONE);
			}

			ImageView techDrawing = (ImageView) rootView.findViewById(R.id.product_technical_drawing);
			// Same flow as the hero image, using the technical drawing name, and the zoom type
			// "Drawing".
			if (product.getTechnicalDrawingLarge() != null && product.getTechnicalDrawingLarge().length() > 0) {
				
				ExternalImage externalImage = new ExternalImage();
				String heroImageUrl = "http://assets.example/productmaster/uploaded_files/assets/8/"+product.getCatalogueId()+"/"+product.getTechnicalDrawingLarge()+".jpg";
				String imageName = product.getTechnicalDrawingLarge()+".jpg";

				externalImage.download(heroImageUrl, imageName, techDrawing, getResources().getDisplayMetrics().densityDpi);

				techDrawing.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("ProductName", product.getName());
						b.putString("ImageName", product.getTechnicalDrawingLarge()+".jpg");
						b.putString("ImageLocation", "http://assets.example/productmaster/uploaded_files/assets/8/");
						b.putString("ImageType", "Drawing");

						FragmentManager fm = getActivity().getFragmentManager();
						ImageZoomFragment fragment = new ImageZoomFragment();
						fragment.setArguments(b);

						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragment_right, fragment);
						ft.addToBackStack(null);
						ft.commit();
					}
				});

			} else {
				techDrawing.setVisibility(View.GONE);
			}

			View additionalResourcesButtons = rootView.findViewById(R.id.additional_resources);

			Button showPDF_PH = (Button) rootView.findViewById(R.id.show_pdf_ph);
			Button showPDF_II = (Button) rootView.findViewById(R.id.show_pdf_ig);
			ImageButton showVideo = (ImageButton) rootView.findViewById(R.id.show_video);

			// The whole resource row is hidden unless at least one of the handbook PDF,
			// installation PDF or video names is non-empty.
			if ((product.getPDF_PlumbersHandbook() != null && product.getPDF_PlumbersHandbook().length() > 0) || (product.getPDF_InstallationInstructions() != null && product.getPDF_InstallationInstructions().length() > 0) || (product.getVideo() != null && product.getVideo().length() > 0)) {

				// All three buttons take the brand colour even when hidden, so the visibility
				// checks below decide what appears.
				showPDF_PH.setBackgroundColor(product.getBrandColor());
				showPDF_II.setBackgroundColor(product.getBrandColor());
				showVideo.setBackgroundColor(product.getBrandColor());

				showPDF_PH.setTextColor(product.getTextColor());
				showPDF_II.setTextColor(product.getTextColor());

				// Records which PDF buttons are visible, so the video button knows whether it has
				// the row to itself.
				boolean has_PH_PDF = false;
				boolean has_II_PDF = false;

				if (product.getPDF_PlumbersHandbook() != null && product.getPDF_PlumbersHandbook().length() > 0) {
					has_PH_PDF = true;
					showPDF_PH.setVisibility(View.VISIBLE);
				} else {
					showPDF_PH.setVisibility(View.GONE);
				}
				if (product.getPDF_InstallationInstructions() != null && product.getPDF_InstallationInstructions().length() > 0) {
					has_II_PDF = true;
					showPDF_II.setVisibility(View.VISIBLE);
				} else {
					showPDF_II.setVisibility(View.GONE);
				}
				if (product.getVideo() != null && product.getVideo().length() > 0) {
					showVideo.setVisibility(View.VISIBLE);
					// With no PDF buttons beside it, the video button takes the full width
					if (has_PH_PDF == false && has_II_PDF == false) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						showVideo.setLayoutParams(lp);
					}
				} else {
					showVideo.setVisibility(View.GONE);
				}

				// Each PDF button reads isFavourite at click time, so a favourite toggle made
				// after the view was built is passed on.
				showPDF_PH.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PDFPresenter.showPDF(getActivity(), product.getPDF_PlumbersHandbook(), product.getName(), product.getCatalogueId(), true, product.getID(), isFavourite, product.getBrandColor(), product.getTextColor());
					}
				});

				showPDF_II.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PDFPresenter.showPDF(getActivity(), product.getPDF_InstallationInstructions(), product.getName(), product.getCatalogueId(), true, product.getID(), isFavourite, product.getBrandColor(), product.getTextColor());
					}
				});

				showVideo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Logs the video name as its own screen view before launching the player.
						Tracker t = PlumbersHandbook.getTracker();
						t.setScreenName("Video Played: " + product.getVideo());
						t.send(new HitBuilders.ScreenViewBuilder().build());

						// The video id travels in the "V" extra.
						Intent intent = new Intent(getActivity(), YouTubeVideoActivity.class);
						intent.putExtra("V", product.getVideo());
						startActivity(intent);
					}
				});
			} else {
				additionalResourcesButtons.setVisibility(View.GONE);
			}

			// Enabled only after a product has loaded, because the menu callbacks below
			// dereference product.
			setHasOptionsMenu(true);
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_product_details, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Share is visible only when at least one PDF name is non-empty, the same test the buttons
		// use.
		menu.findItem(R.id.action_share_pdf).setVisible(((product.getPDF_PlumbersHandbook() != null && product.getPDF_PlumbersHandbook().length() > 0) || (product.getPDF_InstallationInstructions() != null && product.getPDF_InstallationInstructions().length() > 0)));

		// Runs again after invalidateOptionsMenu, so the icon follows each toggle.
		if (this.isFavourite) {
			menu.findItem(R.id.set_as_favourite).setIcon(R.drawable.ic_action_favourite_on);
		} else {
			menu.findItem(R.id.set_as_favourite).setIcon(R.drawable.ic_action_favourite_off);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = true;
		switch (item.getItemId()) {

			case R.id.set_as_favourite :

				// Stores the inverted flag first, then flips the local copy, so both sides hold
				// the same value.
				DataFactory.setProductAsFavourite(product.getID(), !isFavourite);
				isFavourite = !isFavourite;

				String toastMessage = "";

				if (isFavourite) {
					toastMessage = "Added to favourites";
				} else {
					toastMessage = "Removed from favourites";
				}

				// Triggers onPrepareOptionsMenu again, which redraws the favourite icon.
				getActivity().invalidateOptionsMenu();

				Toast toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT);
				toast.show();

				break;
			case R.id.action_share_pdf :


				// An empty string means no link, and it is tested by length when the mail body is
				// built.
				String linkPH = "";
				String linkII = "";

				if ((product.getPDF_PlumbersHandbook() != null && product.getPDF_PlumbersHandbook().length() > 0)) {
					// Catalogue id 0 selects the handbook PDF host, while any other id uses the
					// asset path with that id. With id 0 and name "x", the link ends in
					// "/PDFs/x.pdf".
					if (product.getCatalogueId() == 0) {
						linkPH = "https://pdfs.example/handbook/PDFs/" + product.getPDF_PlumbersHandbook() + ".pdf";
					} else {
						linkPH = "http://assets.example/productmaster/uploaded_files/assets/8/" + Integer.toString(product.getCatalogueId()) + "/" + product.getPDF_PlumbersHandbook() + ".pdf";
					}
				}

				// Same choice of host for the installation PDF.
				if ((product.getPDF_InstallationInstructions() != null && product.getPDF_InstallationInstructions().length() > 0)) {
					if (product.getCatalogueId() == 0) {
						linkII = "https://pdfs.example/handbook/PDFs/" + product.getPDF_InstallationInstructions() + ".pdf";
					} else {
						linkII = "http://assets.example/productmaster/uploaded_files/assets/8/" + Integer.toString(product.getCatalogueId()) + "/" + product.getPDF_InstallationInstructions() + ".pdf";
					}
				}

				// The mail body starts with the bold name and a clickable link for each PDF.
				// Separator lines follow, enclosing the same links as plain text for mail apps
				// that do not render links.
				StringBuilder builder = new StringBuilder();
				builder.append("<p><strong>" + product.getName() + "</strong></p>");
				if (linkPH.length() > 0) {
					builder.append("<p><a href=\"" + linkPH + "\">View Plumber's Handbook</a></p>");
				}
				if (linkII.length() > 0) {
					builder.append("<p><a href=\"" + linkII + "\">View Installation Guidelines</a></p>");
				}

				builder.append("<p>************</p>");
				builder.append("<p>If you are not able to click on the link(s) above, copy and paste following text into a browser</p>");

				if (linkPH.length() > 0) {
					builder.append("<p><strong>Plumbers's Handbook - </strong></p>");
					builder.append("<p>" + linkPH + "</p>");
				}
				if (linkII.length() > 0) {
					builder.append("<p><strong>Installation Instructions - </strong></p>");
					builder.append("<p>" + linkII + "</p>");
				}
				builder.append("<p>************</p>");

				// ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps. The
				// HTML is turned into styled text for the body.
				Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Plumbers Handbook: " + product.getName());
				shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(builder.toString()));

				startActivity(shareIntent);

				break;
			default :
				// Items not handled here go to the superclass, and its result is returned.
				returnValue = super.onOptionsItemSelected(item);

		}

		return returnValue;
	}

	/**
	 * Renders each feature line next to a bullet. The bullet is a "*" in the bundled bullets font,
	 * drawn in the product's brand colour.
	 */
	class FeaturesAdapter extends ArrayAdapter<String> {

		private final int resource;
		private final int brand_color;


		public FeaturesAdapter(Context context, int resource, String[] objects, int brandColor) {
			super(context, resource, objects);
			this.resource = resource;
			this.brand_color = brandColor; 


		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String item = getItem(position);

			// Recycled rows are reused, and only new ones are inflated; text, font and colour are
			// set in both cases, so no stale values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			}

			TextView tvFeature = (TextView) convertView.findViewById(R.id.feature_text);
			tvFeature.setText(item);


			// The font is loaded from assets on every getView call, through the enclosing
			// fragment's activity, so the fragment must be attached while the list draws.
			Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bullets.ttf");
			TextView tvBullet = (TextView) convertView.findViewById(R.id.bullet);					
			tvBullet.setTypeface(typeface);			
			tvBullet.setText("*");					
			tvBullet.setTextColor(brand_color);			

			return convertView;
		}
	}
}
