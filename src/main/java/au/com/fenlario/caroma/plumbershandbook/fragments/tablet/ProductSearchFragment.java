/*
 * Builds the tablet product search form and turns what the user picks into one SearchFilter handed
 * to a product list. Choosing a category in the spinner loads each tile grid's options from
 * DataFactory, resets the price sliders to that category's PriceRange, and shows only the filter
 * rows that category uses. Tile taps toggle values in the filter's lists, and each numeric slider
 * is paired with an "All" checkbox that either pins it to zero or is cleared by dragging. Pressing
 * the search button copies the keyword and slider bounds into the same filter and replaces this
 * fragment with a ProductListFragment that receives it as an argument.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.SearchFilterItemsAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.PriceRange;
import au.com.fenlario.caroma.plumbershandbook.data.SearchFilterItem;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;
import au.com.fenlario.caroma.plumbershandbook.util.SearchFilter;
import au.com.fenlario.caroma.plumbershandbook.widgets.GridViewEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

/**
 * Every view field is assigned inside onCreateView and read later by the listeners created there,
 * so none of them may be used before the view has been built.
 */
public class ProductSearchFragment extends Fragment {

    /**
     * One instance for the fragment's whole life, shared by every listener: grid taps change its
     * lists, the spinner sets its category, and the search button fills in keyword and numeric
     * bounds before putting it in the list fragment's arguments.
     */
    private final SearchFilter filter = new SearchFilter();

    private Button doSearch = null;
    private EditText keyword = null;
    private GridViewEx colourGrid = null;
    private GridViewEx productTypeGrid = null;
    private GridViewEx trapTypeGrid = null;
    private GridViewEx inletTypeGrid = null;
    private GridViewEx shapeGrid = null;
    private GridViewEx tapholeGrid = null;

    /**
     * Null until the spinner reports a selection, and null again for any category DataFactory
     * returns no range for; the price slider labels, the slider maximums and the search button all
     * read it.
     */
    private PriceRange priceRange = null;
    private Spinner categorySelector = null;

    private GridViewEx locationGrid = null;
    private GridViewEx sprayFunctionGrid = null;

    /**
     * Each bound slider below has an "All" checkbox: checking the box moves the slider back to 0,
     * and dragging the slider by hand clears the box.
     */
    private    SeekBar priceMin;
    private    CheckBox priceMinAll;
    private SeekBar priceMax;
    private CheckBox priceMaxAll;

    private SeekBar pTrapMin;
    private CheckBox pTrapMinAll;
    private SeekBar pTrapMax;
    private CheckBox pTrapMaxAll;

    private SeekBar sTrapMin;
    private CheckBox sTrapMinAll;
    private SeekBar sTrapMax;
    private CheckBox sTrapMaxAll;


    private GridViewEx wastePositionGrid = null;

    private SeekBar bathSize;
    private CheckBox bathSizeAll;


