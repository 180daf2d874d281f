/*
 * Builds a job list of products with quantities and looks up delivery ETAs for them in one of
 * three ways: from the user's preferred merchants, from the device's last known location, or from
 * a chosen suburb. Products come back from ProductSelectionActivity through onActivityResult, and
 * the suburb comes back from SuburbSelectionActivity the same way. Each ETA path turns the shared
 * products list into ETARequest objects and passes them to ETAAsync. Its completion listener fills
 * stockListView through an ETAMerchantListAdapter and sets the disclaimer text. The location path
 * depends on googleApiClient, built at the end of onCreateView, and continues in onConnected. A
 * long press starts a contextual action mode whose delete action removes selectedProduct after a
 * confirmation dialog.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.fenlario.caroma.plumbershandbook.ProductSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.ETAMerchantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.adapters.JobProductsListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.ETAAsync;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItemHeader;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.pdf.PDFPresenter;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Google API connection callbacks itself, so onConnected and onConnectionFailed on
 * this fragment receive the events of googleApiClient.
 */
public class DeliveryEstimatorFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes let onActivityResult tell the two child activities apart, so the two values
     * must stay different.
     */
    private static final int PRODUCT_SELECTION_REQUEST = 1;
    private static final int SUBURB_SELECTION_REQUEST = 2;

    /**
     * Connected only when the current-location option is clicked, and disconnected again in
     * onConnected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set from the suburb selection result and reset to null whenever an ETA mode is started; null
     * makes the store locator button open by current position instead of by suburb.
     */
    private Suburb suburb = null;

    private JobProductsListAdapter adapter;
    private ListView productList;
    private TextView productListHeader;

    private EditText postcodeText;
    private Button buttonShowStoresInArea;

    private ListViewEx stockListView;
    private TextView emptyList;
    private TextView etaDisclaimer;

    /**
     * The same list object is passed to the product adapter and is only mutated, never reassigned,
     * so add, reset and delete show up after notifyDataSetChanged; every ETA request is also built
     * from it.
     */
    private List<JobProductItem> products = new ArrayList<JobProductItem>();
    /**
     * Non-null while the contextual action bar is showing; onItemClick checks it to choose how a
     * selection is marked.
     */
    private ActionMode actionMode = null;
    /**
     * The row highlighted during action mode, kept so its background can be cleared when another
     * row is picked or the mode ends.
     */
    private View selectedView = null;
    /**
     * The product that deleteCurrent removes; set by both plain clicks and long clicks.
     */
    private JobProductItem selectedProduct = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and the reset item would not
        // appear.
        setHasOptionsMenu(true);

        ActionBar ab = getActivity().getActionBar();

        ab.show();
        ab.setTitle(R.string.title_delivery_estimator);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);

        View rootView = inflater.inflate(R.layout.delivery_estimator, container, false);

        TextView noProductsSelectedMessage = (TextView) rootView.findViewById(R.id.noItemsInList);

        productListHeader = (TextView) rootView.findViewById(R.id.productListHeader);
        productList = (ListView) rootView.findViewById(R.id.productList);
        // The "no items" message is shown in place of the list while the products list is empty.
        productList.setEmptyView(noProductsSelectedMessage);

        adapter = new JobProductsListAdapter(getActivity(), products);

        adapter.setOnActionListner(new JobProductsListAdapter.OnActionListner() {
            @Override
            public void onViewDetailsClicked(JobProductItem product) {
                int product_id = product.getProductID();
                String product_name = product.getName();
                String product_pdf = product.getPDF_PlumbersHandbook();
                boolean product_has_detail_view = product.hasDetailsView();

                // Products without a details view open their handbook PDF directly; the others
                // replace the left or single pane with ProductDetailsFragment, passing the id
                // under "PRODUCT_ID" and adding the change to the back stack.
                if (!product_has_detail_view) {
                    PDFPresenter.showPDF(getActivity(), product_pdf, product_name, 0, false, product_id, product.isFavourite(), product.getBrandColor(), product.getTextColor());
                } else {
                    Bundle b = new Bundle();
                    b.putInt("PRODUCT_ID", product_id);

                    Fragment fragment = new ProductDetailsFragment();
                    fragment.setArguments(b);
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
                }
            }

            @Override
            public void onQuantityChanged(EditText editText, JobProductItem product) {
                // Quantity stays 0 when the text does not parse, for example "" or "abc", and the
                // qty > 0 check then rejects it so the previous quantity is kept; "3" sets the
                // quantity to 3. The keyboard is hidden in both cases.
                int qty = 0;
                try {
                    qty = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    //do nothing
                }

                if (qty > 0) {
                    product.setQty(qty);
                    refreshAdapter();
                }

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

            @Override
            public void onFavouriteClicked(ImageButton view, JobProductItem product) {
                int product_id = product.getProductID();
                boolean product_is_favourite = product.isFavourite();
                // product_is_favourite holds the old state, so the stored value, the in-memory
                // flag and the icon are all set to its negation; for example a non-favourite
                // becomes a favourite and shows the "on" icon.
                DataFactory.setProductAsFavourite(product_id, !product_is_favourite);
                product.setFavourite(!product_is_favourite);
                if (!product_is_favourite) {
                    view.setImageResource(R.drawable.ic_tb_favourite_on);
                } else {
                    view.setImageResource(R.drawable.ic_tb_favourite_off);
                }
            }

            @Override
            public void onItemClick(View view, JobProductItem product) {
                // Outside action mode the selection is stored on the items themselves, with
                // exactly one selected, and the list is redrawn. Inside action mode only the
                // tapped row's background changes, after the previous row's highlight is cleared.
                if (actionMode == null) {
                    for (JobProductItem item : products) {
                        item.setSelected(false);
                    }

                    product.setSelected(true);
                    refreshAdapter();
                } else {
                    if (selectedView != null) {
                        selectedView.setBackgroundResource(android.R.color.transparent);
                    }

                    selectedView = view;
                    selectedView.setBackgroundResource(R.color.selected_list_item);
                }

                // Recorded in both modes so a later delete action knows which product to remove.
                selectedProduct = product;
            }

            @Override
            public void onItemLongClick(View view, JobProductItem product) {
                // Starting the action mode inflates the context menu through actionModeCallback;
                // onDestroyActionMode later clears the highlight and resets actionMode.
                actionMode = getActivity().startActionMode(actionModeCallback);
                selectedView = view;
                selectedView.setBackgroundResource(R.color.selected_list_item);
                selectedProduct = product;
            }
        });

        productList.setAdapter(adapter);

        View addProduct = rootView.findViewById(R.id.addProduct);

        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProductSelectionActivity.class);
                startActivityForResult(intent, PRODUCT_SELECTION_REQUEST);
            }
        });

        emptyList = (TextView) rootView.findViewById(R.id.empty);

        stockListView = (ListViewEx) rootView.findViewById(R.id.stockETA);
        stockListView.setEmptyView(emptyList);

        etaDisclaimer = (TextView) rootView.findViewById(R.id.disclamer);
        buttonShowStoresInArea = (Button) rootView.findViewById(R.id.buttonShowStoresInArea);
        buttonShowStoresInArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();

                // The store locator receives either the chosen suburb under "BY_SUBURB" or the
                // flag "CURRENT_POSITION", matching the mode that produced the results.
                if (suburb != null) {
                    b.putParcelable("BY_SUBURB", suburb);
                } else {
                    b.putBoolean("CURRENT_POSITION", true);
                }

                Fragment fragment = new StoreLocatorFragment();
                fragment.setArguments(b);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
            }
        });

        final RadioButton preferredMerchant = (RadioButton) rootView.findViewById(R.id.preferredMerchant);
        final RadioButton etaByLocation = (RadioButton) rootView.findViewById(R.id.etaCurrentLocation);
        final RadioButton etaByPostcode = (RadioButton) rootView.findViewById(R.id.etaPostcode);

        // Each of the three options has a checked-change listener that unchecks the other two, so
        // checking one clears the rest. The queries themselves run from the separate click
        // listeners.
        preferredMerchant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    etaByLocation.setChecked(false);
                    etaByPostcode.setChecked(false);
                }
            }
        });

        preferredMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no products the lookup is not attempted, and the user is offered the
                // product picker.
                if (products.size() > 0) {
                    suburb = null;
                    // The show-stores button is hidden in this mode; only the location and suburb
                    // results make it visible again.
                    buttonShowStoresInArea.setVisibility(View.GONE);

                    List<Merchant> merchants = DataFactory.getPreferredMerchants();

                    if (merchants.size() > 0) {
                        List<ETARequest> productCodes = new ArrayList<ETARequest>();

                        for (JobProductItem product : products) {
                            productCodes.add(new ETARequest(product.getCode(), product.getQty()));
                        }

                        // The list and adapter are final so every merchant's listener can append
                        // to the same list. The adapter is attached before any request starts, so
                        // partial results appear as each merchant answers.
                        final List<ETAItemHeader> etaMerchants = new ArrayList<ETAItemHeader>();
                        final ETAMerchantListAdapter etaAdapter = new ETAMerchantListAdapter(getActivity(), etaMerchants);

                        stockListView.setAdapter(etaAdapter);
                        emptyList.setText(R.string.empty_list_eta);

                        // One request per merchant; results are merged into the shared list as they arrive
                        for (Merchant m : merchants) {
                            // Each merchant gets its own ETAAsync sharing the same productCodes,
                            // and results are appended in completion order; with two merchants the
                            // list grows twice.
                            ETAAsync etaAsync = new ETAAsync(getActivity());

                            etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {
                                @Override
                                public void onComplete(List<ETAItemHeader> list) {
                                    etaMerchants.addAll(list);
                                    etaAdapter.notifyDataSetChanged();
                                }
                            });

                            etaAsync.getList(m.getAccount(), productCodes);
                        }

                        // The merchant disclaimer is set right away instead of waiting for the
                        // requests to finish.
                        etaDisclaimer.setText(R.string.eta_disclaimer_merchant);
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        // With no preferred merchants saved, "Select" replaces the pane with
                        // RegisterFragment on the back stack, and "Cancel" just closes the dialog.
                        alertDialogBuilder.setMessage("No preferred merchants were selected.").setPositiveButton("Select", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, new RegisterFragment()).addToBackStack(null).commit();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                } else {
                    showNoProductsAdded();
                }
            }
        });

        etaByLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    preferredMerchant.setChecked(false);
                    etaByPostcode.setChecked(false);
                }
            }
        });

        etaByLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup continues asynchronously in onConnected once the client connects;
                // suburb is cleared so the store locator falls back to current position.
                if (products.size() > 0) {
                    suburb = null;
                    googleApiClient.connect();
                } else {
                    showNoProductsAdded();
                }
            }
        });

        etaByPostcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    preferredMerchant.setChecked(false);
                    etaByLocation.setChecked(false);
                }
            }
        });

        etaByPostcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a suburb is handled in onActivityResult under SUBURB_SELECTION_REQUEST,
                // which runs the query.
                if (products.size() > 0) {
                    suburb = null;

                    Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
                    startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
                } else {
                    showNoProductsAdded();
                }
            }
        });

        postcodeText = (EditText) rootView.findViewById(R.id.postcode);

        // Unlike the radio button, tapping the field opens suburb selection without checking for
        // products. Checking etaByPostcode here also unchecks the other two options through its
        // listener.
        postcodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                suburb = null;

                Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
                startActivityForResult(intent, SUBURB_SELECTION_REQUEST);

                etaByPostcode.setChecked(true);
            }
        });

        // Built after all listeners are set; nothing connects it until the current-location option
        // is clicked.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_del_est, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset empties the job list in place and refreshes the header; any other item goes to the
        // default handling.
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.reset:
                products.clear();
                refreshAdapter();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned product is matched against the list by code, ignoring case. If "ABC1" is
        // listed with qty 2 and "abc1" comes back, the qty becomes 3 and the returned item is
        // dropped; otherwise the returned item is added as is.
        if (requestCode == PRODUCT_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {
            JobProductItem item = data.getExtras().getParcelable("PRODUCT_ITEM");
            boolean exists = false;

            for (JobProductItem current : products) {
                if (current.getCode().equalsIgnoreCase(item.getCode())) {
                    current.setQty(current.getQty() + 1);
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                products.add(item);
            }

            refreshAdapter();
        }

        // The chosen suburb is kept for the store locator, queried by postcode and name, and shown
        // in the postcode field through its toString.
        if (requestCode == SUBURB_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {
            suburb = data.getExtras().getParcelable("SUBURB");
            List<ETARequest> productCodes = new ArrayList<ETARequest>();

            for (JobProductItem product : products) {
                productCodes.add(new ETARequest(product.getCode(), product.getQty()));
            }

            ETAAsync etaAsync = new ETAAsync(getActivity());

            etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {
                @Override
                public void onComplete(List<ETAItemHeader> list) {
                    // Each result replaces the adapter with a new one, unlike the merchant path,
                    // which appends to one shared list.
                    ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
                    stockListView.setAdapter(adapter);

                    emptyList.setText(R.string.empty_list_eta);

                    // The show-stores button is visible only when at least one result came back.
                    if (list.size() > 0) {
                        buttonShowStoresInArea.setVisibility(View.VISIBLE);
                    } else {
                        buttonShowStoresInArea.setVisibility(View.GONE);
                    }

                    etaDisclaimer.setText(R.string.eta_disclaimer_location);
                }
            });

            etaAsync.getList(suburb.getPostcode(), suburb.getName(), productCodes);

            postcodeText.setText(suburb.toString());
        }
    }

    /**
     * Does nothing when no product is selected. "Yes" removes selectedProduct through
     * List.remove(Object), refreshes the header and clears the selection; "No" only closes the
     * dialog.
     */
    private void deleteCurrent() {
        if (selectedProduct != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setMessage("Remove product?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    products.remove(selectedProduct);
                    refreshAdapter();
                    selectedProduct = null;

                    Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("No", null);

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }

    /**
     * Shared by all three ETA options when the list is empty; "Yes" opens the same product picker
     * as the add button.
     */
    private void showNoProductsAdded() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage("No products have been added. Add a product now?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getActivity(), ProductSelectionActivity.class);
                startActivityForResult(intent, PRODUCT_SELECTION_REQUEST);
            }
        }).setNegativeButton("No", null);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Call after every change to products so the rows and the count in the header stay in step;
     * the plural form is chosen by size, so 1 and 3 can use different wording.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        productListHeader.setText("Product List - " + getResources().getQuantityString(R.plurals.number_of_products, products.size(), products.size()));
    }

    /**
     * Drives the contextual action bar started by a long click; its only handled action is
     * deleting the selected product.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_job_product_list_context, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnValue = true;

            switch (item.getItemId()) {
                case R.id.delete_job:
                    deleteCurrent();
                    break;
                default:
                    // Unknown actions return false so other handlers can take them.
                    returnValue = false;
                    break;
            }

            return returnValue;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the highlight and actionMode puts onItemClick back into its normal
            // selection behaviour.
            if (selectedView != null) {
                selectedView.setBackgroundResource(android.R.color.transparent);
            }

            selectedView = null;
            actionMode = null;
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Not Used
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Uses the fused provider's last known fix rather than requesting a new one, so it can be
        // null.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        // No last known fix available
        if (location == null) {
            // Disconnects so the next click's connect() can try again; the result list is left
            // unchanged.
            googleApiClient.disconnect();
            return;
        }

        List<ETARequest> productCodes = new ArrayList<ETARequest>();

        for (JobProductItem product : products) {
            productCodes.add(new ETARequest(product.getCode(), product.getQty()));
        }

        ETAAsync etaAsync = new ETAAsync(getActivity());

        etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {
            @Override
            public void onComplete(List<ETAItemHeader> list) {
                ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
                stockListView.setAdapter(adapter);

                emptyList.setText(R.string.empty_list_eta);

                if (list.size() > 0) {
                    buttonShowStoresInArea.setVisibility(View.VISIBLE);
                } else {
                    buttonShowStoresInArea.setVisibility(View.GONE);
                }

                etaDisclaimer.setText(R.string.eta_disclaimer_location);

                // Disconnecting after the results arrive lets the next click's connect() start a
                // fresh connection and reach onConnected again.
                googleApiClient.disconnect();
            }
        });

        // Queries ETAs by the fix's latitude and longitude with the current product quantities.
        etaAsync.getList(location.getLatitude(), location.getLongitude(), productCodes);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
