/*
 * Caches the child views of one product list row and fills them from a Product, reapplying every
 * value on each render so a reused row shows nothing from its earlier product. The constructor
 * looks up each view once, and render then sets the texts, brand colours, logo, toolbar visibility
 * and the P-trap and S-trap set-out fields. The hero image starts as a placeholder, and an
 * ExternalImage download is then started for it. When the brand id is 8, inverted add-to-job and
 * favourite icons are used.
 */
package au.com.fenlario.caroma.plumbershandbook.wrappers;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.Product;

public class ProductWrapper
{

	private LinearLayout item = null;
	private View tool_box = null;
	private ImageView heroImage = null;
	private ImageView brandLogo = null;
	private TextView groupName = null;
	private TextView productName = null;
	private TextView sTrapValue = null;
	private TextView pTrapValue = null;
	private TextView sTrapHeader = null;
	private TextView pTrapHeader = null;
	private Button viewProductDetails = null;
	private Button addProductToJob = null;
	private ImageButton setAsFavourite = null;

	/*
	 * Looks up the row's views once and keeps them in fields.
	 */

	public ProductWrapper(View row)
	{
		// The row's root view must itself be a LinearLayout, or this cast throws
		// ClassCastException.
		item = (LinearLayout)row;
		heroImage = (ImageView)row.findViewById(R.id.product_hero_image);
		brandLogo = (ImageView)row.findViewById(R.id.brand_logo_image);
		groupName = (TextView)row.findViewById(R.id.group_name);
		productName = (TextView)row.findViewById(R.id.product_name);
		pTrapValue = (TextView)row.findViewById(R.id.product_list_p_trap_value);
		sTrapValue = (TextView)row.findViewById(R.id.product_list_s_trap_value);
		pTrapHeader = (TextView)row.findViewById(R.id.product_list_p_trap_header);
		sTrapHeader = (TextView)row.findViewById(R.id.product_list_s_trap_header);
		viewProductDetails = (Button)row.findViewById(R.id.view_product_details);
		addProductToJob = (Button)row.findViewById(R.id.add_to_job);
		setAsFavourite = (ImageButton)row.findViewById(R.id.set_as_favourite);
		tool_box = row.findViewById(R.id.product_toolbar);
	}

	/*
	 * Set the product data into the respective views
	 */

	public void render(Product product)
	{
		// Both the whole row and the hero image are tagged with the product id.
		item.setTag(product.getID());
		if (product.isSelected())
			tool_box.setVisibility(View.VISIBLE);
		else
			tool_box.setVisibility(View.GONE);
		groupName.setText(product.getGroupName());
		productName.setText(product.getName());
		// The placeholder goes in before the download starts, so a reused row does not briefly
		// show the previous product's image.
		heroImage.setImageResource(R.drawable.hero_image_available);
		heroImage.setTag(product.getID());
		// A non-zero catalogue id selects the catalogue asset path with the id as a folder; zero
		// selects the thumbnail path. In both cases the image name plus ".jpg" is appended.
		String url = 
				(product.getCatalogueId()!=0)
				?
				"http://assets.example/productmaster/uploaded_files/assets/8/" + product.getCatalogueId() + "/" :
				"https://thumbs.example/ProductThumbs/";
		url += product.getHeroImageSmall() + ".jpg";	
		ExternalImage externalImage = new ExternalImage();
		externalImage.download(url, product.getHeroImageSmall() + ".jpg", heroImage, DisplayMetrics.DENSITY_HIGH);
		// Both buttons and the favourite button take the product's brand colour, and the button
		// text takes its text colour.
		viewProductDetails.setBackgroundColor(product.getBrandColor());
		viewProductDetails.setTextColor(product.getTextColor());
		addProductToJob.setBackgroundColor(product.getBrandColor());
		addProductToJob.setTextColor(product.getTextColor());
		
		// Brand 8 uses inverted icons; a recycled row of another brand has none
		if (product.getBrandId()==8)
			addProductToJob.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tb_add_to_job_inverted, 0, 0, 0);
		else
			addProductToJob.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		setAsFavourite.setBackgroundColor(product.getBrandColor());
		brandLogo.setImageResource(product.getBrandLogoResource());
		// The value is hidden when it is empty or equals "0mm" in any letter case. getSetOutPTrap
		// must not return null, because length() is called on it. INVISIBLE keeps the space so the
		// row's layout does not shift.
		if (product.getSetOutPTrap().length()==0 || product.getSetOutPTrap().equalsIgnoreCase("0mm"))
		{
			pTrapValue.setVisibility(View.INVISIBLE);
			pTrapHeader.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The text, and visibility in both branches, are set every time because a reused row
			// may have hidden these views for an earlier product.
			pTrapValue.setText(product.getSetOutPTrap());
			pTrapValue.setVisibility(View.VISIBLE);
			pTrapHeader.setVisibility(View.VISIBLE);
		}
		// Same rule as the P-trap check: empty or "0mm" hides both the value and its header. The
		// result must not be null.
		if (product.getSetOutSTrap().length()==0 || product.getSetOutSTrap().equalsIgnoreCase("0mm"))
		{
			sTrapValue.setVisibility(View.INVISIBLE);
			sTrapHeader.setVisibility(View.INVISIBLE);
		}
		else
		{
			sTrapValue.setText(product.getSetOutSTrap());
			sTrapValue.setVisibility(View.VISIBLE);
			sTrapHeader.setVisibility(View.VISIBLE);
		}
		// Four icons cover favourite on or off, crossed with brand 8 or any other brand, so each
		// pair of states gets its own drawable.
		if (product.isFavourite())
		{
			if (product.getBrandId()!=8)
				setAsFavourite.setImageResource(R.drawable.ic_tb_favourite_on);
			else
				setAsFavourite.setImageResource(R.drawable.ic_tb_favourite_inverted_on);
		}
		else
		{
			if (product.getBrandId()!=8)
				setAsFavourite.setImageResource(R.drawable.ic_tb_favourite_off);
			else
				setAsFavourite.setImageResource(R.drawable.ic_tb_favourite_inverted_off);
		}
	}

}
