/*
 * Builds one row per Product from the product_line layout, wires its favourite, details and
 * add-to-job buttons to an OnProductActionListner, and leaves the display of the product's fields
 * to a ProductWrapper. Nothing is cached between binds: child views are looked up and a new
 * wrapper is made every time getView runs. While no listener is set, the three buttons do nothing.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Product;
import au.com.fenlario.caroma.plumbershandbook.wrappers.ProductWrapper;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {

    private OnProductActionListner actionListner = null;

    public ProductListAdapter(Context context, List<Product> objects) {
        // The -1 layout resource is never used, because getView inflates product_line itself.
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product product = getItem(position);

        // Inflates only when no row is offered for reuse; a recycled row is rebound in full below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_line, parent, false);
        }

        // Listeners are replaced on each bind so that a recycled row's buttons act on the product
        // now at this position, not the one it showed before.
        convertView.findViewById(R.id.set_as_favourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListner != null) {
                    // Only the favourite callback also receives the tapped view; the cast fails if
                    // that view is not an ImageButton.
                    actionListner.onFavouriteClicked((ImageButton) v, product);
                }
            }
        });

        convertView.findViewById(R.id.view_product_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListner != null) {
                    actionListner.onViewDetailsClicked(product);
                }
            }
        });

        convertView.findViewById(R.id.add_to_job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListner != null) {
                    actionListner.onAddToJobClicked(product);
                }
            }
        });

        // The cast requires the root view of product_line to be a LinearLayout; otherwise a
        // ClassCastException is thrown here.
        ProductWrapper wrapper = new ProductWrapper((LinearLayout) convertView);
        wrapper.render(product);

        return convertView;
    }

    public void setOnProductActionListner(OnProductActionListner listener) {
        actionListner = listener;
    }

    public interface OnProductActionListner {
        void onFavouriteClicked(ImageButton button, Product product);

        void onViewDetailsClicked(Product product);

        void onAddToJobClicked(Product product);
    }
}
