/*
 * Shows the tutorial string in TextFragment's padded scrolling text screen.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import au.com.fenlario.caroma.plumbershandbook.R;

public class TutorialFragment extends TextFragment {

	@Override
	protected int getTextResource() {
		return R.string.tutorial_text;
	}
}
