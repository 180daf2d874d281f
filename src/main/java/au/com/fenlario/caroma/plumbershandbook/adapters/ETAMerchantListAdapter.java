/*
 * Lists ETA data grouped by merchant: each row shows the merchant title and fills its own nested
 * list with a fresh ETAPartsListAdapter for that merchant's parts.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItemHeader;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import java.util.List;

public class ETAMerchantListAdapter extends ArrayAdapter<ETAItemHeader> {
	
	/**
	 * Kept for the nested adapters; their call button casts it to Activity to start the dialler,
	 * so this adapter must be built with an Activity.
	 */
	private Context context;
	
	static class ViewHolder
	{
		public TextView merchant = null;
		public ListViewEx partsList = null;
	}
	
	public ETAMerchantListAdapter(Context context, List<ETAItemHeader> objects)
	{
		super(context, -1, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.eta_merchant_line, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.merchant = (TextView) rowView.findViewById(R.id.merchant);
			viewHolder.partsList = (ListViewEx) rowView.findViewById(R.id.etaParts);
			
			rowView.setTag(viewHolder);
		}

		ETAItemHeader item = getItem(position);
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		
		viewHolder.merchant.setText(item.getTitle());
		
		// A new parts adapter is made on every bind, so a recycled row always shows the parts of
		// the merchant now at this position.
		ETAPartsListAdapter adapter = new ETAPartsListAdapter(this.context, item.getParts());
		viewHolder.partsList.setAdapter(adapter);

		return rowView;
	}
}
