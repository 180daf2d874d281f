/*
 * Renders search filter tiles from the layout passed in. It keeps a ProductTypeWrapper in each new
 * tile's tag and reuses it when the list recycles the tile.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import au.com.fenlario.caroma.plumbershandbook.data.SearchFilterItem;
import au.com.fenlario.caroma.plumbershandbook.wrappers.ProductTypeWrapper;

import java.util.List;

/**
 * Search filter tiles, each with its icon and title.
 */
public class SearchFilterItemsAdapter extends ArrayAdapter<SearchFilterItem> {

	/**
	 * Kept so that getView can inflate the same layout the adapter was built with.
	 */
	private final int resource;

	public SearchFilterItemsAdapter(Context context, int resource, List<SearchFilterItem> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View tile = convertView;
		if (tile == null)
		{
			tile = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			tile.setTag(new ProductTypeWrapper(tile));
		}

		((ProductTypeWrapper) tile.getTag()).render(getItem(position));
		// Every bind renders again through the stored wrapper, so a recycled tile shows the item
		// at its new position.
		return tile;
	}
}
