package au.com.fenlario.caroma.plumbershandbook.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.SearchFilterItem;

/**
 * Holds the views of one product type tile.
 */
public class ProductTypeWrapper
{

	private ImageView tile_image = null;
	private TextView tile_caption = null;

	/*
	 * Looks up the tile's views once and keeps them in fields.
	 */

	public ProductTypeWrapper(View tile)
	{
		tile_image = (ImageView)tile.findViewById(R.id.tile_image);
		tile_caption = (TextView)tile.findViewById(R.id.tile_caption);
	}

	/*
	 * Set the product type data into the respective views
	 */

	public void render(SearchFilterItem object)
	{
		tile_caption.setText(object.getTitle());
		tile_image.setImageResource(object.getIconResource());
	}
	
	/**
	 * The title is read from the caption. Before render it is whatever text the layout set.
	 */
	public String getTitle() {
		return (String)tile_caption.getText();
	}

}
