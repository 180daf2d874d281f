package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.fragments.TextFragment;

/**
 * Fills the right pane while nothing else does.
 */
public class RightFramePlaceholderFragment extends TextFragment {

	@Override
	protected int getTextResource() {
		return R.string.right_pane_placeholder;
	}
}
