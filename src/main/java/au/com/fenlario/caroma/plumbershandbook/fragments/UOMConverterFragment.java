/*
 * A unit converter screen: a keypad builds a number in the "from" text view, one spinner picks the
 * kind of quantity, and two spinners pick the "from" and "to" units. Every change calls
 * doCalculations. It picks a converter for the selected kind, converts the typed value between the
 * two selected unit positions and writes the formatted result into the "to" text view.
 * onCreateView finds the widgets, stores them in the fields and attaches the listeners. All the
 * listeners share those fields.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.uom.AreaUnitConverter;
import au.com.fenlario.caroma.plumbershandbook.uom.ConversionTypes;
import au.com.fenlario.caroma.plumbershandbook.uom.LengthUnitConverter;
import au.com.fenlario.caroma.plumbershandbook.uom.MassUnitConverter;
import au.com.fenlario.caroma.plumbershandbook.uom.TemperatureUnitConverter;
import au.com.fenlario.caroma.plumbershandbook.uom.UnitConverter;
import au.com.fenlario.caroma.plumbershandbook.uom.VolumeUnitConverter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;

public class UOMConverterFragment extends Fragment {

	/**
	 * Input display; the keypad listener keeps its text a decimal string of at most seven
	 * characters that Double.parseDouble accepts, such as "0", "12." or "3.5".
	 */
	private TextView convertFromTextView = null;
	private TextView convertToTextView = null;
	/**
	 * The selected positions of these two spinners are passed to the converter as unit indices,
	 * and both spinners are given the same adapter.
	 */
	private Spinner  convertFromUnits = null;
	private Spinner  convertToUnits = null;
	/**
	 * Its position indexes ConversionTypes.values(), so R.array.conversion_type must list the
	 * kinds in the enum's declaration order.
	 */
	private Spinner  conversionType = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// The action bar is set up each time the view is created: the title is shown, the home
    	// icon is hidden and the up arrow is enabled.
    	ActionBar ab = getActivity().getActionBar();
        ab.show();
        ab.setTitle(R.string.title_uom_converter);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        // A screen view hit is sent through the shared tracker every time this view is created.
        Tracker t = PlumbersHandbook.getTracker();
        t.setScreenName("UOM Converter Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.unit_converter, container, false);

        /*************************************************************************************
         * Initialise the Widgets                                                            *
         * ***********************************************************************************/
        convertFromTextView = (TextView) rootView.findViewById(R.id.textConvertFromValue);
        convertToTextView   = (TextView) rootView.findViewById(R.id.textConvertToValue);

        // The input starts at "0" so the first parse in doCalculations has a number to read, and
        // the keypad's leading-zero replacement applies to the first digit typed.
        convertFromTextView.setText("0");
        convertToTextView.setText("0");

    	// Each keypad button carries its input in its tag. The listener compares tags with the
    	// literals "del", "clear" and "swap" using ==, so these tags must be set from the same
    	// string literals.
    	Button num = null;

    	num = (Button) rootView.findViewById(R.id.button1);
    	num.setTag("1");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button2);
    	num.setTag("2");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button3);
    	num.setTag("3");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button4);
    	num.setTag("4");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button5);
    	num.setTag("5");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button6);
    	num.setTag("6");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button7);
    	num.setTag("7");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button8);
    	num.setTag("8");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button9);
    	num.setTag("9");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.button0);
    	num.setTag("0");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.buttonDot);
    	num.setTag(".");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.buttonDelete);
    	num.setTag("del");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.buttonClear);
    	num.setTag("clear");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

    	num = (Button) rootView.findViewById(R.id.buttonSwap);
    	num.setTag("swap");
    	num.setOnClickListener(new OnNumPadButtonClickedListner());

        /*************************************************************************************
         * Setup the Unit Conversion Type spinner                                            *
         * ***********************************************************************************/
        final ArrayAdapter<CharSequence> adapterConversionTypes = ArrayAdapter.createFromResource(
        								getActivity(),
        								R.array.conversion_type,
        								R.layout.unit_converter_list);
        // Closed spinners use the custom row layout, while the open list uses the platform
        // dropdown row.
        adapterConversionTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        conversionType = (Spinner) rootView.findViewById(R.id.convertionType);
        conversionType.setAdapter(adapterConversionTypes);
        // This callback dereferences convertFromUnits and convertToUnits, so it relies on those
        // fields being assigned further down before any selection is delivered.
        conversionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		        ArrayAdapter<CharSequence> adapterUnits = null;

		        // Each of the five kinds picks its own unit array, whose order must match the unit
		        // indices that kind's converter expects.
		        switch (ConversionTypes.values()[position]) {
					case LENGTH:
				        adapterUnits = ArrayAdapter.createFromResource(getActivity(),
				        								R.array.conversion_type_length,
				        								R.layout.unit_converter_list);
						break;

					case AREA:
				        adapterUnits = ArrayAdapter.createFromResource(getActivity(),
								R.array.conversion_type_area,
								R.layout.unit_converter_list);
						break;

					case VOLUME:
				        adapterUnits = ArrayAdapter.createFromResource(getActivity(),
								R.array.conversion_type_volume,
								R.layout.unit_converter_list);
						break;

					case MASS:
				        adapterUnits = ArrayAdapter.createFromResource(getActivity(),
								R.array.conversion_type_mass,
								R.layout.unit_converter_list);
						break;

					case TEMPERATURE:
						adapterUnits = ArrayAdapter.createFromResource(getActivity(),
								R.array.conversion_type_temperature,
								R.layout.unit_converter_list);
						break;

				}

                adapterUnits.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Load new adapters into the spinners
                convertFromUnits.setAdapter(adapterUnits);
                // Both unit spinners show the same unit list, so their positions refer to the same
                // units.
                convertToUnits.setAdapter(adapterUnits);
                // The result is recalculated at once, so it reflects the newly chosen kind.
                doCalculations();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
        });

        /*************************************************************************************
         * Setup the Unit Conversion FROM spinner                                            *
         * ***********************************************************************************/
        convertFromUnits = (Spinner) rootView.findViewById(R.id.spinnerConvertFromUnit);
        // Both unit spinners use a listener that does nothing but recalculate.
        convertFromUnits.setOnItemSelectedListener(new OnUnitTypeItemSelectedListener());


        /*************************************************************************************
         * Setup the Unit Conversion TO spinner                                              *
         * ***********************************************************************************/
        convertToUnits = (Spinner) rootView.findViewById(R.id.spinnerConvertToUnit);
        convertToUnits.setOnItemSelectedListener(new OnUnitTypeItemSelectedListener());
        return rootView;

    }

	/**
	 * Reads the selected kind, the input text and both unit positions, then builds a new converter
	 * on every call. All three spinners must have a selection and the input text must parse as a
	 * double.
	 */
	private void doCalculations()
	{
		UnitConverter _converter = null;

		switch (ConversionTypes.values()[conversionType.getSelectedItemPosition()]) {

		case LENGTH:
			_converter = new LengthUnitConverter();
		    break;

		case AREA:
			_converter = new AreaUnitConverter();
		    break;

		case VOLUME:
			_converter = new VolumeUnitConverter();
		    break;

		case MASS:
			_converter = new MassUnitConverter();
		    break;

		case TEMPERATURE:
			_converter = new TemperatureUnitConverter();
		    break;
		}

		String convertFromValue = (String) convertFromTextView.getText();
		// Spinner positions go straight through as unit indices. For example, choosing the first
		// unit in "from" and the third in "to" passes 0 and 2.
		double convertedValue = _converter.ConvertNumber(
				Double.parseDouble(convertFromValue),
				convertFromUnits.getSelectedItemPosition(),
				convertToUnits.getSelectedItemPosition());

		DecimalFormat formatter;

		// Zero and results whose size is from 0.001 to 1,000,000 show up to five decimals, so 2.5
		// shows as "2.5" and -17.77778 as "-17.77778". Anything outside that range switches to
		// the exponent pattern.
		if (convertedValue == 0) {
			formatter = new DecimalFormat("#.#####");
		} else {
			if (Math.abs(convertedValue) >= 1E-3 && Math.abs(convertedValue) <= 1E6) {
				formatter = new DecimalFormat("#.#####");
			} else {
				formatter = new DecimalFormat("0.0##E+0");
			}
		}

		// Output is rounded by DecimalFormat's default half-even mode when it has more decimals
		// than the chosen pattern allows.
		convertToTextView.setText(formatter.format(convertedValue));
		return;
	}

	/**
	 * A single listener class serves every keypad button. The button's tag decides whether the key
	 * edits the input, clears it or swaps the units.
	 */
	private class OnNumPadButtonClickedListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String currentText = (String) convertFromTextView.getText();
			String inputChar = (String) v.getTag();

			// Delete drops the last character, but a single character becomes "0" so the display
			// is never empty. For example, "12." becomes "12" and "5" becomes "0".
			if (inputChar == "del") {
	    		if (currentText.length() == 1) {
	    			currentText = "0";
	    		} else {
		    		currentText = currentText.substring(0, currentText.length() - 1);
	    		}
			} else if (inputChar == "clear") {
				currentText = "0";
			} else if (inputChar == "swap") {
				// Swap exchanges the two unit positions and leaves the typed value as it is.
				// setSelection can fire the unit listener, and doCalculations also runs at the end
				// of onClick.
				int indexFrom = convertFromUnits.getSelectedItemPosition();
				int indexTo = convertToUnits.getSelectedItemPosition();
				convertFromUnits.setSelection(indexTo, true);
				convertToUnits.setSelection(indexFrom, true);
			} else {
	    		// Digits and the dot are added only while the text is shorter than seven
	    		// characters. For example, "123456" plus "7" gives "1234567", and any further keys
	    		// are ignored.
	    		if (currentText.length() < 7) {
		    		// With two or more characters, a second dot is ignored, so "1.5" plus "."
		    		// stays "1.5".
		    		if (currentText.length() > 1) {
		    			if (currentText.indexOf(".") >= 0 && inputChar == ".") {
		    			} else {
		    				currentText = currentText + inputChar;
		    			}
		    		} else {
		    			// With a single character, a digit replaces a lone "0" ("0" plus "7" gives
		    			// "7"). A dot is appended instead, giving "0.", and any other single digit
		    			// is extended ("5" plus "." gives "5.").
		    			if ("0".equals(currentText) && inputChar != ".") {
		    				currentText = inputChar;
		    			} else {
		    				currentText = currentText + inputChar;
		    			}
		    		}
	    		}
			}
			// Every key, including clear and swap, rewrites the input and recalculates the result.
			convertFromTextView.setText(currentText);
			doCalculations();
		}
    }

	/**
	 * Listener for both unit spinners; it recalculates on any new selection and ignores the case
	 * where nothing is selected.
	 */
	private class OnUnitTypeItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
	        doCalculations();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { 	}
    }
}
