package au.com.fenlario.caroma.plumbershandbook.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.ProductGroup;

public class GroupWrapper
{

	private ImageView tile_image = null;
	private TextView tile_caption = null;

	/*
	 * Looks up the tile's views once and keeps them in fields.
	 */

	public GroupWrapper(View tile)
	{
		tile_image = (ImageView)tile.findViewById(R.id.tile_image);
		tile_caption = (TextView)tile.findViewById(R.id.tile_caption);
	}

	/*
	 * Set the group data into the respective views
	 */

	public void render(ProductGroup data)
	{
		tile_caption.setText(data.getName());
		tile_image.setImageResource(data.getThumbnailResource());
		tile_caption.setTextColor(data.getBrandColor());
		// The id and PDF are kept in fields because the views hold only the name and image. Until
		// render runs, getId returns 0 and getPDF returns null.
		id = data.getID();
		PDF = data.getPDF();
	}
	
	public String getName() {
		// The name is read back from the caption, so it is the name from the last render.
		return (String)tile_caption.getText();
	}
	
	
	/*
	 *  Field holding the group id
	 */

	private int id;
	
	public int getId() {
		return id;
	}
	
	private String PDF;
	
	public String getPDF() {
		return PDF;
	}

}
