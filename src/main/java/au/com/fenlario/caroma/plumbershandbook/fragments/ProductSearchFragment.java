/*
 * Builds a product search form with a category spinner, a keyword box, tile grids of filter
 * values, and sliders paired with All boxes for price, trap set-outs and bath size. Picking a
 * category stores its name in the shared SearchFilter, loads price bounds and grid items from
 * DataFactory, and shows only the rows that category uses. Tile taps add or remove titles in the
 * filter's lists at once, while slider values are read and written into the filter only when
 * Search is pressed. Search then passes the filter in a Bundle to a new ProductListFragment and
 * puts that fragment on the back stack. The priceRange field is set by the category listener and
 * read by the price labels and the Search handler, so a category must be selected before price
 * values mean anything.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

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
 * Keeps every widget and the filter in fields so that the anonymous listeners created in
 * onCreateView can read and change each other's widgets after that method has returned.
 */
public class ProductSearchFragment extends Fragment {

    // Data category identifiers
    private static final int CATEGORY_TOILET_SUITES = 1;
    /**
     * These values are spinner positions compared with the selected position in onItemSelected,
     * not data keys, so they must follow the order of R.array.search_categories; position 0 has no
     * constant and no case.
     */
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
    private static final int CATEGORY_TMV = 12;

    /**
     * One filter object for the fragment's whole life: tile taps change its lists, Search writes
     * the keyword and ranges into it, and the same object goes into the results Bundle and the
     * saved state.
     */
    private final SearchFilter filter = new SearchFilter();

    // UI components
    private Button doSearch = null;
    /**
     * Read by the spinner listener as well as the Search handler, because either a keyword or a
     * category is enough to enable Search.
     */
    private EditText keyword = null;
    private GridViewEx colourGrid = null;
    private GridViewEx productTypeGrid = null;
    private GridViewEx trapTypeGrid = null;
    private GridViewEx inletTypeGrid = null;
    private GridViewEx shapeGrid = null;
    private GridViewEx tapholeGrid = null;
    private GridViewEx wastePositionGrid = null;
    private GridViewEx locationGrid = null;
    private GridViewEx sprayFunctionGrid = null;
    private GridViewEx boxedGrid = null;
    private GridViewEx bypassGrid = null;
    private GridViewEx doorTypeGrid = null;
    /**
     * Each slider is paired with an All box: ticking the box snaps the slider to 0, dragging the
     * slider unticks the box, and a ticked box makes Search send 0 for that bound.
     */
    private SeekBar priceMin = null;
    private CheckBox priceMinAll = null;
    private SeekBar priceMax = null;
    private CheckBox priceMaxAll = null;
    private SeekBar pTrapMin = null;
    private CheckBox pTrapMinAll = null;
    private SeekBar pTrapMax = null;
    private CheckBox pTrapMaxAll = null;
    private SeekBar sTrapMin = null;
    private CheckBox sTrapMinAll = null;
    private SeekBar sTrapMax = null;
    private CheckBox sTrapMaxAll = null;
    private SeekBar bathSize = null;
    private CheckBox bathSizeAll = null;

    /**
     * Null until a category is picked, and again whenever DataFactory has no range for the chosen
     * category; the price labels and the Search handler take its min, max and increment.
     */
    private PriceRange priceRange = null;

    /**
     * Its selected position decides which rows are visible and, together with the keyword text,
     * whether Search is enabled.
     */
    private Spinner categorySelector = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        //set screen name for GA
        Tracker t = PlumbersHandbook.getTracker();
        // onCreateView runs again when Back returns from the results list, so each return is sent
        // as another screen view.
        t.setScreenName("Search Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Override action bar
        final ActionBar ab = getActivity().getActionBar();
        // Shows the bar with only the search title; the custom view, home icon and up arrow are
        // all switched off.
        ab.show();
        ab.setTitle(R.string.title_search);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);

        // Inflated with attachToRoot false because the FragmentManager adds the returned view to
        // the container itself.
        final View rootView = inflater.inflate(R.layout.product_search, container, false);

