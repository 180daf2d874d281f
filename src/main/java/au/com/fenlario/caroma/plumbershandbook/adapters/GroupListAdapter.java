/*
 * Renders product group tiles through a GroupWrapper kept in each tile's plain tag. The wrapper is
 * created once per inflated view and reused when the tile is recycled. After rendering, the
 * wrapper's id, name and PDF are also stored under keyed tags, so click handlers can read them
 * from the view alone.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.ProductGroup;
import au.com.fenlario.caroma.plumbershandbook.wrappers.GroupWrapper;

import java.util.List;

/**
 * Group tiles. Each tile is tagged with its group's id, name and PDF for the click handlers.
 */
public class GroupListAdapter extends ArrayAdapter<ProductGroup> {

	private final int resource;

	public GroupListAdapter(Context context, int resource, List<ProductGroup> objects) {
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
			// The wrapper lives in the plain tag. The keyed tags set below are separate slots and
			// do not overwrite it.
			tile.setTag(new GroupWrapper(tile));
		}

		GroupWrapper wrapper = (GroupWrapper) tile.getTag();
		wrapper.render(getItem(position));
		// These are read from the wrapper after render, so they follow whatever render stored for
		// this position, including on a recycled tile.
		tile.setTag(R.id.TAG_GROUP_ID, wrapper.getId());
		tile.setTag(R.id.TAG_GROUP_NAME, wrapper.getName());
		tile.setTag(R.id.TAG_GROUP_PDF, wrapper.getPDF());
		return tile;
	}
}