    /**
     * Sends a screen view hit to the analytics tracker every time this view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Tracker t = PlumbersHandbook.getTracker();
        t.setScreenName("Search Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        // Shows the action bar with the search title and an up arrow, hiding both the custom view
        // and the home icon.
        final ActionBar ab = getActivity().getActionBar();
        ab.show();
        ab.setTitle(R.string.title_search);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        View rootView = inflater.inflate(R.layout.product_search, container, false);

        keyword = (EditText) rootView.findViewById(R.id.keyword);

        // Search may run once there is either typed text or a category other than the spinner's
        // first entry; the spinner listener checks the same two conditions from its side, so
        // either input can enable the button.
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // doSearch is assigned further down this method, and the watcher only fires on text
            // changes, which happen after onCreateView has returned.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doSearch.setEnabled((s.length() != 0) || (categorySelector.getSelectedItemPosition() != 0));
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Colours
        colourGrid = (GridViewEx) rootView.findViewById(R.id.coloursGrid);

        // Looks up the tapped tile's SearchFilterItem and toggles its title in the filter's colour
        // list; the grids below repeat this pattern, each with its own filter list.
        colourGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getColour(), v);
            }
        });

        // Product Type
        productTypeGrid = (GridViewEx) rootView.findViewById(R.id.productTypesGrid);

        productTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getProductType(), v);
            }
        });

        // Trap Type
        trapTypeGrid = (GridViewEx) rootView.findViewById(R.id.trapTypesFilter);

        trapTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getTrapType(), v);
            }
        });

        // Inlet Type
        inletTypeGrid = (GridViewEx) rootView.findViewById(R.id.inletTypesFilter);

        inletTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getInletType(), v);
            }
        });

        // Shape
        shapeGrid = (GridViewEx) rootView.findViewById(R.id.shapeFilter);

        shapeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getShape(), v);
            }
        });

        // Tapholes
        tapholeGrid = (GridViewEx) rootView.findViewById(R.id.tapholesGrid);

        tapholeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getTapholes(), v);
            }
        });

        // Waste Position
        wastePositionGrid = (GridViewEx) rootView.findViewById(R.id.wastePositionFilter);

        wastePositionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getWastePosition(), v);
            }
        });

        // Location in House
        locationGrid = (GridViewEx) rootView.findViewById(R.id.locationFilter);

        locationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getLocationInHouse(), v);
            }
        });

        // Spray Function
        sprayFunctionGrid = (GridViewEx) rootView.findViewById(R.id.sprayFunctionFilter);

        sprayFunctionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                SearchFilterItem item = (SearchFilterItem) ((Adapter) parent.getAdapter()).getItem(position);
                setSearchFilterItem(item.getTitle(), filter.getSprayFunction(), v);
            }
        });

        // Price Min
        final TextView priceMinValue = (TextView) rootView.findViewById(R.id.price_min_value);

        priceMinAll = (CheckBox) rootView.findViewById(R.id.price_min_all);
        // Checking "All" only moves the slider to its start, and unchecking leaves the slider
        // where it is; at search time the box state, not the slider position, decides whether a
        // bound is sent.
        priceMinAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceMin.setProgress(0);
                }
            }
        });

        priceMin = (SeekBar) rootView.findViewById(R.id.price_min);

        priceMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between the start and end of a user drag, so progress changes made by
            // code, such as setProgress(0) from the checkbox or the category reset, leave the
            // checkbox as it is.
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    priceMinAll.setChecked(false);
                }
                // Label shows the price at this step. For a range from 0 to 1000 in steps of 100,
                // progress 0 shows 0 and progress 9, the maximum set when a category is chosen,
                // shows 900.
                priceMinValue.setText(Integer.toString((progress * priceRange.getIncrement()) + priceRange.getPriceMin()));
            }
        });

        // Price Max
        final TextView priceMaxValue = (TextView) rootView.findViewById(R.id.price_max_value);

        priceMaxAll = (CheckBox) rootView.findViewById(R.id.price_max_all);
        priceMaxAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceMax.setProgress(0);
                }
            }
        });

        priceMax = (SeekBar) rootView.findViewById(R.id.price_max);

        priceMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    priceMaxAll.setChecked(false);
                }
                // Offset one increment above the minimum slider: with the same 0 to 1000 range in
                // steps of 100, progress 0 shows 100 and progress 9 shows 1000, so the two sliders
                // together cover the whole range.
                priceMaxValue.setText(Integer.toString((progress * priceRange.getIncrement()) + (priceRange.getPriceMin() + priceRange.getIncrement())));
            }
        });

        // P Trap Min
        final TextView pTrapValueMin = (TextView) rootView.findViewById(R.id.p_trap_set_out_min_value);

        pTrapMinAll = (CheckBox) rootView.findViewById(R.id.p_trap_set_out_min_all);
        pTrapMinAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pTrapMin.setProgress(0);
                }
            }
        });

        pTrapMin = (SeekBar) rootView.findViewById(R.id.p_trap_set_out_min);

        pTrapMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    pTrapMinAll.setChecked(false);
                }
                // Set-out labels step by 10 from a base held in an integer resource; with a base
                // of b, progress 3 shows b + 30. Each of the four trap sliders reads its own base.
                pTrapValueMin.setText(Integer.toString((progress * 10) + getResources().getInteger(R.integer.p_trap_set_out_min_value_base)));
            }
        });

        // P Trap Max
        final TextView pSeekerTrapValueMax = (TextView) rootView.findViewById(R.id.p_trap_set_out_max_value);

        pTrapMaxAll = (CheckBox) rootView.findViewById(R.id.p_trap_set_out_max_all);
        pTrapMaxAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pTrapMax.setProgress(0);
                }
            }
        });

        pTrapMax = (SeekBar) rootView.findViewById(R.id.p_trap_set_out_max);

        pTrapMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    pTrapMaxAll.setChecked(false);
                }
                // Uses the max base resource, so the max label can start at a different value from
                // the min label even at the same progress.
                pSeekerTrapValueMax.setText(Integer.toString((progress * 10) + getResources().getInteger(R.integer.p_trap_set_out_max_value_base)));
            }
        });

        // S Trap Min
        final TextView sSeekerTrapValueMin = (TextView) rootView.findViewById(R.id.s_trap_set_out_min_value);

        sTrapMinAll = (CheckBox) rootView.findViewById(R.id.s_trap_set_out_min_all);
        sTrapMinAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sTrapMin.setProgress(0);
                }
            }
        });

        sTrapMin = (SeekBar) rootView.findViewById(R.id.s_trap_set_out_min);

        sTrapMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    sTrapMinAll.setChecked(false);
                }
                sSeekerTrapValueMin.setText(Integer.toString((progress * 10) + getResources().getInteger(R.integer.s_trap_set_out_min_value_base)));
            }
        });


        final TextView sSeekerTrapValueMax = (TextView) rootView.findViewById(R.id.s_trap_set_out_max_value);

        sTrapMaxAll = (CheckBox) rootView.findViewById(R.id.s_trap_set_out_max_all);
        sTrapMaxAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sTrapMax.setProgress(0);
                }
            }
        });

        sTrapMax = (SeekBar) rootView.findViewById(R.id.s_trap_set_out_max);

        sTrapMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    sTrapMaxAll.setChecked(false);
                }
                // Same step of 10 as the other set-out sliders, added to the S trap maximum base.
                sSeekerTrapValueMax.setText(Integer.toString((progress * 10) + getResources().getInteger(R.integer.s_trap_set_out_max_value_base)));

            }
        });

        final TextView bathSizeText = (TextView) rootView.findViewById(R.id.bath_size_value);

        bathSizeAll = (CheckBox) rootView.findViewById(R.id.bath_size_all);
        bathSizeAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bathSize.setProgress(0);
                }
            }
        });

        bathSize = (SeekBar) rootView.findViewById(R.id.bath_size);

        bathSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                inTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (inTouch) {
                    bathSizeAll.setChecked(false);
                }
                // Bath size also steps by 10 from its own resource base; progress 0 shows the base
                // itself.
                bathSizeText.setText(Integer.toString((progress * 10) + getResources().getInteger(R.integer.bath_size_value_base)));
            }
        });

        // Setup the categories.
        categorySelector = (Spinner) rootView.findViewById(R.id.category_selector);

        // Spinner entries come from the search_categories array, and their order must match the
        // CATEGORY constants at the bottom of the class, since the switch below works on
        // positions.
        ArrayAdapter<CharSequence> adapterCategories = ArrayAdapter.createFromResource(
                getActivity(), R.array.search_categories, R.layout.spinner_item);

        adapterCategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySelector.setAdapter(adapterCategories);

        categorySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 counts as no category, so the button stays disabled unless the
                // keyword box has text.
                doSearch.setEnabled((position != 0) || (keyword.getText().length() != 0));

                // The selected entry's text is both stored as the filter's category and used as
                // the key for every DataFactory lookup below.
                String value = (String) ((Adapter) parent.getAdapter()).getItem(position);

                filter.setCategory(value);

                priceRange = DataFactory.getPriceRange(value);
                if (priceRange != null) {
                    // Step count minus one, because the max slider starts one increment above the
                    // min: 0 to 1000 in steps of 100 gives 10 steps and a maximum progress of 9.
                    // Integer division drops the remainder of a range that is not a whole number
                    // of increments.
                    int maxValue = (((priceRange.getPriceMax() - priceRange.getPriceMin()) / priceRange.getIncrement()) - 1);
                    priceMin.setMax(maxValue);
                    priceMax.setMax(maxValue);
                    // A new category starts with both price bounds unbounded; these are code
                    // changes, so inTouch is false and the listeners leave the checkboxes checked.
                    priceMin.setProgress(0);
                    priceMax.setProgress(0);
                    priceMinAll.setChecked(true);
                    priceMaxAll.setChecked(true);
                }

                // Colours
                List<SearchFilterItem> colours = DataFactory.getSearchFilterItems(value, "Colour");

                SearchFilterItemsAdapter colourAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, colours);
                colourGrid.setAdapter(colourAdapter);

                // Product Type
                List<SearchFilterItem> productTypes = DataFactory.getSearchFilterItems(value, "ProductType");

                SearchFilterItemsAdapter productTypeAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, productTypes);
                productTypeGrid.setAdapter(productTypeAdapter);

                // Trap types
                List<SearchFilterItem> trapTypes = DataFactory.getSearchFilterItems(value, "TrapType");

                SearchFilterItemsAdapter trapTypesAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, trapTypes);
                trapTypeGrid.setAdapter(trapTypesAdapter);

                // Inlet types
                List<SearchFilterItem> inletTypes = DataFactory.getSearchFilterItems(value, "InletType");

                SearchFilterItemsAdapter inletTypeAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, inletTypes);
                inletTypeGrid.setAdapter(inletTypeAdapter);

                // Shapes
                List<SearchFilterItem> shapes = DataFactory.getSearchFilterItems(value, "Shape");

                SearchFilterItemsAdapter shapesAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, shapes);
                shapeGrid.setAdapter(shapesAdapter);

                // Tapholes
                List<SearchFilterItem> tapholes = DataFactory.getSearchFilterItems(value, "Tapholes");

                SearchFilterItemsAdapter tapholeAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, tapholes);
                tapholeGrid.setAdapter(tapholeAdapter);

                List<SearchFilterItem> wastePositions = DataFactory.getSearchFilterItems(value, "WastePosition");

                SearchFilterItemsAdapter wastePositionAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, wastePositions);
                wastePositionGrid.setAdapter(wastePositionAdapter);

                /** Location in House */
                List<SearchFilterItem> locations = DataFactory.getSearchFilterItems(value, "Location");

