/*
 * Caches the child views of one job-product row and fills them from a JobProductItem. The
 * constructor looks each view up once by id, and render can then be called again and again as the
 * row is reused for other items. render sets every view each time, including toolbar visibility
 * and the favourite icon, so nothing from a previous item stays on screen. The hero image starts
 * as a placeholder, and an ExternalImage download is then started for the product's small hero
 * image.
 */
package au.com.fenlario.caroma.plumbershandbook.wrappers;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;

public class JobProductWrapper
{

	private View tool_box = null;
	private ImageView heroImage = null;
	private ImageView brandLogo = null;
	private TextView groupName = null;
	private TextView itemName = null;
	private TextView itemCode = null;
	private Button viewProductDetails = null;
	private LinearLayout qty_box = null;
	private EditText new_qty = null;
	private ImageButton setAsFavourite = null;
	private TextView quantity = null;

	/*
	 * Looks up the row's views once and keeps them in fields.
	 */

	public JobProductWrapper(View row)
	{
		heroImage = (ImageView)row.findViewById(R.id.product_hero_image);
		brandLogo = (ImageView)row.findViewById(R.id.brand_logo_image);
		groupName = (TextView)row.findViewById(R.id.group_name);
		itemName = (TextView)row.findViewById(R.id.product_name);
		itemCode = (TextView)row.findViewById(R.id.part_number);
		quantity = (TextView)row.findViewById(R.id.quantity);
		viewProductDetails = (Button)row.findViewById(R.id.view_product_details);
		qty_box = (LinearLayout)row.findViewById(R.id.new_qty_box);
		new_qty = (EditText)row.findViewById(R.id.new_quantity);
		setAsFavourite = (ImageButton)row.findViewById(R.id.set_as_favourite);
		tool_box = row.findViewById(R.id.product_toolbar);
	}

	/*
	 * Set the row data into the respective views
	 */

	public void render(JobProductItem product, boolean isTablet)
	{
		// GONE rather than INVISIBLE, so an unselected row takes no space for the toolbar.
		if (product.isSelected())
			tool_box.setVisibility(View.VISIBLE);
		else
			tool_box.setVisibility(View.GONE);

		groupName.setText(product.getGroupName());
		itemName.setText(product.getName());
		itemCode.setText(product.getCode());
		// The placeholder goes in first so a reused row does not keep the previous item's picture
		// while the download runs.
		heroImage.setImageResource(R.drawable.hero_image_available);
		heroImage.setTag(product.getID());
		// A non-zero catalogue id picks the catalogue asset path with that id as a folder; zero
		// picks the thumbnail path. For example, id 42 and image name abc gives the catalogue path
		// ending in 42/abc.jpg.
		String url = 
				(product.getCatalogueId()!=0)
				?
				"http://assets.example/productmaster/uploaded_files/assets/8/" + product.getCatalogueId() + "/" :
				"https://thumbs.example/ProductThumbs/";
		url += product.getHeroImageSmall() + ".jpg";		
		ExternalImage externalImage = new ExternalImage();
		externalImage.download(url , product.getHeroImageSmall() + ".jpg", heroImage, DisplayMetrics.DENSITY_HIGH);
		viewProductDetails.setBackgroundResource(R.color.caroma);
		qty_box.setBackgroundResource(R.color.caroma);
		// The quantity goes into both the editable field and the plain label further down, so both
		// show the same number after each render.
		new_qty.setText(Integer.toString(product.getQty()));
		setAsFavourite.setBackgroundResource(R.color.caroma);
		brandLogo.setImageResource(product.getBrandLogoResource());
		if (product.isFavourite())
			setAsFavourite.setImageResource(R.drawable.ic_tb_favourite_on);
		else
			setAsFavourite.setImageResource(R.drawable.ic_tb_favourite_off);
		quantity.setText(Integer.toString(product.getQty()));
	}

}
