/*
 * Draws a component tree as an indented list, with each row showing code, type and name and
 * indented by its level. Rows whose component refers to a product also show a brand-coloured link
 * icon. Tapping the icon passes that product reference to the listener set with
 * setOnProductLinkClickListner. The listener is read at tap time, so it may be set after rows are
 * drawn.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Component;

import java.util.List;

public class ComponentsListAdapter extends ArrayAdapter<Component> {

	private OnProductLinkClickListner listener = null;

	/**
	 * Picks the row colour and link icon in getView; IDs 1, 2, 3, 4 and 8 have their own pair, and
	 * any other ID falls back to the caroma pair.
	 */
	private final int brand_id;

	public interface OnProductLinkClickListner
	{
		void OnProductLinkClick(int productLinkRef);
	}

	public void setOnProductLinkClickListner(OnProductLinkClickListner listener)
	{
		this.listener = listener;
	}

	static class ViewHolder
	{
		public TextView itemCode = null;
		public TextView itemName = null;
		public TextView componentType = null;
		public Space spacer = null;
		public ImageView productLink = null;
	}

	public ComponentsListAdapter(Context context, List<Component> objects, int brand_id) {
		super(context, -1, objects);
		this.brand_id = brand_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;

		// Defaults repeat case 1, so an unlisted brand ID still gets a valid colour and icon.
		int brand_colour = R.color.caroma;
		int link_image = R.drawable.ic_action_product_link_caroma;
		
		switch(this.brand_id)
		{
			case 1:
				brand_colour = R.color.caroma;
				link_image = R.drawable.ic_action_product_link_caroma;
				break;
			case 2:
				brand_colour = R.color.dorf;
				link_image = R.drawable.ic_action_product_link_dorf;
				break;
			case 3:
				brand_colour = R.color.fowler;
				link_image = R.drawable.ic_action_product_link_fowler;
				break;
			case 4:
				brand_colour = R.color.stylus;
				link_image = R.drawable.ic_action_product_link_stylus;
				break;
			case 8:
				brand_colour = R.color.cristina;
				link_image = R.drawable.ic_action_product_link_cristina;
				break;
		}
		
		if (rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.component_line, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemCode = (TextView) rowView.findViewById(R.id.itemCode);
			viewHolder.itemName = (TextView) rowView.findViewById(R.id.itemName);
			viewHolder.componentType = (TextView) rowView.findViewById(R.id.componentType);
			viewHolder.spacer = (Space) rowView.findViewById(R.id.spacer);
			viewHolder.productLink = (ImageView) rowView.findViewById(R.id.goToProduct);

			rowView.setTag(viewHolder);

		}


		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		
		final Component item = getItem(position);
		viewHolder.itemCode.setText(item.getCode());
		// brand_colour is a resource ID, so it is resolved to an actual colour through the
		// application context before use.
		viewHolder.itemCode.setTextColor(PlumbersHandbook.getContext().getResources().getColor(brand_colour));
		viewHolder.componentType.setText(item.getType());
		viewHolder.itemName.setText(item.getName());
		
		// The indent is one 32dp step per level plus one: level 0 gives 32dp and level 2 gives
		// 96dp, which is 192 px on a screen with density 2.
		int spacerWidthDp = 32;
		int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacerWidthDp,
	    	PlumbersHandbook.getContext().getResources().getDisplayMetrics());
		viewHolder.spacer.getLayoutParams().width = (item.getLevel() + 1) * pixels;

		viewHolder.productLink.setImageResource(link_image);
		
		// A reference of 0 means no linked product; the icon is hidden but keeps its space, so the
		// text stays aligned with rows that do have a link.
		if (item.getProductLinkRef() == 0)
		{
			viewHolder.productLink.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewHolder.productLink.setVisibility(View.VISIBLE);
			// The handler captures this row's item, so it is attached again on each bind to follow
			// the row as it is recycled.
			viewHolder.productLink.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (ComponentsListAdapter.this.listener != null)
					{
						ComponentsListAdapter.this.listener.OnProductLinkClick(item.getProductLinkRef());
					}
				}
			});
		}
		
		return rowView;
	}

}
