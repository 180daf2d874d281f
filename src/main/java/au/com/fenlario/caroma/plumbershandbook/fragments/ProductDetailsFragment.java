/*
 * Shows the details of one product, looked up by the integer id passed in the fragment arguments
 * under PRODUCT_ID. It sets the brand title in the action bar and shows a list of product items, a
 * bulleted feature list, a hero image and a technical drawing fetched from a remote store, and
 * buttons for two PDFs and a video. onCreateView loads the product and attaches every listener.
 * The click handlers and the options menu callbacks later read the stored product and favourite
 * flag, so they depend on onCreateView having run first. Opening a linked product, an image zoom
 * or the add-to-job screen replaces the content of R.id.fragment_left_or_single and puts this
 * fragment on the back stack.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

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
import android.view.View.OnClickListener;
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
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsFragment extends Fragment {
	/**
	 * Bundle key for the product id read in onCreateView; the linked-product handler writes the
	 * same text as a literal string.
	 */
	public final static String PRODUCT_ID = "PRODUCT_ID";
	
	/**
	 * Set in onCreateView. A null result is treated as product not found, and all product-specific
	 * setup is then skipped.
	 */
	private Product product;
	private List<ProductItem> varieties = null;
	/**
	 * Copy of the product's favourite flag, taken in onCreateView. onOptionsItemSelected flips it
	 * after writing the new value through DataFactory, and the PDF buttons pass it on to
	 * PDFPresenter.
	 */
	private boolean isFavourite;

	/**
	 * Android recreates fragments through a public no-argument constructor, so all input comes
	 * from the arguments bundle instead.
	 */
	public ProductDetailsFragment() {
	}

	/**
	 * Builds the whole screen in one pass. If the arguments hold no PRODUCT_ID, Bundle.getInt
	 * returns 0, and that id is looked up like any other.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		product = DataFactory.getProduct(getArguments().getInt(PRODUCT_ID));

		// The action bar is set up before the null check, so the up arrow appears even when the
		// product is not found.
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		// The menu reads the product, so a product that is not found gets none.
		this.setHasOptionsMenu(product != null);

		View rootView = inflater.inflate(R.layout.product_details, container,
				false);

		TextView productName = (TextView) rootView
				.findViewById(R.id.product_name);

		// With no product, the inflated layout is returned with its default contents.
		if (product != null) {
			// Only brand ids 1, 2, 3, 4 and 8 map to a title. Any other id leaves this at 0, and
			// the bar keeps its title.
			int brandResource = 0;

			switch (product.getBrandId()) {
			case 1:
				brandResource = R.string.title_caroma;
				break;

			case 2:
				brandResource = R.string.title_dorf;
				break;

			case 3:
				brandResource = R.string.title_fowler;
				break;

			case 4:
				brandResource = R.string.title_stylus;
				break;

			case 8:
				brandResource = R.string.title_cristina;
				break;
			}

			if (brandResource != 0) {
				ab.setTitle(brandResource);
			}
			
			// Captured once here; the menu and the PDF handlers read this copy rather than asking
			// the product again.
			isFavourite = product.isFavourite();

			productName.setText(product.getName());
			
			// Send the analytic
			Tracker t = PlumbersHandbook.getTracker();
			// The product name goes into the screen name, so each product is recorded as a
			// separate screen.
			t.setScreenName("Product Viewed: " + product.getName());
			t.send(new HitBuilders.ScreenViewBuilder().build());
			
			// Load the product items into the list adapter
			varieties = DataFactory.getItems(product.getID());			
			
			// The adapter shows the item rows of this product and reports two kinds of clicks back
			// through the listeners set below.
			ProductItemsListAdapter varietiesAdapter = new ProductItemsListAdapter(
					getActivity(), varieties);
			varietiesAdapter
					.setOnProductLinkClickListner(new ProductItemsListAdapter.OnProductLinkClickListner() {
						@Override
						public void OnProductLinkClick(int ref) {
							// A linked product opens a new instance of this same fragment for the
							// clicked id. Because the transaction is added to the back stack, Back
							// returns to this product.
							ProductDetailsFragment fragment = new ProductDetailsFragment();

							Bundle b = new Bundle();
							b.putInt("PRODUCT_ID", ref);
							fragment.setArguments(b);
							getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.fragment_left_or_single,
											fragment)
									.addToBackStack(null).commit();
						}
					});
			
			varietiesAdapter
			.setOnActionListner(new ProductItemsListAdapter.OnActionListner() {
				@Override
				public void OnAddToJob(String productCode) {
					// The chosen code is wrapped in a one-element list, with 1 as the second
					// ETARequest argument. It is passed together with the parent product id under
					// "ID".
					ArrayList<ETARequest> parts = new ArrayList<ETARequest>();
					parts.add(new ETARequest(productCode, 1));					
					
					Bundle b = new Bundle();
					b.putInt("ID", product.getID());
					b.putParcelableArrayList("Product_Codes", parts);
					ProductDetailsActionFragment fragment = new ProductDetailsActionFragment();
					fragment.setArguments(b);
					getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
				}
			});			
			
			ListViewEx itemsListView = (ListViewEx) rootView
					.findViewById(R.id.varieties);
			
			itemsListView.setAdapter(varietiesAdapter);

			// One row per CRLF-separated line. For example, "Dual flush\r\nSoft close" gives two
			// rows. Text broken only by "\n" stays one row, and an empty string gives a single
			// empty row.
			String[] features = product.getFeatures().split("\r\n");

			ListViewEx productFeatures = (ListViewEx) rootView
					.findViewById(R.id.features);

			productFeatures
					.setAdapter(new FeaturesAdapter(getActivity(),
							R.layout.product_feature_line, features, product
									.getBrandColor()));
			
			// Show the hero image
			ImageView heroImage = (ImageView) rootView
					.findViewById(R.id.product_hero_image);

			// The image is fetched only when its name is non-empty. With catalogue id 12 and name
			// "abc", the URL ends in "/8/12/abc.jpg", and "abc.jpg" is passed as the second
			// argument along with the screen density.
			if (product.getHeroImageLarge() != null
					&& product.getHeroImageLarge().length() > 0) {
				new ExternalImage()
						.download(
								"http://storage.example/productmaster/uploaded_files/assets/8/"
										+ product.getCatalogueId()
										+ "/"
										+ product.getHeroImageLarge()
										+ ".jpg",
								product.getHeroImageLarge() + ".jpg",
								heroImage, getResources().getDisplayMetrics().densityDpi);

				heroImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The zoom screen receives the product name, the file name, the base
						// location and the type "Photo".
						ImageZoomFragment fragment = new ImageZoomFragment();

						Bundle b = new Bundle();
						b.putString("ProductName", product.getName());
						b.putString("ImageName",
								product.getHeroImageLarge() + ".jpg");
						b.putString(
								"ImageLocation",
								"http://storage.example/productmaster/uploaded_files/assets/8/");
						b.putString("ImageType", "Photo");
						fragment.setArguments(b);

						FragmentManager fm = getActivity()
								.getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragment_left_or_single, fragment);
						ft.addToBackStack(null);
						ft.commit();
					}
				});
			} else {
				heroImage.setVisibility(View.GONE);
			}

			// Show the technical drawing
			ImageView techDrawing = (ImageView) rootView
					.findViewById(R.id.product_technical_drawing);

			if (product.getTechnicalDrawingLarge() != null
					&& product.getTechnicalDrawingLarge().length() > 0) {
				new ExternalImage()
						.download(
								"http://storage.example/productmaster/uploaded_files/assets/8/"
										+ product.getCatalogueId()
										+ "/"
										+ product.getTechnicalDrawingLarge()
										+ ".jpg",
								product.getTechnicalDrawingLarge() + ".jpg",
								techDrawing, getResources().getDisplayMetrics().densityDpi);

				// Same flow as the hero image, but the zoom screen is told the type is "Drawing".
				techDrawing.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("ProductName", product.getName());
						b.putString(
								"ImageName",
								product.getTechnicalDrawingLarge() + ".jpg");
						b.putString(
								"ImageLocation",
								"http://storage.example/productmaster/uploaded_files/assets/8/");
						b.putString("ImageType", "Drawing");

						FragmentManager fm = getActivity()
								.getFragmentManager();

						ImageZoomFragment fragment = new ImageZoomFragment();
						fragment.setArguments(b);

						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragment_left_or_single, fragment);
						ft.addToBackStack(null);

						ft.commit();
					}
				});
			} else {
				techDrawing.setVisibility(View.GONE);
			}

			// Show the additional resources that would pop up an external PDF
			// document or a video
			View additionalResourcesButtons = rootView
					.findViewById(R.id.additional_resources);

			// And the three action buttons
			Button showPDF_PH = (Button) rootView.findViewById(R.id.show_pdf_ph);
			Button showPDF_II = (Button) rootView.findViewById(R.id.show_pdf_ig);
			ImageButton showVideo = (ImageButton) rootView
					.findViewById(R.id.show_video);

			// The whole resource area is hidden unless at least one of the handbook PDF,
			// installation PDF or video names is non-empty. After that, each button is shown or
			// hidden on its own.
			if ((product.getPDF_PlumbersHandbook() != null && product
					.getPDF_PlumbersHandbook().length() > 0)
					|| (product.getPDF_InstallationInstructions() != null && product
							.getPDF_InstallationInstructions().length() > 0)
					|| (product.getVideo() != null && product.getVideo()
							.length() > 0)) {
				// Set the button colours
				showPDF_PH.setBackgroundColor(product.getBrandColor());
				showPDF_II.setBackgroundColor(product.getBrandColor());
				showVideo.setBackgroundColor(product.getBrandColor());
				showPDF_PH.setTextColor(product.getTextColor());
				showPDF_II.setTextColor(product.getTextColor());

				// Plumbers Handbook
				boolean has_PH_PDF;

				if (product.getPDF_PlumbersHandbook() != null
						&& product.getPDF_PlumbersHandbook().length() > 0) {
					has_PH_PDF = true;
					showPDF_PH.setVisibility(View.VISIBLE);
				} else {
					has_PH_PDF = false;
					showPDF_PH.setVisibility(View.GONE);
				}

				// Installation Instructions
				boolean has_II_PDF;

				if (product.getPDF_InstallationInstructions() != null
						&& product.getPDF_InstallationInstructions().length() > 0) {
					has_II_PDF = true;
					showPDF_II.setVisibility(View.VISIBLE);
				} else {
					has_II_PDF = false;
					showPDF_II.setVisibility(View.GONE);
				}

				// Video
				if (product.getVideo() != null
						&& product.getVideo().length() > 0) {
					showVideo.setVisibility(View.VISIBLE);

					// If there is not PH or PDF then full size the video icon
					if (!has_PH_PDF && !has_II_PDF) {
						// When the video is the only resource, its button is stretched to the full
						// width of the row instead of sharing it.
						showVideo.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				} else {
					showVideo.setVisibility(View.GONE);
				}

				// Attach handlers for the buttons
				showPDF_PH.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both PDF buttons make the same call and differ only in the document name
						// passed. The fifth argument is always false here.
						PDFPresenter
								.showPDF(
										getActivity(),
										product.getPDF_PlumbersHandbook(),
										product.getName(),
										product.getCatalogueId(),
										false,
										product.getID(),
										isFavourite,
										product.getBrandColor(),
										product.getTextColor());
					}
				});

				showPDF_II.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PDFPresenter
								.showPDF(
										getActivity(),
										product.getPDF_InstallationInstructions(),
										product.getName(),
										product.getCatalogueId(),
										false,
										product.getID(),
										isFavourite,
										product.getBrandColor(),
										product.getTextColor());
					}
				});

				showVideo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						// Send the analytic
						Tracker t = PlumbersHandbook.getTracker();
						// The video value itself becomes the screen name, so plays are counted per
						// video.
						t.setScreenName("Video Played: " + product.getVideo());
						t.send(new HitBuilders.ScreenViewBuilder().build());
						
						Intent intent = new Intent(getActivity(),
								YouTubeVideoActivity.class);
						// YouTubeVideoActivity receives the video value under the extra key "V".
						intent.putExtra("V", product.getVideo());
						startActivity(intent);
					}
				});
			} else {
				additionalResourcesButtons.setVisibility(View.GONE);
			}

			// Reached only with a product, so the menu callbacks below can read product without a
			// null check.
			this.setHasOptionsMenu(true);

		}

		return rootView;
	}

	// This is the class that takes a list of product features and shows them in
	// a list with a custom bullet point before each item.
	class FeaturesAdapter extends ArrayAdapter<String> {
		/**
		 * Layout id inflated for each row; it must contain R.id.feature_text and R.id.bullet.
		 */
		private final int resource;
		/**
		 * Colour applied to every bullet.
		 */
		private final int brand_color;

		public FeaturesAdapter(Context context, int resource, String[] objects,
				int brand_color) {
			super(context, resource, objects);
			this.resource = resource;
			this.brand_color = brand_color;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);

			// A recycled row is reused, and a new one is inflated only when the list has none to
			// offer.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						resource, parent, false);
			}

			TextView featureText = (TextView) convertView
					.findViewById(R.id.feature_text);

			featureText.setText(item);

			// The typeface is loaded from assets on every getView call. The bullet is the "*"
			// character drawn in this font and tinted with the brand colour.
			Typeface typeface = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/bullets.ttf");

			TextView tvBullet = (TextView) convertView.findViewById(R.id.bullet);
			tvBullet.setTypeface(typeface);
			tvBullet.setText("*");
			tvBullet.setTextColor(brand_color);

			return convertView;
		}
	}

	// Overridden methods for the action bar items
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Called only when setHasOptionsMenu(true) was set, which onCreateView does only for a
		// found product.
		inflater.inflate(R.menu.menu_product_details, menu);
	}

	// Optionally hides or shows a menu item when it's time to display the menu
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Email is only available if there is a PDF
		menu.findItem(R.id.action_share_pdf).setVisible(
				(product.getPDF_PlumbersHandbook() != null && product
						.getPDF_PlumbersHandbook().length() > 0)
						|| (product.getPDF_InstallationInstructions() != null && product
								.getPDF_InstallationInstructions().length() > 0));

		// Favourite icon is either solid (active) or an outline (inactive)
		if (isFavourite) {
			// The icon follows the local flag, so after a toggle this method must run again to
			// refresh it.
			menu.findItem(R.id.set_as_favourite).setIcon(
					R.drawable.ic_action_favourite_on);
		} else {
			menu.findItem(R.id.set_as_favourite).setIcon(
					R.drawable.ic_action_favourite_off);
		}
	}

	// Handle action bar item clicks here.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Flag to indicate if this method does all the work or whether it needs
		// to call upwards to the base e.g. to handle back button clicks
		boolean returnValue = true;

		// Handled items return true; anything else is passed to the base class.
		switch (item.getItemId()) {
		case R.id.set_as_favourite:
			// Toggle the favourite status
			DataFactory.setProductAsFavourite(this.product.getID(), !isFavourite);
			// The local flag is flipped after the stored value is written, so both agree. For
			// example, false stores true, the flag becomes true, and the toast says "Added to
			// favourites".
			isFavourite = isFavourite ? false : true;

			// Update the icon if a new favourite value has been set
			String toastMessage;

			if (isFavourite) {
				toastMessage = "Added to favourites";
			} else {
				toastMessage = "Removed from favourites";
			}
			
			// Makes onPrepareOptionsMenu run again so the favourite icon changes.
			getActivity().invalidateOptionsMenu();

			Toast toast = Toast.makeText(getActivity(), toastMessage,
					Toast.LENGTH_SHORT);
			toast.show();
			break;	

		case R.id.action_share_pdf:
			// An empty string means that document has no link; the body sections below are added
			// only for non-empty links.
			String linkPH = "";
			String linkII = "";

			if (product.getPDF_PlumbersHandbook() != null
					&& product.getPDF_PlumbersHandbook().length() > 0) {
				// Catalogue id 0 selects the docs host, which uses the file name alone. Any other
				// id uses the storage host with the id as a folder. For "xyz", id 0 gives
				// ".../handbook/PDFs/xyz.pdf" and id 12 gives ".../assets/8/12/xyz.pdf".
				if (product.getCatalogueId() == 0) {
					linkPH = "https://docs.example/handbook/PDFs/"
							+ product.getPDF_PlumbersHandbook() + ".pdf";
				} else {
					linkPH = "http://storage.example/productmaster/uploaded_files/assets/8/"
							+ Integer.toString(product.getCatalogueId())
							+ "/"
							+ product.getPDF_PlumbersHandbook() + ".pdf";
				}
			}

			if (product.getPDF_InstallationInstructions() != null
					&& product.getPDF_InstallationInstructions().length() > 0) {
				// Same host choice as the handbook link, applied to the installation document.
				if (product.getCatalogueId() == 0) {
					linkII = "https://docs.example/handbook/PDFs/"
							+ product.getPDF_InstallationInstructions()
							+ ".pdf";
				} else {
					linkII = "http://storage.example/productmaster/uploaded_files/assets/8/"
							+ Integer.toString(product.getCatalogueId())
							+ "/"
							+ product.getPDF_InstallationInstructions()
							+ ".pdf";
				}
			}

			// The HTML body holds the bold product name and clickable links, then the same URLs
			// repeated as plain text between star separators. Html.fromHtml turns it into styled
			// text for EXTRA_TEXT.
			StringBuilder builder = new StringBuilder();
			builder.append("<p><strong>" + product.getName() + "</strong></p>");

			if (linkPH.length() > 0) {
				builder.append("<p><a href=\"" + linkPH
						+ "\">View Plumber's Handbook</a></p>");
			}

			if (linkII.length() > 0) {
				builder.append("<p><a href=\"" + linkII
						+ "\">View Installation Guidelines</a></p>");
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

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SENDTO);
			// ACTION_SENDTO with a bare "mailto:" limits the handlers to email apps, leaving the
			// recipient empty.
			shareIntent.setData(Uri.parse("mailto:"));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Plumbers Handbook: "
					+ product.getName());
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(builder.toString()));

			this.startActivity(shareIntent);
			break;

		case R.id.action_call:
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The number comes from the tech_assistance_phone_actual string resource. ACTION_DIAL
			// opens the dialler with the number filled in but does not place the call.
			callIntent.setData(Uri.parse("tel:"
					+ getResources()
							.getString(R.string.tech_assistance_phone_actual)));
			startActivity(callIntent);
			break;

		default:
			// If we didn't handle any action here then pass control to the base
			// class for handling
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}
}
