/*
 * Builds one list row per ProductItem, colouring its code and add-to-job icon by brand, showing
 * name, group and price, and nesting a components list that the row's plus/minus control shows or
 * hides. The expanded state lives on each ProductItem rather than in the view, so getView
 * reapplies it whenever a recycled row is rebound. Clicks are not handled here: add-to-job sends
 * the item code to an OnActionListner, and product-link clicks inside the nested
 * ComponentsListAdapter are forwarded to an OnProductLinkClickListner. Each click reads its
 * listener field at that moment and does nothing while the field is null.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Component;
import au.com.fenlario.caroma.plumbershandbook.data.ProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import java.util.List;
import java.util.Locale;

public class ProductItemsListAdapter extends ArrayAdapter<ProductItem> {

    /**
     * Receives product-link clicks relayed from every row's nested components adapter; while null,
     * those clicks are dropped.
     */
    private OnProductLinkClickListner productLinkListener = null;
    private OnActionListner actionListener = null;

    /**
     * The -1 layout resource is never used, because getView inflates its own row layout.
     */
    public ProductItemsListAdapter(Context context, List<ProductItem> objects) {
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ProductItem item = getItem(position);

        // These defaults are the same as brand 1's, so any brand ID other than 1 to 4 or 8 falls
        // through the switch and renders with them.
        int colour = R.color.caroma;
        int addToJobDrawable = R.drawable.ic_action_more_caroma;

        switch (item.getBrandID()) {
            case 1:
                colour = R.color.caroma;
                addToJobDrawable = R.drawable.ic_action_more_caroma;
                break;
            case 2:
                colour = R.color.dorf;
                addToJobDrawable = R.drawable.ic_action_more_dorf;
                break;
            case 3:
                colour = R.color.fowler;
                addToJobDrawable = R.drawable.ic_action_more_fowler;
                break;
            case 4:
                colour = R.color.stylus;
                addToJobDrawable = R.drawable.ic_action_more_stylus;
                break;
            case 8:
                colour = R.color.cristina;
                addToJobDrawable = R.drawable.ic_action_more_cristina;
                break;
        }

        // A recycled row carries its ViewHolder in its tag, so the findViewById lookups run only
        // when a row is first inflated.
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.product_item_line, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemCode = (TextView) rowView.findViewById(R.id.itemCode);
            viewHolder.itemName = (TextView) rowView.findViewById(R.id.itemName);
            viewHolder.componentsList = (ListViewEx) rowView.findViewById(R.id.components);
            viewHolder.expandButton = (LinearLayout) rowView.findViewById(R.id.expandComponents);
            viewHolder.expandButtonSymbol = (TextView) rowView.findViewById(R.id.expandComponentsSymbol);
            viewHolder.addToJobButton = (ImageView) rowView.findViewById(R.id.addVarietyToJob);
            viewHolder.group = (TextView) rowView.findViewById(R.id.productGroup);
            viewHolder.price = (TextView) rowView.findViewById(R.id.variantPrice);

            rowView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        // Listeners are reattached on every bind because a recycled row would otherwise still
        // toggle the item it showed before; flipping the flag on the item keeps the state with the
        // data, not with the view.
        viewHolder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setExpanded(!item.isExpanded());
                if (item.isExpanded()) {
                    viewHolder.componentsList.setVisibility(View.VISIBLE);
                    viewHolder.expandButtonSymbol.setText("-");
                } else {
                    viewHolder.componentsList.setVisibility(View.GONE);
                    viewHolder.expandButtonSymbol.setText("+");
                }
            }
        });

        // Tapping the symbol runs the same toggle as the surrounding button, and both flip the
        // same item flag, so the two controls cannot disagree.
        viewHolder.expandButtonSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setExpanded(!item.isExpanded());
                if (item.isExpanded()) {
                    viewHolder.componentsList.setVisibility(View.VISIBLE);
                    viewHolder.expandButtonSymbol.setText("-");
                } else {
                    viewHolder.componentsList.setVisibility(View.GONE);
                    viewHolder.expandButtonSymbol.setText("+");
                }
            }
        });

        viewHolder.addToJobButton.setImageResource(addToJobDrawable);
        viewHolder.addToJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // Only the item code leaves the adapter; the listener gets no position or item
                    // object.
                    actionListener.OnAddToJob(item.getCode());
                }
            }
        });

        viewHolder.itemCode.setText(item.getCode());
        viewHolder.itemCode.setTextColor(PlumbersHandbook.getContext().getResources().getColor(colour));
        viewHolder.expandButtonSymbol.setTextColor(PlumbersHandbook.getContext().getResources().getColor(colour));
        viewHolder.itemName.setText(item.getName());
        viewHolder.group.setText(item.getGroup());
        // Locale.ENGLISH keeps a decimal point whatever the device locale, so an RRP of 12.5 shows
        // as "$12.50".
        viewHolder.price.setText(String.format(Locale.ENGLISH, "$%.2f", item.getRRP()));

        // Reapplies the item's saved expanded state, overriding whatever the recycled row last
        // displayed.
        if (item.isExpanded()) {
            viewHolder.componentsList.setVisibility(View.VISIBLE);
            viewHolder.expandButtonSymbol.setText("-");
        } else {
            viewHolder.componentsList.setVisibility(View.GONE);
            viewHolder.expandButtonSymbol.setText("+");
        }

        // Components are fetched and a new ComponentsListAdapter is built on every bind, and the
        // row's brand ID is handed on to it.
        List<Component> components = DataFactory.getComponents(item.getParentID(), item.getID());
        if (components.size() > 0) {
            ComponentsListAdapter adapter = new ComponentsListAdapter(PlumbersHandbook.getContext(), components, item.getBrandID());
            viewHolder.componentsList.setAdapter(adapter);
            viewHolder.expandButtonSymbol.setVisibility(View.VISIBLE);
            // The forwarder reads productLinkListener at click time, so a listener set after the
            // rows were built still receives the clicks.
            adapter.setOnProductLinkClickListner(new ComponentsListAdapter.OnProductLinkClickListner() {
                @Override
                public void OnProductLinkClick(int productRef) {
                    if (productLinkListener != null) {
                        productLinkListener.OnProductLinkClick(productRef);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the symbol's space, so rows without components keep
            // the same layout. A recycled row drops the components of its previous item.
            viewHolder.expandButtonSymbol.setVisibility(View.INVISIBLE);
            viewHolder.componentsList.setAdapter(null);
        }

        return rowView;
    }

    public void setOnProductLinkClickListner(OnProductLinkClickListner listener) {
        productLinkListener = listener;
    }

    public void setOnActionListner(OnActionListner listener) {
        actionListener = listener;
    }

    public interface OnProductLinkClickListner {
        void OnProductLinkClick(int productRef);
    }

    public interface OnActionListner {
        void OnAddToJob(String code);
    }

    /**
     * Caches a row's child views; one holder is created per inflated row and kept in that row's
     * tag.
     */
    static class ViewHolder {
        public TextView itemCode = null;
        public TextView itemName = null;
        public ListViewEx componentsList = null;
        public LinearLayout expandButton = null;
        public TextView expandButtonSymbol = null;
        public ImageView addToJobButton = null;
        public TextView group;
        public TextView price;
    }
}
