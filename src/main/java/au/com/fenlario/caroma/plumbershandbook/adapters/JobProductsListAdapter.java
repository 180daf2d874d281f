/*
 * Binds the products of a job to rows and forwards each gesture to a single OnActionListner. The
 * gestures are a tap or long press on the main area, taps on the favourite and details buttons,
 * and Enter in the quantity field. No view holder is used, so every bind looks the views up again
 * and attaches new listeners that capture the current product. The row is then rendered through a
 * new JobProductWrapper.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.wrappers.JobProductWrapper;

import java.util.List;

public class JobProductsListAdapter extends ArrayAdapter<JobProductItem> {
	
	/**
	 * Checked on each gesture rather than at bind time, so setting or clearing it later takes
	 * effect on rows already shown.
	 */
	private OnActionListner actionListner = null;
	
	public interface OnActionListner
	{
		void onItemClick(View v, JobProductItem item);
		void onItemLongClick(View v, JobProductItem item);
		void onViewDetailsClicked(JobProductItem item);
		void onFavouriteClicked(ImageButton v, JobProductItem item);
		void onQuantityChanged(EditText v, JobProductItem item);
	}
	
	public JobProductsListAdapter(Context context, List<JobProductItem> objects)
	{
		super(context, -1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final JobProductItem product = getItem(position);
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.job_product_line, parent, false);
		}
		
		// Listeners are replaced on every bind because each one captures the product; a recycled
		// row would otherwise report the item it showed before.
		convertView.findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (JobProductsListAdapter.this.actionListner != null)
				{
					JobProductsListAdapter.this.actionListner.onItemClick(v, product);
				}
			}
		});
		convertView.findViewById(R.id.main).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				if (JobProductsListAdapter.this.actionListner != null)
				{
					JobProductsListAdapter.this.actionListner.onItemLongClick(v, product);
				}
				// Returning true consumes the long press, so the click listener does not also run
				// when the finger lifts.
				return true;
			}
		});
		convertView.findViewById(R.id.set_as_favourite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (JobProductsListAdapter.this.actionListner != null)
				{
					JobProductsListAdapter.this.actionListner.onFavouriteClicked((ImageButton)v, product);
				}
			}
		});
		convertView.findViewById(R.id.view_product_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (JobProductsListAdapter.this.actionListner != null)
				{
					JobProductsListAdapter.this.actionListner.onViewDetailsClicked(product);
				}
			}
		});

		// Typing alone reports nothing; the listener is told only when Enter arrives and gets the
		// field itself, so it can read the typed value.
		EditText new_qty = (EditText) convertView.findViewById(R.id.new_quantity);
		new_qty.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean processed = false;
				// Both press and release of Enter are consumed; the quantity is taken on the press.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if (JobProductsListAdapter.this.actionListner != null && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						JobProductsListAdapter.this.actionListner.onQuantityChanged((EditText) v, product);
					}
					processed = true;
				}
				return processed;
			}
		});

		// The cast requires the root of job_product_line to be a LinearLayout, or it fails at bind
		// time.
		JobProductWrapper wrapper = new JobProductWrapper((LinearLayout) convertView);
		wrapper.render(product, false);
		
		// The product ID is stored under a keyed tag, so code holding only the row view can tell
		// which product it shows.
		convertView.setTag(R.id.TAG_PRODUCT_ID, product.getID());
		return convertView;
	}
	
	public void setOnActionListner(OnActionListner listener)
	{
		this.actionListner = listener;
	}
}
