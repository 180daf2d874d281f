/*
 * Shows the privacy policy string in TextFragment's padded scrolling text screen.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import au.com.fenlario.caroma.plumbershandbook.R;

public class PrivacyPolicyFragment extends TextFragment {

	@Override
	protected int getTextResource() {
		return R.string.privacy_policy_text;
	}
}
