/*
 * Builds a vertical layout in code with an optional info text above a single-line text field, and
 * reports that field's text as value 0 through getCharSequenceValue. setInfoText stores a string
 * resource ID in the arguments before the dialog is shown. onCreateView reads that ID, creates the
 * field and keeps it in textInput, which getCharSequenceValue then reads.
 */
package d.fad7.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.fad7.Fad7;

/**
 * A dialog with an info text and one text field. {@code getCharSequenceValue(0)} is the text of
 * the field.
 */
public class InputDialog extends Fad7 {

	/**
	 * Used only as the prefix of the argument key below.
	 */
	private static final String ID = "6b4bbd1e-4e6f8a2c-95d0c2b1-3c7e0f5d.InputDialog";

	private static final String EXTRA_INFO_TEXT = ID + ".info_text";

	private EditText textInput;

	/**
	 * Returns this instance cast to the caller's subtype so that setter calls can be chained. A
	 * resource ID of 0 counts as no info text.
	 */
	@SuppressWarnings("unchecked")
	public <T extends InputDialog> T setInfoText(int resId) {
		getArguments().putInt(EXTRA_INFO_TEXT, resId);
		return (T) this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getShowsDialog() && !isUsedForAlertDialog(inflater)) return null;

		// 20 dp in pixels, for example 40 px at density 2.0. The bottom gets no padding.
		final int padding = Math.round(20 * inflater.getContext().getResources().getDisplayMetrics().density);
		LinearLayout result = new LinearLayout(inflater.getContext());
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(padding, padding, padding, 0);

		// An unset key reads as 0, so no info view is added.
		if (getArguments().getInt(EXTRA_INFO_TEXT) != 0) {
			TextView textInfo = new TextView(inflater.getContext());
			textInfo.setText(getArguments().getInt(EXTRA_INFO_TEXT));
			result.addView(textInfo);
		}

		textInput = new EditText(inflater.getContext());
		// An ID, so that the text is kept when the dialog is recreated.
		textInput.setId(android.R.id.edit);
		textInput.setSingleLine();
		result.addView(textInput, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return result;
	}

	@Override
	public CharSequence getCharSequenceValue(int index) {
		// Gives null before onCreateView has built the field. Any other index goes to the
		// superclass.
		if (index == 0) return textInput != null ? textInput.getText() : null;
		return super.getCharSequenceValue(index);
	}

}