                SearchFilterItemsAdapter locationAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, locations);
                locationGrid.setAdapter(locationAdapter);

                /** Spray Functions */
                List<SearchFilterItem> sprayFunctions = DataFactory.getSearchFilterItems(value, "SprayFunctions");

                SearchFilterItemsAdapter sprayFunctionAdapter = new SearchFilterItemsAdapter(getActivity(),
                        R.layout.product_type_tile, sprayFunctions);
                sprayFunctionGrid.setAdapter(sprayFunctionAdapter);

                // Rows are found through the spinner's root view rather than rootView; all are
                // hidden first, and the switch then shows only the rows the selected category
                // uses.
                LinearLayout row_price_min = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_price_min);
                LinearLayout row_price_max = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_price_max);
                LinearLayout row_colour = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_colours);
                LinearLayout row_setout = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_set_outs);
                LinearLayout row_product_type = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_product_type);
                LinearLayout row_trap_type = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_trap_type);
                LinearLayout row_inlet_type = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_inlet_type);
                LinearLayout row_shape = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_shape);
                LinearLayout row_taphole = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_taphole);
                LinearLayout row_waste_position = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_waste_position);
                LinearLayout row_location = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_location);
                LinearLayout row_spray_function = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_spray_function);
                LinearLayout row_bath_size = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_bath_size);

                row_price_min.setVisibility(View.GONE);
                row_price_max.setVisibility(View.GONE);
                row_colour.setVisibility(View.GONE);
                row_product_type.setVisibility(View.GONE);
                row_trap_type.setVisibility(View.GONE);
                row_setout.setVisibility(View.GONE);
                row_inlet_type.setVisibility(View.GONE);
                row_shape.setVisibility(View.GONE);
                row_taphole.setVisibility(View.GONE);
                row_waste_position.setVisibility(View.GONE);
                row_location.setVisibility(View.GONE);
                row_spray_function.setVisibility(View.GONE);
                row_bath_size.setVisibility(View.GONE);

                // Cases are spinner positions; position 0 matches no case and leaves every row
                // hidden. The set-out row, which holds all four trap sliders, is shown only for
                // toilet suites, and the bath size row only for baths.
                switch (position) {
                    case CATEGORY_TOILET_SUITES:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        row_trap_type.setVisibility(View.VISIBLE);
                        row_setout.setVisibility(View.VISIBLE);
                        row_inlet_type.setVisibility(View.VISIBLE);
                        break;
                    // These four categories fall through to the same case and show only the price
                    // rows.
                    case CATEGORY_TOILET_CISTERNS:
                    case CATEGORY_TOILET_PANS:
                    case CATEGORY_TOILET_SEATS:
                    case CATEGORY_OUTLETS:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_BATHS:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_colour.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        row_shape.setVisibility(View.VISIBLE);
                        row_waste_position.setVisibility(View.VISIBLE);
                        row_bath_size.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_BASINS:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        row_shape.setVisibility(View.VISIBLE);
                        row_taphole.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_MIXER_TAPS:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_colour.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        row_location.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_TAPS:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        row_location.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_SHOWER:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_colour.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        row_spray_function.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_ACCESSORIES:
                        row_price_min.setVisibility(View.VISIBLE);
                        row_price_max.setVisibility(View.VISIBLE);
                        row_product_type.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        /** Do the search. */
        doSearch = (Button) rootView.findViewById(R.id.doSearachButton);

        doSearch.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard using the keyword field's window token before the form
                // is replaced.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);

                String keywordText = keyword.getText().toString();

                // Hidden keyword that resets the stored bobble head state.
                if (keywordText.equalsIgnoreCase("FOC2016RESET")) {

                    // Writes 0 to the stored state in a private preferences file; apply saves
                    // without blocking the UI thread. After the dialog is shown the method does
                    // not return, so a search still runs with this keyword.
                    SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor settingEditor = settings.edit();

                    settingEditor.putInt("BOBBLE_HEAD_SETTINGS_STATE", 0);
                    settingEditor.apply();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Reset")
                            .setMessage("Face of Caroma entry reset.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }

                // The keyword is stored exactly as typed, without trimming.
                filter.setKeyword(keywordText);
                // A category without a price range (priceRange null) has no price bounds.
                if (!priceMinAll.isChecked() && priceRange != null) {
                    // Same formula as the minimum label, so the value sent is the one the user
                    // saw.
                    filter.setPriceMin((priceMin.getProgress() * priceRange.getIncrement()) + priceRange.getPriceMin());
                } else {
                    filter.setPriceMin(0);
                }
                if (!priceMaxAll.isChecked() && priceRange != null) {
                    // Adds one extra increment just as the maximum label does; with 0 to 1000 in
                    // steps of 100, progress 4 sends 500.
                    filter.setPriceMax((priceMax.getProgress() * priceRange.getIncrement()) + (priceRange.getIncrement() + priceRange.getPriceMin()));
                } else {
                    filter.setPriceMax(0);
                }

                // Each set-out bound is recomputed from progress and its resource base exactly as
                // its label shows, or set to 0 when its box is checked; this runs whether or not
                // the row is visible for the current category.
                if (!sTrapMinAll.isChecked()) {
                    filter.setSTrapMin((sTrapMin.getProgress() * 10) + getResources().getInteger(R.integer.s_trap_set_out_min_value_base));
                } else {
                    filter.setSTrapMin(0);
                }

                if (!sTrapMaxAll.isChecked()) {
                    filter.setSTrapMax((sTrapMax.getProgress() * 10) + getResources().getInteger(R.integer.s_trap_set_out_max_value_base));
                } else {
                    filter.setSTrapMax(0);
                }

                if (!pTrapMinAll.isChecked()) {
                    filter.setPTrapMin((pTrapMin.getProgress() * 10) + getResources().getInteger(R.integer.p_trap_set_out_min_value_base));
                } else {
                    filter.setPTrapMin(0);
                }

                if (!pTrapMaxAll.isChecked()) {
                    filter.setPTrapMax((pTrapMax.getProgress() * 10) + getResources().getInteger(R.integer.p_trap_set_out_max_value_base));
                } else {
                    filter.setPTrapMax(0);
                }

                // Bath size is sent as one value rather than a min and max pair.
                if (!bathSizeAll.isChecked()) {
                    filter.setBathSize((bathSize.getProgress() * 10) + getResources().getInteger(R.integer.bath_size_value_base));
                } else {
                    filter.setBathSize(0);
                }

                // Replaces whatever is in the left or single pane and adds the change to the back
                // stack, so Back returns to this form.
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ProductListFragment fragment = new ProductListFragment();
                Bundle b = new Bundle();

                // The list fragment gets TYPE 1 together with the filter under the key FILTER.
                b.putInt("TYPE", 1);
                b.putSerializable("FILTER", filter);
                fragment.setArguments(b);  // pass arguments to the fragment

                ft.replace(R.id.fragment_left_or_single, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return rootView;
    }

    /**
     * Toggles value in the list passed in: if present, the tile is being deselected, so the value
     * is removed and the caption returns to the light theme's primary text colour; if absent, it
     * is added and the caption takes the app's highlight colour. A second tap on the same tile
     * undoes the first.
     */
    private void setSearchFilterItem(String value, List<String> array, View v) {
        TextView title = (TextView) v.findViewById(R.id.tile_caption);
        if (array.contains(value)) {
            title.setTextColor(getResources().getColor(android.R.color.primary_text_light));
            array.remove(value);
        } else {
            title.setTextColor(getResources().getColor(R.color.caroma));
            array.add(value);
        }
    }

    /**
     * Spinner positions in the search_categories array, used as switch cases in the category
     * listener; position 0 has no constant and shows no filter rows.
     */
    private static final int CATEGORY_TOILET_SUITES = 1;
    private static final int CATEGORY_TOILET_CISTERNS = 2;
    private static final int CATEGORY_TOILET_PANS = 3;
    private static final int CATEGORY_TOILET_SEATS = 4;
    private static final int CATEGORY_BATHS = 5;
    private static final int CATEGORY_BASINS = 6;
    private static final int CATEGORY_MIXER_TAPS = 7;
    private static final int CATEGORY_TAPS = 8;
    private static final int CATEGORY_SHOWER = 9;
    private static final int CATEGORY_ACCESSORIES = 10;
    private static final int CATEGORY_OUTLETS = 11;

    /**
     * Stores the filter under the same FILTER key used for the list fragment's arguments, then
     * lets the superclass save its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("FILTER", filter);
        super.onSaveInstanceState(outState);
    }

}
