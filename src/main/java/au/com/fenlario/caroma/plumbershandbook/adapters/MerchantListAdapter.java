/*
 * Lists merchants by their toString text, each row with a preferred-marker image. Tapping a row
 * hands that merchant to the OnPreferredChangedListener. Whether the marker shows as on is fixed
 * for the whole adapter by the constructor flag.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;

import java.util.List;

public class MerchantListAdapter extends ArrayAdapter<Merchant> {

	private OnPreferredChangedListener listener = null;
	/**
	 * When false, getView never sets the image, so it keeps what the layout defines.
	 */
	private final Boolean isPreferred;

	public interface OnPreferredChangedListener
	{
		void OnPreferredChanged(Merchant pc);
	}

	public void setOnPreferredChangedListener(OnPreferredChangedListener listener)
	{
		this.listener = listener;
	}

	static class ViewHolder
	{
		public TextView text;
		public ImageView image;
	}

	public MerchantListAdapter(Context context, List<Merchant> objects, Boolean isPreferred) {
		super(context, -1, objects);
		this.isPreferred = isPreferred;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.merchant_line, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.merchantName);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.setPreferred);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		final Merchant item = getItem(position);
		holder.text.setText(item.toString());

		// The flag is unboxed here, so the value passed to the constructor must not be null.
		if (isPreferred)
		{
			holder.image.setImageResource(R.drawable.ic_action_preferred_on);
		}

		// Set on every bind so the captured merchant matches the row's current position; the
		// listener field is read at tap time, so it can be set after rows are drawn.
		rowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MerchantListAdapter.this.listener != null)
				{
					MerchantListAdapter.this.listener.OnPreferredChanged(item);
				}
			}
		});
		return rowView;
	}

}
