/*
 * Renders saved jobs as rows of title, suburb, creation date, total price and total quantity,
 * reusing recycled rows through a view holder kept in the row's tag.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Job;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class JobListAdapter extends ArrayAdapter<Job>
{
	public JobListAdapter(Context context, List<Job> objects)
	{
		super(context, -1, objects);
	}
	
	static class ViewHolder
	{
		public TextView name = null;
		public TextView suburb = null;
		public TextView date_created = null;
		public TextView total_price = null;
		public TextView total_qty = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.job_line, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.job_name);
			viewHolder.suburb = (TextView) rowView.findViewById(R.id.job_suburb);
			viewHolder.date_created = (TextView) rowView.findViewById(R.id.job_create_date);
			viewHolder.total_price = (TextView) rowView.findViewById(R.id.job_total_price);
			viewHolder.total_qty = (TextView) rowView.findViewById(R.id.job_total_qty);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		Job job = getItem(position);
		holder.name.setText(job.getTitle());
		holder.suburb.setText(job.getSuburb());
		// Formats as a two-digit day, two-digit month and four-digit year joined by dashes, with a
		// new formatter built on each bind.
		holder.date_created.setText((new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)).format(job.getDateCreated()));
		// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; a total
		// of 12.5 shows as $12.50 and 3.456 as $3.46.
		holder.total_price.setText(String.format(Locale.ENGLISH, "$%.2f", job.getTotalPrice()));
		// Converted to a string first, because setText with a bare int would be read as a string
		// resource ID.
		holder.total_qty.setText(Integer.toString(job.getTotalQty()));
		return rowView;
	}
}
