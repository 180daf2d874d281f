/*
 * Shows stock ETAs for one job's products, taken from three mutually exclusive sources: the
 * preferred merchants, the device's last known location, or a suburb picked in
 * SuburbSelectionActivity. The job is loaded by the id in the arguments, and the product codes
 * come as an ETARequest list. Every source runs ETAAsync and shows its result in stockListView
 * through ETAMerchantListAdapter, setting a matching disclaimer. The location path goes through
 * googleApiClient: a click connects, onConnected reads the last location, and the client is
 * disconnected after the lookup or when no location is known. The screen also writes the job's
 * products to an HTML file and offers it to email apps.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.SuburbSelectionActivity;
import au.com.fenlario.caroma.plumbershandbook.adapters.ETAMerchantListAdapter;
import au.com.fenlario.caroma.plumbershandbook.async.ETAAsync;
import au.com.fenlario.caroma.plumbershandbook.data.ETAItemHeader;
import au.com.fenlario.caroma.plumbershandbook.data.ETARequest;
import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.widgets.ListViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JobProductListActionFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Argument keys. ID holds the job id as an int; PRODUCT_CODES holds a parcelable ArrayList of
     * ETARequest.
     */
    public static final String ID = "ID";
    public static final String PRODUCT_CODES = "ProductCodes";

    /**
     * Request code shared by the postcode radio button and the postcode field, and matched in
     * onActivityResult.
     */
    private static final int SUBURB_SELECTION_REQUEST = 1;
    private Button buttonShowStoresInArea;
    private ListViewEx stockListView = null;
    private TextView emptyList;
    private TextView etaDisclaimer;
    private EditText postcodeText;
    private Job job;
    private GoogleApiClient googleApiClient;
    private List<ETARequest> product_codes;
    /**
     * Non-null only after SuburbSelectionActivity returns a suburb. Each radio click resets it. It
     * decides what the store-locator button searches by.
     */
    Suburb suburb = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Tracker tracker = PlumbersHandbook.getTracker();
        tracker.setScreenName("Product Action Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle args = this.getArguments();
        // Arguments must be set before the view is created, because args is dereferenced without a
        // check.
        job = DataFactory.getJob(args.getInt(JobProductListActionFragment.ID));
        product_codes = args.getParcelableArrayList(PRODUCT_CODES);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.show();
        actionBar.setTitle(job.getTitle());
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        View rootView = inflater.inflate(R.layout.product_details_action, container, false);

        Button btnAdd = (Button) rootView.findViewById(R.id.btnAddToJob);
        // Both add buttons of the product_details_action layout are hidden on this screen.
        btnAdd.setVisibility(View.GONE);
        Button btnAddToFav = (Button) rootView.findViewById(R.id.btnAddToFavourites);
        btnAddToFav.setVisibility(View.GONE);

        emptyList = (TextView) rootView.findViewById(R.id.empty);
        stockListView = (ListViewEx) rootView.findViewById(R.id.stockETA);
        stockListView.setEmptyView(emptyList);

        etaDisclaimer = (TextView) rootView.findViewById(R.id.disclamer);

        buttonShowStoresInArea = (Button) rootView.findViewById(R.id.buttonShowStoresInArea);
        // Searches stores around the chosen suburb when there is one. Otherwise it passes the
        // CURRENT_POSITION flag, which matches the location and merchant paths that set suburb to
        // null.
        buttonShowStoresInArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                if (suburb != null)
                    args.putParcelable("BY_SUBURB", suburb);
                else
                    args.putBoolean("CURRENT_POSITION", true);

                StoreLocatorFragment fragment = new StoreLocatorFragment();
                fragment.setArguments(args);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();

            }
        });

        Button btnEmail = (Button) rootView.findViewById(R.id.btnSendEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When external storage is not mounted, the click does nothing.
                if (isExternalStorageWritable()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<html><head>");
                    sb.append("<style>tr.itm td { border-bottom:solid 1px #F7F7F7 } .total { font-weight:bold ;background-color:#E3E3E3; text-align:right} table {width:100%;border-colapse:collapse} td { padding:3px;}th { background-color:#494949;color:white;padding:4px; }body { font-size:12px;font-family:helvetica,arial}h2 {font-size:18px; }h4 {font-size:14px;color:#494949}</style>");
                    sb.append("</head><body>");
                    sb.append("<h2>" + job.getTitle() + "</h2>");
                    sb.append("<h4>" + job.getSuburb() + "</h4>");
                    sb.append("<table><tr><td></td><td>Name</td><td>Qty</td><td>Unit Price</td><td>Total</td></tr>");
                    List<JobProductItem> products = DataFactory.getJobProducts(job.getID());

                    // Picks the image URL pattern by whether the catalogue id is nonzero. The
                    // closing quote of src is inside each format string, so the appended ">"
                    // closes the img tag.
                    for (JobProductItem prd : products) {
                        sb.append(
                                "<tr class=\"itm\"><td style=\"width:60px\"><img style=\"width:55px;height:55px\" width=\"55\" src=\""
                                        + (prd.getCatalogueId() != 0 ? String.format(
                                        "http://storage.vendor.example/productmaster/uploaded_files/assets/8/%d/%s.jpg\"",
                                        prd.getCatalogueId(), prd.getHeroImageSmall())
                                        : String.format(
                                                "http://app.example/img/products/thumbs/%s.jpg\"",
                                                prd.getHeroImageSmall())) + "></td>");

                        sb.append("<td>" + prd.getName() + "</td>");
                        sb.append("<td>" + prd.getQty() + "</td>");
                        sb.append("<td>" + String.format("$%.2f", prd.getPrice()) + "</td>");
                        // The line total is unit price times quantity, formatted to two decimals:
                        // price 12.5 and qty 3 give "$37.50".
                        sb.append("<td>" + String.format("$%.2f", prd.getPrice() * prd.getQty())
                                + "</td></tr>");
                    }

                    // The grand total comes from job.getTotalPrice() rather than from summing the
                    // rows above.
                    sb.append(String.format("<tr><td class=\"total\" colspan=\"5\">TOTAL: $%.2f</td></tr>", job.getTotalPrice()));

                    sb.append("</table></body></html>");

                    // Written to the app-specific external files directory under a fixed name, so
                    // each share overwrites the previous file.
                    String fileName = getActivity().getExternalFilesDir(null)
                            .getPath();
                    fileName += "/job_share.html";
                    // A failed write sends no mail, since the attachment would be missing or stale.
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(fileName)))) {

                        bw.write(sb.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    Uri htmlUri = Uri
                            .fromFile(new File(fileName));

                    // ACTION_SEND carries the attachment; the bare mailto: selector limits the
                    // handlers to email apps.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/html");
                    i.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Plumber's Handbook - Job:" + job.getTitle());
                    i.putExtra(Intent.EXTRA_STREAM, htmlUri);
                    // The body text is converted from HTML to styled text before it is attached.
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>This job was generated by Plumber's Handbook application and shared with you.</p><p>See attachment for details</p>"));
                    startActivity(i);

                }
            }
        });

        final RadioButton preferredMerchant = (RadioButton) rootView.findViewById(R.id.preferredMerchant);
        final RadioButton etaByLocation = (RadioButton) rootView.findViewById(R.id.etaCurrentLocation);
        final RadioButton etaByPostcode = (RadioButton) rootView.findViewById(R.id.etaPostcode);

        // Each of the three radio listeners clears the other two when its button becomes checked,
        // so only one ETA source stays selected.
        preferredMerchant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etaByLocation.setChecked(false);
                    etaByPostcode.setChecked(false);
                }
            }
        });

        // Clears suburb and hides the store-locator button. It then starts one ETAAsync per
        // preferred merchant, and every request feeds the same list. When there are no preferred
        // merchants, a dialog offers to open RegisterFragment instead.
        preferredMerchant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                suburb = null;
                buttonShowStoresInArea.setVisibility(View.GONE);
                List<Merchant> merchants = DataFactory.getPreferredMerchants();
                if (merchants.size() > 0) {
                    final List<ETAItemHeader> etaMerchants = new ArrayList<>();

                    // The adapter is attached before any request starts, so the empty text shows
                    // first and rows appear as each merchant's result arrives.
                    final ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), etaMerchants);
                    stockListView.setAdapter(adapter);
                    emptyList.setText(R.string.empty_list_eta);

                    for (Merchant m : merchants) {
                        ETAAsync etaAsync = new ETAAsync(getActivity());
                        etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {
                            @Override
                            public void onComplete(List<ETAItemHeader> list) {
                                // Results are appended in whatever order the requests finish. With
                                // two merchants, the list holds both sets of headers once both
                                // requests are done.
                                etaMerchants.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        etaAsync.getList(m.getAccount(), product_codes);
                    }

                    etaDisclaimer.setText(R.string.eta_disclaimer_merchant);
                } else {
                    new AlertDialog.Builder(getActivity()).setMessage("No preferred merchants were selected.")
                            .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getActivity().getFragmentManager()
                                            .beginTransaction().replace(R.id.fragment_left_or_single, new RegisterFragment())
                                            .addToBackStack(null).commit();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog, leaving the current list as it was.
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });
        etaByLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferredMerchant.setChecked(false);
                    etaByPostcode.setChecked(false);
                }
            }
        });
        etaByLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suburb = null;

                // The lookup continues in onConnected once the client connects.
                googleApiClient.connect();

            }
        });

        etaByPostcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferredMerchant.setChecked(false);
                    etaByLocation.setChecked(false);
                }
            }
        });


        etaByPostcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suburb = null;
                Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
                // The chosen suburb comes back in onActivityResult under SUBURB_SELECTION_REQUEST.
                startActivityForResult(intent, SUBURB_SELECTION_REQUEST);

            }
        });
        postcodeText = (EditText) rootView.findViewById(R.id.postcode);
        postcodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SuburbSelectionActivity.class);
                startActivityForResult(intent, SUBURB_SELECTION_REQUEST);
                // Checking the postcode radio here fires its change listener, which unchecks the
                // other two. Unlike the radio click, this path leaves suburb unchanged until a new
                // suburb is returned.
                etaByPostcode.setChecked(true);
            }
        });



        // Built once per view creation, with this fragment receiving both the connection and the
        // failure callbacks. Only the location radio button connects it.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        return rootView;
    }


    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
     */
    private boolean isExternalStorageWritable() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the suburb request is handled; a cancelled selection leaves the
        // list and suburb as they were.
        if (requestCode == SUBURB_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {
            // The returned intent must carry extras holding a parcelable under "SUBURB", because
            // they are read without a check.
            suburb = data.getExtras().getParcelable("SUBURB");
            ETAAsync etaAsync = new ETAAsync(getActivity());
            etaAsync.setOnCompleteListener(new ETAAsync.OnCompleteListener() {
                @Override
                public void onComplete(List<ETAItemHeader> list) {
                    ETAMerchantListAdapter adapter = new ETAMerchantListAdapter(getActivity(), list);
                    stockListView.setAdapter(adapter);
                    emptyList.setText(R.string.empty_list_eta);
                    // The store-locator button is shown only when at least one ETA header came
                    // back.
                    if (list.size() > 0) {
                        buttonShowStoresInArea.setVisibility(View.VISIBLE);
                    } else {
                        buttonShowStoresInArea.setVisibility(View.GONE);
                    }
                    etaDisclaimer.setText(R.string.eta_disclaimer_location);
                }
            });
            // Queries by postcode and suburb name, then shows the suburb's toString() in the
            // postcode field.
            etaAsync.getList(suburb.getPostcode(), suburb.getName(), product_codes);
            postcodeText.setText(suburb.toString());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The fused provider's getLastLocation can return null when no location is cached. The
        // client is then disconnected, so the next click connects again.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // no location is known yet
        if (mLastLocation == null) {
            googleApiClient.disconnect();
            return;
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

                // Disconnecting once the results are shown means the next location click leads to
                // a new onConnected.
                googleApiClient.disconnect();
            }
        });
        // Queries by latitude and longitude of the last known location, for the same product codes
        // as the other paths.
        etaAsync.getList(mLastLocation.getLatitude(), mLastLocation.getLongitude(), product_codes);

    }

    /**
     * A suspended connection is ignored; results arrive only through onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