        // Keyword
        keyword  = (EditText) rootView.findViewById(R.id.keyword);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search is allowed with either non-empty text or any category other than the
                // first entry; doSearch is assigned later in onCreateView, but this only runs on
                // text changes after the view is live.
                doSearch.setEnabled(s.length() != 0 || categorySelector.getSelectedItemPosition() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Colour
        colourGrid = (GridViewEx) rootView.findViewById(R.id.coloursGrid);
        colourGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are SearchFilterItem objects from DataFactory; only their title is
                // stored in the filter, so titles act as the filter values.
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                // The tapped tile view is passed so its caption colour can show the new selected
                // or unselected state.
                setSearchFilterItem(obj.getTitle(), filter.getColour(), view);
            }
        });

        // Product Type
        productTypeGrid = (GridViewEx) rootView.findViewById(R.id.productTypesGrid);
        productTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getProductType(), view);
            }
        });

        // Trap Type
        trapTypeGrid = (GridViewEx) rootView.findViewById(R.id.trapTypesFilter);
        trapTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getTrapType(), view);
            }
        });

        // Inlet Type
        inletTypeGrid = (GridViewEx) rootView.findViewById(R.id.inletTypesFilter);
        inletTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getInletType(), view);
            }
        });

        // Shape
        shapeGrid  = (GridViewEx) rootView.findViewById(R.id.shapeFilter);
        shapeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getShape(), view);
            }
        });

        // Tapholes
        tapholeGrid  = (GridViewEx) rootView.findViewById(R.id.tapholesGrid);
        tapholeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getTapholes(), view);
            }
        });

        // Waste Position
        wastePositionGrid  = (GridViewEx) rootView.findViewById(R.id.wastePositionFilter);
        wastePositionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getWastePosition(), view);
            }
        });

        // Location
        locationGrid  = (GridViewEx) rootView.findViewById(R.id.locationFilter);
        locationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                // Location tiles feed the getLocationInHouse list, while their grid items come
                // from the DataFactory group named Location.
                setSearchFilterItem(obj.getTitle(), filter.getLocationInHouse(), view);
            }
        });

        // Spray Function
        sprayFunctionGrid  = (GridViewEx) rootView.findViewById(R.id.sprayFunctionFilter);
        sprayFunctionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                // Spray function tiles come from the DataFactory group named SprayFunctions,
                // plural, unlike the singular group names used for the other grids.
                setSearchFilterItem(obj.getTitle(), filter.getSprayFunction(), view);
            }
        });

        // Boxed
        boxedGrid  = (GridViewEx) rootView.findViewById(R.id.boxFilter);
        boxedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getBoxed(), view);
            }
        });

        // Bypass
        bypassGrid = (GridViewEx) rootView.findViewById(R.id.bypassFilter);
        bypassGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getBypass(), view);
            }
        });

        // Door Type
        doorTypeGrid = (GridViewEx) rootView.findViewById(R.id.doorTypeFilter);
        doorTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchFilterItem obj = (SearchFilterItem)parent.getAdapter().getItem(position);
                setSearchFilterItem(obj.getTitle(), filter.getDoorType(), view);
            }
        });

        // Price (min)
        final TextView priceMinValue = (TextView) rootView.findViewById(R.id.price_min_value);
        priceMinAll = (CheckBox) rootView.findViewById(R.id.price_min_all);
        // setProgress(0) fires onProgressChanged only when the value actually changes, and inTouch
        // is false at that point, so the box stays ticked.
        priceMinAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking has an effect; unticking leaves the slider at 0, and the user must
                // drag it to choose a real bound.
                if (isChecked)
                    priceMin.setProgress(0);
            }
        });
        priceMin = (SeekBar) rootView.findViewById(R.id.price_min);
        priceMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between the start and stop of a user drag, so setProgress calls from the
            // All box or from a category change never untick the box.
            boolean inTouch;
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
                if (inTouch)
                    priceMinAll.setChecked(false);
                // The label shows increment * progress + priceMin; with a min of 0 and an
                // increment of 100, progress 3 shows 300.
                priceMinValue.setText(Integer.toString(priceRange.getIncrement() * progress + priceRange.getPriceMin()));
            }
        });

        // Price (max)
        final TextView priceMaxValue = (TextView) rootView.findViewById(R.id.price_max_value);
        priceMaxAll = (CheckBox) rootView.findViewById(R.id.price_max_all);
        priceMaxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking snaps the max slider to 0, whose label reads priceMin + increment rather
                // than the top of the range.
                if (isChecked)
                    priceMax.setProgress(0);
            }
        });
        priceMax = (SeekBar) rootView.findViewById(R.id.price_max);
        priceMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch;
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
                if (inTouch)
                    priceMaxAll.setChecked(false);
                // The max slider is shifted up one increment: with min 0, max 1000 and increment
                // 100, progress 0 shows 100 and the top step 9 shows 1000, while the min slider
                // spans 0 to 900.
                priceMaxValue.setText(Integer.toString(priceRange.getIncrement() * progress + (priceRange.getPriceMin() + priceRange.getIncrement())));
            }
        });

        // P trap set out (min)
        final TextView pTrapValueMin = (TextView) rootView.findViewById(R.id.p_trap_set_out_min_value);
        pTrapMinAll = (CheckBox) rootView.findViewById(R.id.p_trap_set_out_min_all);
        pTrapMinAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    pTrapMin.setProgress(0);
            }
        });
        pTrapMin = (SeekBar) rootView.findViewById(R.id.p_trap_set_out_min);
        pTrapMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch;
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
                if (inTouch)
                    pTrapMinAll.setChecked(false);
                // Set-outs step in tens from an integer resource base, so progress 4 shows base +
                // 40; the Search handler repeats this formula.
                pTrapValueMin.setText(Integer.toString(progress * 10 + getResources().getInteger(R.integer.p_trap_set_out_min_value_base)));
            }
        });

        // P trap set out (max)
        final TextView pSeekerTrapValueMax = (TextView) rootView.findViewById(R.id.p_trap_set_out_max_value);
        pTrapMaxAll = (CheckBox) rootView.findViewById(R.id.p_trap_set_out_max_all);
        pTrapMaxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    pTrapMax.setProgress(0);
            }
        });
        pTrapMax = (SeekBar) rootView.findViewById(R.id.p_trap_set_out_max);
        pTrapMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch;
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
                if (inTouch)
                    pTrapMaxAll.setChecked(false);
                // Uses the same ten-step scale with its own base resource, so the min and max
                // sliders can start from different values.
                pSeekerTrapValueMax.setText(Integer.toString(progress * 10 + getResources().getInteger(R.integer.p_trap_set_out_max_value_base)));
            }
        });

        // S trap set out (min)
        final TextView sSeekerTrapValueMin = (TextView) rootView.findViewById(R.id.s_trap_set_out_min_value);
        sTrapMinAll = (CheckBox) rootView.findViewById(R.id.s_trap_set_out_min_all);
        sTrapMinAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sTrapMin.setProgress(0);
            }
        });
        sTrapMin = (SeekBar) rootView.findViewById(R.id.s_trap_set_out_min);
        sTrapMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch;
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
                if (inTouch)
                    sTrapMinAll.setChecked(false);
                sSeekerTrapValueMin.setText(Integer.toString(progress * 10 + getResources().getInteger(R.integer.s_trap_set_out_min_value_base)));
            }
        });

        // S trap set out (max)
        final TextView sSeekerTrapValueMax = (TextView) rootView.findViewById(R.id.s_trap_set_out_max_value);
        sTrapMaxAll = (CheckBox) rootView.findViewById(R.id.s_trap_set_out_max_all);
        sTrapMaxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sTrapMax.setProgress(0);
            }
        });
        sTrapMax = (SeekBar) rootView.findViewById(R.id.s_trap_set_out_max);
        sTrapMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch;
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
                if (inTouch)
                    sTrapMaxAll.setChecked(false);
                sSeekerTrapValueMax.setText(Integer.toString(progress * 10 + getResources().getInteger(R.integer.s_trap_set_out_max_value_base)));
            }
        });

        // Bath size
        final TextView bathSizeText = (TextView) rootView.findViewById(R.id.bath_size_value);
        bathSizeAll = (CheckBox) rootView.findViewById(R.id.bath_size_all);
        bathSizeAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    bathSize.setProgress(0);
            }
        });
        bathSize = (SeekBar) rootView.findViewById(R.id.bath_size);
        bathSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean inTouch;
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
                if (inTouch)
                    bathSizeAll.setChecked(false);
                // Bath size uses the same ten-step scale; this label and the Search handler must
                // keep the same formula, or the size sent would differ from the size shown.
                bathSizeText.setText(Integer.toString(progress * 10 + getResources().getInteger(R.integer.bath_size_value_base)));
            }
        });

        // Category selector
        categorySelector = (Spinner) rootView.findViewById(R.id.category_selector);
        // Spinner entries come from a string array resource, and their order fixes the positions
        // that the CATEGORY constants and the switch below match.
        ArrayAdapter<CharSequence> adapterCategories = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.search_categories,
                R.layout.spinner_item);
        adapterCategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySelector.setAdapter(adapterCategories);
        categorySelector.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Search button is enabled when a category is selected or a keyword is entered
                doSearch.setEnabled(position != 0 || keyword.getText().length() != 0);

                // Selected category name
                final String value = (String)parent.getAdapter().getItem(position);
                // The display string is the category key both for the filter and for every
                // DataFactory lookup below, so the resource text and DataFactory's keys must
                // agree.
                filter.setCategory(value);

                // Price range
                priceRange = DataFactory.getPriceRange(value);
                // With no range, the price sliders keep their old max and progress, and Search
                // sends 0 for both bounds because of the null check there.
                if (priceRange != null) {
                    // Step count minus one, so both sliders have the same length: min 200, max
                    // 1200 and increment 250 give 1000/250 - 1 = 3, so the min slider spans
                    // 200..950 and the max slider 450..1200. Integer division drops any remainder,
                    // and an increment of 0 would throw ArithmeticException.
                    final int maxValue = (priceRange.getPriceMax() - priceRange.getPriceMin()) / priceRange.getIncrement() - 1;
                    priceMin.setMax(maxValue);
                    priceMax.setMax(maxValue);
                    // Progress is set to 0 before ticking All, so setChecked(true) then causes no
                    // further change; price bounds never carry over from one category to the next.
                    priceMin.setProgress(0);
                    priceMax.setProgress(0);
                    priceMinAll.setChecked(true);
                    priceMaxAll.setChecked(true);
                }

                // Colour
                List<SearchFilterItem>colours = DataFactory.getSearchFilterItems(value, "Colour");
                // Every grid gets a new adapter on each selection; the group names are passed as
                // literal strings, so they have to match what DataFactory expects.
                SearchFilterItemsAdapter colourAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, colours);
                colourGrid.setAdapter(colourAdapter);

                // Product Type
                List<SearchFilterItem>productTypes = DataFactory.getSearchFilterItems(value, "ProductType");
                SearchFilterItemsAdapter productTypeAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, productTypes);
                productTypeGrid.setAdapter(productTypeAdapter);

                // Trap Type
                List<SearchFilterItem>trapTypes = DataFactory.getSearchFilterItems(value, "TrapType");
                SearchFilterItemsAdapter trapTypesAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, trapTypes);
                trapTypeGrid.setAdapter(trapTypesAdapter);

                // Inlet Type
                List<SearchFilterItem>inletTypes = DataFactory.getSearchFilterItems(value, "InletType");
                SearchFilterItemsAdapter inletTypeAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, inletTypes);
                inletTypeGrid.setAdapter(inletTypeAdapter);

                // Shape
                List<SearchFilterItem>shapes = DataFactory.getSearchFilterItems(value, "Shape");
                SearchFilterItemsAdapter shapesAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, shapes);
                shapeGrid.setAdapter(shapesAdapter);

                // Tapholes
                List<SearchFilterItem>tapholes = DataFactory.getSearchFilterItems(value, "Tapholes");
                SearchFilterItemsAdapter tapholeAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, tapholes);
                tapholeGrid.setAdapter(tapholeAdapter);

                // Waste Postion
                List<SearchFilterItem>wastePositions = DataFactory.getSearchFilterItems(value, "WastePosition");
                SearchFilterItemsAdapter wastePositionAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, wastePositions);
                wastePositionGrid.setAdapter(wastePositionAdapter);

                // Location
                List<SearchFilterItem>locations = DataFactory.getSearchFilterItems(value, "Location");
                SearchFilterItemsAdapter locationAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, locations);
                locationGrid.setAdapter(locationAdapter);

                // Spray Function
                List<SearchFilterItem>sprayFunctions = DataFactory.getSearchFilterItems(value, "SprayFunctions");
                SearchFilterItemsAdapter sprayFunctionAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, sprayFunctions);
                sprayFunctionGrid.setAdapter(sprayFunctionAdapter);

                // Boxed
                List<SearchFilterItem>boxed = DataFactory.getSearchFilterItems(value, "Boxed");
                SearchFilterItemsAdapter boxedAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, boxed);
                boxedGrid.setAdapter(boxedAdapter);

                // Bypass
                List<SearchFilterItem>bypass = DataFactory.getSearchFilterItems(value, "Bypass");
                SearchFilterItemsAdapter bypassAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, bypass);
                bypassGrid.setAdapter(bypassAdapter);

                // Door Type
                List<SearchFilterItem>doorTypes = DataFactory.getSearchFilterItems(value, "DoorType");
                SearchFilterItemsAdapter doorTypesAdapter = new SearchFilterItemsAdapter(getActivity(), R.layout.product_type_tile, doorTypes);
                doorTypeGrid.setAdapter(doorTypesAdapter);

                // Make parameter sets visible
                final LinearLayout rowPriceMin = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_price_min);
                final LinearLayout rowPriceMax = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_price_max);
                final LinearLayout rowColour = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_colours);
                final LinearLayout rowSetout = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_set_outs);
                final LinearLayout rowProductType = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_product_type);
                final LinearLayout rowTrapType = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_trap_type);
                final LinearLayout rowInletType = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_inlet_type);
                final LinearLayout rowShape = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_shape);
                final LinearLayout rowTaphole = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_taphole);
                final LinearLayout rowWastePosition = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_waste_position);
                final LinearLayout rowLocation = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_location);
                final LinearLayout rowSprayFunction = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_spray_function);
                final LinearLayout rowBoxed = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_boxed);
                final LinearLayout rowBypass = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_bypass);
                final LinearLayout rowDoorType = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_door_type);
                final LinearLayout rowBathSize = (LinearLayout) parent.getRootView().findViewById(R.id.product_search_bath_size);
                // Every row is hidden first, so the switch only has to list what each category
                // shows; position 0, or any position without a case, ends with every row hidden.
                rowPriceMin.setVisibility(View.GONE);
                rowPriceMax.setVisibility(View.GONE);
                rowColour.setVisibility(View.GONE);
                rowProductType.setVisibility(View.GONE);
                rowTrapType.setVisibility(View.GONE);
                rowSetout.setVisibility(View.GONE);
                rowInletType.setVisibility(View.GONE);
                rowShape.setVisibility(View.GONE);
                rowTaphole.setVisibility(View.GONE);
                rowWastePosition.setVisibility(View.GONE);
                rowLocation.setVisibility(View.GONE);
                rowSprayFunction.setVisibility(View.GONE);
                rowBoxed.setVisibility(View.GONE);
                rowBypass.setVisibility(View.GONE);
                rowDoorType.setVisibility(View.GONE);
                rowBathSize.setVisibility(View.GONE);
                // Cases compare the spinner position, not the category name; cisterns, pans, seats
                // and outlets share the layout that shows only price.
                switch (position) {
                    case CATEGORY_TOILET_SUITES:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        rowTrapType.setVisibility(View.VISIBLE);
                        // The set-out row appears only for toilet suites, and the bath size row
                        // only for baths.
                        rowSetout.setVisibility(View.VISIBLE);
                        rowInletType.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_TOILET_CISTERNS:
                    case CATEGORY_TOILET_PANS:
                    case CATEGORY_TOILET_SEATS:
                    case CATEGORY_OUTLETS:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_BATHS:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowColour.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        rowShape.setVisibility(View.VISIBLE);
                        rowWastePosition.setVisibility(View.VISIBLE);
                        rowBathSize.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_BASINS:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        rowShape.setVisibility(View.VISIBLE);
                        rowTaphole.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_MIXER_TAPS:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowColour.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        rowLocation.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_TAPS:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        rowLocation.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_SHOWER:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowColour.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        rowSprayFunction.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_ACCESSORIES:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowProductType.setVisibility(View.VISIBLE);
                        break;
                    case CATEGORY_TMV:
                        rowPriceMin.setVisibility(View.VISIBLE);
                        rowPriceMax.setVisibility(View.VISIBLE);
                        rowInletType.setVisibility(View.VISIBLE);
                        rowBoxed.setVisibility(View.VISIBLE);
                        rowBypass.setVisibility(View.VISIBLE);
                        rowDoorType.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // When the selection is cleared nothing changes, so the last category's rows, grids
            // and price range stay as they are.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Assigned after the listeners above that use it; those listeners only run once the view
        // is live, and by then this field is set.
        doSearch = (Button) rootView.findViewById(R.id.doSearachButton);
        doSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is dismissed first, because this screen is about to be replaced by
                // the results list.
                imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);

                // This local variable shadows the keyword field, which is why the EditText is
                // reached through ProductSearchFragment.this.
                String keyword = ProductSearchFragment.this.keyword.getText().toString();
                // A fixed keyword, matched ignoring case, sets a stored state value to 0 in a
                // private preferences file and shows a confirmation. The search below still runs
                // with that text as its keyword.
                if (keyword.equalsIgnoreCase("FOC2016RESET")) {
                    // apply() writes the value in the background without blocking the click.
                    SharedPreferences settings = PlumbersHandbook.getContext().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor settingEditor = settings.edit();
                    settingEditor.putInt("BOBBLE_HEAD_SETTINGS_STATE", 0);
                    settingEditor.apply();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Reset")
                            .setMessage("Face of Caroma entry reset.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                // An empty handler is enough, because the positive button
                                // dismisses the dialog by default.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.create().show();
                }

                // General
                filter.setKeyword(keyword);

                // Price range. A category without one (priceRange null) has no price bounds,
                // whatever the hidden sliders were left at.
                if (!priceMinAll.isChecked() && priceRange != null)
                    filter.setPriceMin(priceMin.getProgress() * priceRange.getIncrement() + priceRange.getPriceMin());
                else
                    filter.setPriceMin(0);
                // Mirrors the max label formula, so the bound sent equals the number the user saw
                // next to the slider.
                if (!priceMaxAll.isChecked() && priceRange != null)
                    filter.setPriceMax(priceMax.getProgress() * priceRange.getIncrement() + (priceRange.getIncrement() + priceRange.getPriceMin()));
                else
                    filter.setPriceMax(0);

                // Set out
                if (!sTrapMinAll.isChecked())
                    filter.setSTrapMin(sTrapMin.getProgress() * 10 + getResources().getInteger(R.integer.s_trap_set_out_min_value_base));
                else
                    filter.setSTrapMin(0);
                // Set-out and bath bounds are sent whenever their box is unticked, whichever rows
                // the current category shows; unlike price, they are not reset on category change.
                if (!sTrapMaxAll.isChecked())
                    filter.setSTrapMax(sTrapMax.getProgress() * 10 + getResources().getInteger(R.integer.s_trap_set_out_max_value_base));
                else
                    filter.setSTrapMax(0);
                // P-trap values use their own base resources; each formula here must stay in step
                // with its label listener above.
                if (!pTrapMinAll.isChecked())
                    filter.setPTrapMin(pTrapMin.getProgress() * 10 + getResources().getInteger(R.integer.p_trap_set_out_min_value_base));
                else
                    filter.setPTrapMin(0);
                if (!pTrapMaxAll.isChecked())
                    filter.setPTrapMax(pTrapMax.getProgress() * 10 + getResources().getInteger(R.integer.p_trap_set_out_max_value_base));
                else
                    filter.setPTrapMax(0);

                // Bath size
                if (!bathSizeAll.isChecked())
                    filter.setBathSize(bathSize.getProgress() * 10 + getResources().getInteger(R.integer.bath_size_value_base));
                else
                    filter.setBathSize(0);

                // Go to product list
                FragmentManager fm = getActivity().getFragmentManager();
                // Uses the activity's fragment manager, so the results replace this fragment in
                // the same container.
                FragmentTransaction ft = fm.beginTransaction();

                Fragment fragment = new ProductListFragment();
                Bundle b = new Bundle();
                // The results list gets TYPE set to 1 and the filter under FILTER; these keys must
                // match what ProductListFragment reads from its arguments.
                b.putInt("TYPE", 1);
                b.putSerializable("FILTER", (SearchFilter)filter);
                fragment.setArguments(b);
                // replace removes this fragment's view, and addToBackStack(null) lets Back return
                // here; onCreateView then runs again while this instance and its filter field
                // remain.
                ft.replace(R.id.fragment_left_or_single, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        return rootView;
    }

    /**
     * Toggles a filter item and its tile caption colour
     * @param value Filter item title
     * @param array Filter array
     * @param view Tile view
     */
    private void setSearchFilterItem(final String value, List<String> array, final View view) {
        // The tile layout must contain R.id.tile_caption, because the caption colour is the only
        // visible sign that a tile is selected.
        final TextView title = (TextView)view.findViewById(R.id.tile_caption);
        // contains and remove use equals on the title, so this method never adds the same title
        // twice, and a second tap on a tile removes it.
        if (array.contains(value)) {
            // Deselected tiles go back to the platform's primary light text colour; selected ones
            // use the app's own colour resource.
            title.setTextColor(getResources().getColor(android.R.color.primary_text_light));
            array.remove(value);
        } else {
            title.setTextColor(getResources().getColor(R.color.caroma));
            array.add(value);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save search filter
        outState.putSerializable("FILTER", (SearchFilter)filter);
        // The filter is put in the Bundle as a Serializable under the same FILTER key used for the
        // results list, so SearchFilter has to stay serializable; super is called after it is
        // added.
        super.onSaveInstanceState(outState);
    }
}
