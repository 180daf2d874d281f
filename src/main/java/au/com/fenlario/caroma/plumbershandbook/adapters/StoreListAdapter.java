/*
 * Builds one row per Merchant showing its names and a two-line address, with call and locate icons
 * that pass the merchant's phone number or coordinates to an OnActionListener. Rows are recycled
 * through a ViewHolder kept in the view tag, and the click handlers are rebound on each call so
 * they refer to the merchant now shown. While no listener is set, both icons do nothing.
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

public class StoreListAdapter extends ArrayAdapter<Merchant> {

    private OnActionListener listener = null;

    /**
     * The -1 layout resource is never used, because getView inflates store_locator_line itself.
     */
    public StoreListAdapter(Context context, List<Merchant> objects, Boolean isPreferred) {
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Views are found by ID only for a newly inflated row; reused rows supply them from the
        // tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.store_locator_line, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.storeName);
            viewHolder.address = (TextView) rowView.findViewById(R.id.storeAddress);
            viewHolder.call = (ImageView) rowView.findViewById(R.id.callStore);
            viewHolder.locate = (ImageView) rowView.findViewById(R.id.displayStore);

            rowView.setTag(viewHolder);
        }


        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        final Merchant item = getItem(position);

        // Joins the two names with " - ", so "A" and "B" give "A - B", and an empty second name
        // still leaves "A - ".
        viewHolder.name.setText(String.format("%s - %s", item.getName(), item.getName2()));

        // The street goes on the first line; the city, state and postcode share the second, with a
        // comma after the city.
        viewHolder.address.setText(String.format("%s\n%s, %s %s",
                item.getStreet(),
                item.getCity(),
                item.getState(),
                item.getPostcode()));

        viewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The phone string is passed unchanged, with no check here that it is present.
                    listener.OnCallStore(item.getPhone());
                }
            }
        });

        viewHolder.locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The coordinates come from the merchant bound when the row was last rebound,
                    // read at the moment of the tap.
                    listener.OnLocateStore(item.getLatitude(), item.getLongitude());
                }
            }
        });

        return rowView;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void OnCallStore(String phoneNumber);

        void OnLocateStore(double latitude, double longitude);
    }

    /**
     * Holds the four child views of a row, looked up once when that row is inflated.
     */
    static class ViewHolder {
        public TextView name = null;
        public TextView address = null;
        public ImageView call = null;
        public ImageView locate = null;
    }
}
