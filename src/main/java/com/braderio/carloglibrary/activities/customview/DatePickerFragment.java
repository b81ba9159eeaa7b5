package com.braderio.carloglibrary.activities.customview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braderio.carloglibrary.Utils;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Picks a record's date. The picked date is written into the date text as dd.MM.yyyy and the text
 * is shown; a pick cancelled while no date is shown checks the "now" radio again.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * The text the picked date goes into, and the radio that is checked again when a pick is
	 * cancelled.
	 */
	private final TextView pickedDateText;
	private final RadioButton nowRadio;

	public DatePickerFragment(TextView pickedDateText, RadioButton nowRadio) {
		this.pickedDateText = pickedDateText;
		this.nowRadio = nowRadio;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Starts from the date already picked, else from today.
		final Calendar c = Calendar.getInstance();
		try {
			// Empty or unparsable text throws ParseException and leaves the calendar at today.
			c.setTime(Utils.UI_DATE_FORMAT.parse(pickedDateText.getText().toString()));
		} catch (ParseException e) {
			// no date picked yet
		}
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		final Calendar c = Calendar.getInstance();
		// The month is 0-based, as both DatePicker and Calendar count it.
		c.set(year, month, day);
		pickedDateText.setText(Utils.UI_DATE_FORMAT.format(c.getTime()));
		ViewGroup.LayoutParams params = pickedDateText.getLayoutParams();
		// Giving the text wrap-content height is what shows the picked date.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		pickedDateText.setLayoutParams(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// When a date is already shown, cancelling keeps that date.
		if (pickedDateText.getText().length() == 0) {
			nowRadio.setChecked(true);
		}
	}
}
