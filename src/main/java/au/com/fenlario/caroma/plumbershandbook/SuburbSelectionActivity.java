/*
 * Lets the user pick a suburb and returns it to the caller as a result under SUBURB. A filter
 * field reloads the suggested list from SuburbsDataHelper on each text change, starting from the
 * suggestions for an empty filter. A second list shows recent suburbs loaded once at start.
 * Choosing from either list marks the suburb as recent through a new helper and finishes with
 * RESULT_OK.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import au.com.fenlario.caroma.plumbershandbook.data.Suburb;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.SuburbsDataHelper;

import java.util.List;

public class SuburbSelectionActivity extends Activity {
    public final static String SUBURB = "SUBURB";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in product selection, the theme must be set before super.onCreate to apply to the
        // window.
        if (PlumbersHandbook.isScreenLarge()) {
            setTheme(android.R.style.Theme_Holo_Light_Dialog);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
            getActionBar().setDisplayShowHomeEnabled(false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suburb_selection);
        ListView suggestList = (ListView) findViewById(R.id.suggestedSuburbs);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Suburb item = (Suburb) parent.getItemAtPosition(position);
                SuburbsDataHelper suburbsHelper = new SuburbsDataHelper(SuburbSelectionActivity.this);
                suburbsHelper.setAsRecent(item.getID());
                Intent intent = new Intent();
                intent.putExtra(SUBURB, item);
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        final SuburbsDataHelper suburbsHelper = new SuburbsDataHelper(this);
        // The adapter wraps this same list, so later edits clear and refill it in place and then
        // notify the adapter.
        final List<Suburb> suburbs = suburbsHelper.getSuburbSuggestions("");
        final ArrayAdapter<Suburb> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, suburbs);
        final EditText view = (EditText) findViewById(R.id.filter);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged and afterTextChanged both reload with the current text, so each
                // edit queries twice and the later call leaves the same result.
                suburbs.clear();
                suburbs.addAll(new SuburbsDataHelper(SuburbSelectionActivity.this).getSuburbSuggestions(charSequence.toString()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                suburbs.clear();
                suburbs.addAll(new SuburbsDataHelper(SuburbSelectionActivity.this).getSuburbSuggestions(editable.toString()));
                adapter.notifyDataSetChanged();
            }
        });
        suggestList.setAdapter(adapter);

        ListView recentList = (ListView) findViewById(R.id.recentLocations);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Suburb item = (Suburb) parent.getItemAtPosition(position);
                new SuburbsDataHelper(SuburbSelectionActivity.this).setAsRecent(item.getID());
                Intent intent = new Intent();
                intent.putExtra(SUBURB, item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Loaded once at start; the adapter is set even when the list is empty, and there is no
        // header to hide.
        List<Suburb> recentSuburbs = suburbsHelper.getRecentSuburbs();

        ArrayAdapter<Suburb> recentArrayList = new ArrayAdapter<Suburb>(this, android.R.layout.simple_spinner_dropdown_item, recentSuburbs);
        recentList.setAdapter(recentArrayList);
    }

}
