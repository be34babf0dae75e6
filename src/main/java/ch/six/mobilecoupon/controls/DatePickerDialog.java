/*
 * Dialog fragment that lets the user pick a date and hands it to the activity that opened it. The
 * caller constructs it with the start date and passes its activity to setFragmentOwner. The Set
 * button then calls PersonalDetailsActivity.callBack with day, month and year and dismisses the
 * dialog; Cancel only dismisses. The date is written to the saved state and read back in onCreate,
 * so a recreated dialog keeps it.
 */
package ch.six.mobilecoupon.controls;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.PersonalDetailsActivity;

public class DatePickerDialog extends DialogFragment {

	private int year;
	private int month;
	private int day;
	private Activity owner;

	/**
	 * Used when the system recreates the dialog, for example after a rotation: onCreate takes the
	 * date from the saved state and the recreated activity as the owner.
	 */
	public DatePickerDialog() {
	}

	/**
	 * Month counts from zero, as DatePicker.updateDate expects, so 0 means January.
	 */
	public DatePickerDialog(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			year = savedInstanceState.getInt("year");
			month = savedInstanceState.getInt("month");
			day = savedInstanceState.getInt("day");
			// The owner set before recreation belonged to the old activity, so it is taken again
			// from the fragment's current activity.
			owner = getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("year", year);
		outState.putInt("month", month);
		outState.putInt("day", day);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.date_picker, container);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		datePicker.updateDate(year, month, day);
		getDialog().setTitle(R.string.date_of_birth);

		Button setDateButton = (Button) view.findViewById(R.id.setDate);
		Button cancel = (Button) view.findViewById(R.id.cancel);

		setDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no owner, or an owner of another type, the click does nothing and the
				// dialog stays open.
				if (owner != null && owner instanceof PersonalDetailsActivity) {
					// The callback takes day, month, year, the reverse of the constructor's year,
					// month, day.
					int dayOfMonth = datePicker.getDayOfMonth();
					int monthOfYear = datePicker.getMonth();
					int year = datePicker.getYear();
					((PersonalDetailsActivity) owner).callBack(dayOfMonth,
							monthOfYear, year);
					dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	public void setFragmentOwner(Activity activity) {
		owner = activity;
	}
}
