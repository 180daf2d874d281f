/*
 * Shows expected arrival dates for parts. A row shows the day and month when a date is known and
 * near. Otherwise it shows a note with a support number and a call button that opens the dialler.
 * The number depends on the item's brand, and the same choice is made both when the note is built
 * and when the button is tapped.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItem;

import java.util.Date;
import java.util.List;

public class ETAPartsListAdapter extends ArrayAdapter<ETAItem>
{
	/**
	 * Used for resources and, cast to Activity, to start the dial intent, so it must be an
	 * Activity.
	 */
	private Context context;
	
	static class ViewHolder
	{
		public TextView itemCode = null;
		public TextView itemName = null;
		public TextView dateDay = null;
		public TextView dateMonth = null;
		public TextView etaNote = null;
		public ImageView call;
	}

	public ETAPartsListAdapter(Context context, List<ETAItem> objects)
	{
		super(context, -1, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ETAItem item = getItem(position);
		
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.eta_part_line, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemCode = (TextView) rowView.findViewById(R.id.itemCode);
			viewHolder.itemName = (TextView) rowView.findViewById(R.id.itemName);
			viewHolder.dateDay = (TextView) rowView.findViewById(R.id.dateDay);
			viewHolder.dateMonth = (TextView) rowView.findViewById(R.id.dateMonth);
			viewHolder.etaNote = (TextView) rowView.findViewById(R.id.etaNote);
			
			viewHolder.call = (ImageView) rowView.findViewById(R.id.call);
			
			// The listener is attached only when the row is inflated, so it reads the row's
			// current item from the button's tag.
			viewHolder.call.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Resources res = ETAPartsListAdapter.this.context.getResources();
					String phone = res.getString(R.string.eta_phone_actual);
					
					// Brand 8 uses the eta_phone_actual_hansa number; every other brand uses
					// eta_phone_actual.
					if (((ETAItem) v.getTag()).getBrandID() == 8)
					{
						phone = res.getString(R.string.eta_phone_actual_hansa);
					}
					
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only fills the number into the dialler; the user still places
					// the call.
					callIntent.setData(Uri.parse("tel:" + phone));
					((Activity)ETAPartsListAdapter.this.context).startActivity(callIntent);
				}
			});
			
			rowView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		
		// Refreshing this tag on every bind keeps the listener, which is attached only once,
		// pointed at this row's current item.
		viewHolder.call.setTag(item);
		viewHolder.itemCode.setText(item.getCode());
		viewHolder.itemName.setText(item.getName());
		// %td gives a two-digit day and %tb the short month name in the default locale, e.g. 05
		// and Mar.
		viewHolder.dateDay.setText(String.format("%td", item.getDate()));
		viewHolder.dateMonth.setText(String.format("%tb", item.getDate()));

		// Show the date when it is known and less than two weeks away, otherwise ask to call
		if (item.getDate() != null && item.getDate().getTime() - (new Date()).getTime() < 86400000 * 14)
		{
			viewHolder.etaNote.setVisibility(View.GONE);
			viewHolder.call.setVisibility(View.GONE);

			viewHolder.dateDay.setVisibility(View.VISIBLE);
			viewHolder.dateMonth.setVisibility(View.VISIBLE);
		}
		else
		{
			Resources res = this.context.getResources();
			String note = res.getString(R.string.eta_note);
			String phone = res.getString(R.string.eta_phone_actual);
			
			if (item.getBrandID() == 8)
			{
				phone = res.getString(R.string.eta_phone_actual_hansa);
			}
			
			viewHolder.etaNote.setText(String.format(note, phone));
			viewHolder.etaNote.setVisibility(View.VISIBLE);
			viewHolder.call.setVisibility(View.VISIBLE);

			viewHolder.dateDay.setVisibility(View.GONE);
			viewHolder.dateMonth.setVisibility(View.GONE);
		}

		return rowView;
	}
}
