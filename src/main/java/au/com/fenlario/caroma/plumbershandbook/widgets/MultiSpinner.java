/*
 * Reads its entries once from the adapter built from android:entries. It then replaces that
 * adapter with a one-item adapter that shows the picked entries joined by commas, or the prompt
 * when none is picked. Picks live in a boolean array parallel to the entries, and the dialog
 * changes that array as boxes are ticked. Only the OK button redraws the text and passes the
 * picked positions to the listener. The last entry is treated as none of the above.
 */
package au.com.fenlario.caroma.plumbershandbook.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that picks several entries (android:entries) in a dialog and shows them joined. The
 * last entry is "none of the above".
 */
public class MultiSpinner extends Spinner {

	public interface MultiSpinnerListener {
		void onItemsSelected(List<Integer> selected, boolean isNonOfAboveSelected);
	}

	private final CharSequence[] entries;
	private final boolean[] selected;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
		// The entries must be copied here, before showSelection replaces this adapter with the
		// one-item one.
		SpinnerAdapter adapter = getAdapter();
		entries = new CharSequence[adapter == null ? 0 : adapter.getCount()];
		for (int i = 0; i < entries.length; i++) {
			// toString turns each entry into the plain text that the dialog lists.
			entries[i] = adapter.getItem(i).toString();
		}
		// Starts all false, so nothing is picked and the prompt shows.
		selected = new boolean[entries.length];
		showSelection();
	}

	public void setMultiSpinnerListener(MultiSpinnerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The dialog is given the same array, so it opens with the boxes as they were last left.
		new AlertDialog.Builder(getContext())
				.setTitle(getPrompt())
				.setMultiChoiceItems(entries, selected, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The tick is written straight into the array; nothing copies it back
						// later.
						selected[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showSelection();
						if (listener != null) {
							// The positions are rebuilt from the array, in ascending order.
							listener.onItemsSelected(getSelectedItemPositions(), isNonOfAboveSelected());
						}
					}
				})
				.show();
		return true;
	}

	public List<Integer> getSelectedItemPositions() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				positions.add(i);
			}
		}
		return positions;
	}

	public void setSelectedItemPositions(List<Integer> positions) {
		for (int i = 0; i < selected.length; i++) {
			// Positions outside the entries are ignored. contains boxes i, so a list of Integer
			// matches it.
			selected[i] = positions.contains(i);
		}
		showSelection();
	}

	public boolean isNonOfAboveSelected() {
		// With entries a, b and None, picks 0 and 2 give true. An empty entry list gives false
		// instead of an index error.
		return selected.length > 0 && selected[selected.length - 1];
	}

	/** Shows the picked entries, or the prompt when none is picked. */
	private void showSelection() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// With entries Red, Green and Blue, picks 0 and 2 give "Red, Blue".
				text.append(text.length() > 0 ? ", " : "").append(entries[i]);
			}
		}
		CharSequence shown = text.length() > 0 ? text : (getPrompt() != null ? getPrompt() : "");
		// A new one-item adapter makes the spinner show just this text as its current item.
		setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, new CharSequence[] { shown }));
	}
}
