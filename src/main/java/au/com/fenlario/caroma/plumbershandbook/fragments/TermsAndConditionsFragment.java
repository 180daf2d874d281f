/*
 * Shows the terms and conditions string in TextFragment's padded scrolling text screen.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import au.com.fenlario.caroma.plumbershandbook.R;

public class TermsAndConditionsFragment extends TextFragment {

	@Override
	protected int getTextResource() {
		return R.string.terms_and_conditions_text;
	}
}
