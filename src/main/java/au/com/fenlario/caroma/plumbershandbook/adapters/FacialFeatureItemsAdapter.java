/*
 * Draws each competition feature as an icon-and-caption tile and keeps one selected position,
 * which gets the highlight colour while every other tile is transparent. A tap stores the new
 * position and redraws every tile through notifyDataSetChanged, so the old highlight clears. Only
 * then is the listener told, if one is set.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.FacialFeatureItem;

import java.util.List;

/**
 * Feature tiles for the competition. Tapping a tile selects it; one tile at most is selected.
 */
public class FacialFeatureItemsAdapter extends ArrayAdapter<FacialFeatureItem> {

	public interface OnItemSelectedListener
	{
		void OnItemSelected(int position);
	}

	private OnItemSelectedListener listener = null;
	/**
	 * -1 means no tile is selected; it never equals a valid position.
	 */
	private int selectedItem = -1;

	public FacialFeatureItemsAdapter(Context context, List<FacialFeatureItem> objects) {
		super(context, -1, objects);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	/** Selects the tile at this position; -1 selects none. */
	public void setSelectedItem(int position)
	{
		selectedItem = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A recycled tile keeps its old background and click listener, so both are set again on
		// every call below.
		View tile = convertView;
		if (tile == null)
		{
			tile = LayoutInflater.from(getContext()).inflate(R.layout.product_type_tile, parent, false);
		}

		FacialFeatureItem item = getItem(position);
		((ImageView) tile.findViewById(R.id.tile_image)).setImageResource(item.getIconResource());
		((TextView) tile.findViewById(R.id.tile_caption)).setText(item.getTitle());
		tile.setBackgroundColor(position == selectedItem ? getContext().getResources().getColor(R.color.selected_list_item) : Color.TRANSPARENT);

		// The listener captures this call's position. Because it is replaced on each bind, a
		// recycled tile reports the position it now shows.
		tile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The highlight is moved before the listener is told, so the listener sees the new
				// selection already stored.
				setSelectedItem(position);
				if (listener != null)
				{
					listener.OnItemSelected(position);
				}
			}
		});
		return tile;
	}
}
