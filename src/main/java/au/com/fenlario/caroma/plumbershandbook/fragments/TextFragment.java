/*
 * Builds a padded, scrolling text view in code. Subclasses choose only which string resource it
 * shows, through getTextResource.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A plain screen that shows one string resource.
 */
public abstract class TextFragment extends Fragment {

	/** The string resource that the screen shows. */
	protected abstract int getTextResource();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		// Converts 16 dp to pixels. At a density of 2.0 this gives 32, and the cast drops any
		// fraction.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(getTextResource());
		// The scroll view lets text taller than the screen be read.
		ScrollView root = new ScrollView(getActivity());
		root.addView(text);
		return root;
	}
}
