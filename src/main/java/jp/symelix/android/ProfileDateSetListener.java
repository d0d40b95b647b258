/*
 * Receives the picked date, saves it in the profile store and shows it on screen.
 */
package jp.symelix.android;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ProfileDateSetListener implements DatePickerDialog.OnDateSetListener {
	ProfileDateSetListener(ProfileActivity activity) {
		this.activity=activity;
	}
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Converts the picker's 0-based month back to 1-12, so monthOfYear 0 is stored as 1,
		// matching what ProfileDatePickListener reads.
		final int[] ymd={year,monthOfYear+1,dayOfMonth};
		activity.profileStore.setBirthday(ymd);
		activity.showBirthday(ymd);
	}
	final ProfileActivity activity;

}
