/*
 * Adapts product variants to radio-button rows for picking one variant, with each code tinted in a
 * brand colour. The chosen variant's ID is kept in the adapter: it is set through the constructor
 * or setSelected and read back with getSelected.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.ProductItem;

import java.util.List;

public class AddToJobVariantListAdapter extends ArrayAdapter<ProductItem> {
	
	/**
	 * -1 means nothing is chosen yet; getView then adopts the first row's ID.
	 */
	private int selectedVarietyId = -1;
	private final int brand_colour;
	
	public AddToJobVariantListAdapter(Context context, List<ProductItem> objects,
			int brand_colour, int selectedVarietyId)
	{
		super(context, -1, objects);
		this.brand_colour = brand_colour;
		this.selectedVarietyId = selectedVarietyId;
	}
	
	static class ViewHolder
	{
		public TextView itemCode = null;
		public TextView itemName = null;
		public RadioButton isSelected = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.add_to_job_variant_line, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemCode = (TextView) rowView.findViewById(R.id.itemCode);
			viewHolder.itemName = (TextView) rowView.findViewById(R.id.itemName);
			viewHolder.isSelected = (RadioButton) rowView.findViewById(R.id.isSelected);
			
			rowView.setTag(viewHolder);
		}

		ProductItem item = getItem(position);
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		
		viewHolder.itemCode.setText(item.getCode());
		viewHolder.itemCode.setTextColor(this.brand_colour);
		viewHolder.itemName.setText(item.getName());
		// With no selection, row 0 is checked and its ID becomes the selection, so getSelected
		// returns -1 only until that row has been drawn; e.g. variants with IDs 17 and 23 and -1
		// passed in give 17 after the first draw.
		if (selectedVarietyId == -1 && position == 0)
		{
			viewHolder.isSelected.setChecked(true);
			selectedVarietyId = item.getID();
		}
		else if (item.getID() == selectedVarietyId)
		{
			viewHolder.isSelected.setChecked(true);
		}
		else
		{
			viewHolder.isSelected.setChecked(false);
		}

		return rowView;
	}
	
	/**
	 * Only stores the ID; rows already on screen keep their radio state until the list redraws
	 * them.
	 */
	public void setSelected(int varietyId)
	{
		this.selectedVarietyId = varietyId;
	}
	
	public int getSelected()
	{
		return this.selectedVarietyId;
	}
}
