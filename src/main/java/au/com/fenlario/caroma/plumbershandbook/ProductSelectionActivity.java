/*
 * Lets the user pick a product and returns it to the calling activity as a result. A search view
 * fills the suggested list from DataFactory on every text change, and a second list shows recently
 * chosen items loaded once at start. Picking from either list records the item as recent, puts it
 * in the result intent under PRODUCT_ITEM and finishes. A nested ArrayAdapter renders each row and
 * starts an asynchronous thumbnail download for it.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectionActivity extends Activity {
    /**
     * Extra key under which the chosen JobProductItem comes back in the result intent.
     */
    public final static String PRODUCT_ITEM = "PRODUCT_ITEM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so it applies to the window: a dialog on large
        // screens, otherwise a full screen without the home icon.
        if (PlumbersHandbook.isScreenLarge()){
            setTheme ( android.R.style.Theme_Holo_Light_Dialog);
        } else {
            setTheme ( android.R.style.Theme_Holo_Light);
            getActionBar().setDisplayShowHomeEnabled(false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_estimator_product_selector);
        // set suggested products
        final TextView suggestedHeader = (TextView) findViewById(R.id.suggestedHeader);
        ListViewEx suggestList = (ListViewEx) findViewById(R.id.suggestedProducts);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                JobProductItem item = (JobProductItem) parent.getItemAtPosition(position);
                DataFactory.setItemAsRecent(item.getID(), item.getProductID());
                Intent intent = new Intent();
                intent.putExtra(PRODUCT_ITEM, item);
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        // Starts empty, so no suggestions show until the user types; the list is changed in place
        // because the adapter holds this same instance.
        final List<JobProductItem> suggestedItems = new ArrayList<JobProductItem>();
        final ProductItemsListAdapter adapter = new ProductItemsListAdapter(this, suggestedItems);
        suggestList.setAdapter(adapter);
        final SearchView view = (SearchView) findViewById(R.id.filter);
        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list
                // already follows each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                List<JobProductItem> items = DataFactory.getSuggestedItems(newText);
                suggestedItems.clear();
                suggestedItems.addAll(items);
                adapter.notifyDataSetChanged();
                if (items.size() > 0) {
                    // The quantity string picks the plural form from the count: for example, 1
                    // gives the singular match text and 3 gives the plural one with 3 inserted.
                    suggestedHeader.setText(getResources().getQuantityString(R.plurals.number_of_matches, items.size(), items.size()));
                    suggestedHeader.setVisibility(View.VISIBLE);
                } else {
                    suggestedHeader.setVisibility(View.GONE);
                }

                return true;
            }
        });

        //set recent products
        final TextView recentHeader = (TextView) findViewById(R.id.recentHeader);
        ListViewEx recentList = (ListViewEx) findViewById(R.id.recentProducts);
        List<JobProductItem> recentItems = DataFactory.getRecentItems();
        // With no recent items the list gets no adapter or click handler, and its header is
        // hidden.
        if (recentItems.size() > 0) {
            ProductItemsListAdapter recentItemsAdapter = new ProductItemsListAdapter(this, recentItems);
            recentList.setAdapter(recentItemsAdapter);
            recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    JobProductItem item = (JobProductItem) parent.getItemAtPosition(position);
                    DataFactory.setItemAsRecent(item.getID(), item.getProductID());
                    Intent intent = new Intent();
                    intent.putExtra(PRODUCT_ITEM, (JobProductItem) parent.getItemAtPosition(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            });
            recentHeader.setVisibility(View.VISIBLE);
        } else {
            recentHeader.setVisibility(View.GONE);
        }
    }

    class ProductItemsListAdapter extends ArrayAdapter<JobProductItem> {
        public ProductItemsListAdapter(Context context, List<JobProductItem> objects) {
            // No row layout is passed because getView inflates product_item_selector_line itself,
            // so the base class never creates views from a resource.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JobProductItem item = getItem(position);
            View rowView = convertView;
            // Reuses the recycled row when the list supplies one and inflates a new row only
            // otherwise.
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.product_item_selector_line, parent, false);
            }
            ImageView heroImage = (ImageView) rowView.findViewById(R.id.product_hero_image);
            ImageView brandLogo = (ImageView) rowView.findViewById(R.id.brand_logo_image);
            TextView partNumber = (TextView) rowView.findViewById(R.id.part_number);
            TextView productName = (TextView) rowView.findViewById(R.id.product_name);
            TextView groupName = (TextView) rowView.findViewById(R.id.group_name);
            // The placeholder is set first so a recycled row does not keep showing the previous
            // item's image while the download runs; the tag records which item the view now
            // belongs to.
            heroImage.setImageResource(R.drawable.hero_image_available);
            heroImage.setTag(item.getID());
            // Catalogue items get their id as a folder: id 42 with image name abc gives the
            // catalogue base + /42/abc.jpg, while id 0 gives the thumbnail base + /abc.jpg.
            String subFolder = item.getCatalogueId() != 0 ? ("/" + item.getCatalogueId() + "/") : "/";
            String urlString = ((item.getCatalogueId() != 0) ? "http://storage.catalogue.example/productmaster/uploaded_files/assets/8" : "https://secure.thumbs.example/Handbook/ProductThumbs") + subFolder + item.getHeroImageSmall() + ".jpg";
            ExternalImage loader = new ExternalImage();
            // The file name passed alongside the URL is the image name plus .jpg, with high
            // density as the target.
            loader.download(urlString, item.getHeroImageSmall() + ".jpg", heroImage, DisplayMetrics.DENSITY_HIGH);
            brandLogo.setImageResource(item.getBrandLogoResource());
            partNumber.setText(item.getCode());
            partNumber.setTextColor(item.getBrandColor());
            productName.setText(item.getName());
            groupName.setText(item.getGroupName());
            return rowView;
        }

    }

}
