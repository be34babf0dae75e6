/*
 * Shows and edits the user's personal details (the app token's suffix, birthday, gender and mobile
 * number), filling each view from the module preferences and writing every change back as soon as
 * it happens. The birthday is chosen in a DatePickerDialog, and the chosen date arrives through
 * callBack, which formats it, shows it and stores it. Leaving by the back key or the up arrow
 * starts SetGeneralUserPreferencesAsyncTask before the activity closes.
 */
package ch.six.mobilecoupon.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.controls.DatePickerDialog;
import ch.six.mobilecoupon.services.SetGeneralUserPreferencesAsyncTask;

import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PersonalDetailsActivity extends PreferencesActivity {

	/**
	 * Kept as a field because saveBirthday updates it long after onCreate has returned.
	 */
	private TextView dateDisplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.personal_details);
		
		String appTokenValue = MobileCouponModule.getInstance().getPreferences().getAppToken();
		// Keeps only the text after the last hyphen, so "a-b-c7" shows "c7"; with no hyphen
		// lastIndexOf gives -1 and the whole token is shown.
		appTokenValue = appTokenValue.substring(appTokenValue.lastIndexOf("-") + 1);
		Calendar birthday = MobileCouponModule.getInstance().getPreferences().getBirthDay();
		// With no stored birthday, the label and the picker start at the current date, but nothing
		// is saved until the user picks a date.
		if (birthday == null) {
			birthday = Calendar.getInstance();
		}
		// A final copy is needed so the anonymous click listener can capture it.
		final Calendar birthdayForPicker = birthday;
		TextView appToken = (TextView) findViewById(R.id.appTokenValueView);
		appToken.setText(appTokenValue);
		
		dateDisplay = (TextView) findViewById(R.id.dateDisplay);
		
		LinearLayout datePickerLayout = (LinearLayout) findViewById(R.id.pickDate);
		
		// Captured because inside the listener "this" refers to the listener, not the activity.
		final PersonalDetailsActivity activity = this;
		
		datePickerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				DatePickerDialog dialog = new DatePickerDialog(birthdayForPicker.get(Calendar.YEAR),
						birthdayForPicker.get(Calendar.MONTH),
						birthdayForPicker.get(Calendar.DAY_OF_MONTH));
				dialog.setFragmentOwner(activity);
				dialog.show(fragmentManager, "fragment_edit_name");
			}
		});

		// Five pattern letters give the full month name, followed by a two-digit day and a
		// four-digit year, all joined by hyphens; the month name follows the default locale.
		final DateFormat df = new SimpleDateFormat("MMMMM-dd-yyyy");

		// Display the stored birthday, or today's date if none is stored
		String value = df.format(birthday.getTime());
		dateDisplay.setText(new StringBuilder()
                .append(value).append(" ").toString());

		final RadioGroup genderGroup = (RadioGroup) findViewById(R.id.gender);
		final RadioButton male = (RadioButton) findViewById(R.id.maleRadioButton);
		final RadioButton female = (RadioButton) findViewById(R.id.femaleRadioButton);
		
		String gender = MobileCouponModule.getInstance().getPreferences().getGender();
		if (gender != null) {
			// Gender is stored as the radio button's label text, so a stored value that matches
			// neither label leaves both buttons unchecked.
			if (gender.equals(male.getText())) {
				male.setChecked(true);
			} else if (gender.equals(female.getText())) {
				female.setChecked(true);
			}
		}
		
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                 public void onCheckedChanged(RadioGroup group,int checkedId) {
                	 // Reads the buttons' states instead of checkedId and saves the label text,
                	 // matching the comparison made when the screen opens.
                	 if (male.isChecked()) {
                		 MobileCouponModule.getInstance().getPreferences().setGender(male.getText().toString());
                	 } else if (female.isChecked()) {
                		 MobileCouponModule.getInstance().getPreferences().setGender(female.getText().toString());
                	 }
                }
		});
		
		String phone = MobileCouponModule.getInstance().getPreferences().getPhone();
		EditText mobileNumber = (EditText) findViewById(R.id.mobileNumber);
		// A null or empty stored number leaves the field as the layout defines it.
		if (phone != null && !"".equals(phone)) {
			mobileNumber.setText(phone);
		}
		mobileNumber.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
                        
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Saves on every edit, so clearing the field stores an empty string.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MobileCouponModule.getInstance().getPreferences().setPhone(s.toString());
			}
		});
	}
	
	/**
	 * Arguments arrive in day, month, year order; month goes straight into Calendar.MONTH, so it
	 * is zero-based (January is 0).
	 */
	public void callBack(int day, int month, int year) {
		saveBirthday(day, month, year);
	}
	
	private void saveBirthday(int day, int month, int year) {
		// Starts from the current instant, so the stored Calendar keeps today's time of day.
		Calendar birthday = Calendar.getInstance();
		birthday.set(Calendar.DAY_OF_MONTH, day);
		birthday.set(Calendar.MONTH, month);
		birthday.set(Calendar.YEAR, year);
		
		DateFormat df = new SimpleDateFormat("MMMMM-dd-yyyy");

		String value = df.format(birthday.getTime());
		dateDisplay.setText(value);
		
		// Only written to the module preferences here; onBackPressed later starts
		// SetGeneralUserPreferencesAsyncTask.
		MobileCouponModule.getInstance().getPreferences().setBirthDay(birthday);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow is routed through onBackPressed so that it also starts the preferences
			// task.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The task is launched before super.onBackPressed finishes the activity.
		new SetGeneralUserPreferencesAsyncTask().execute();
		super.onBackPressed();
	}

}
