/*
 * Opens a date picker seeded from the stored birthday and hands the chosen date to the activity's
 * birthdayListener.
 */
package jp.symelix.android;

import android.app.DatePickerDialog;
import android.view.View;

final class ProfileDatePickListener implements View.OnClickListener {
	ProfileDatePickListener(ProfileActivity activity) {
		this.activity=activity;
	}
	public final void onClick(View v) {
		//現在保持している値をもとに日付選択ダイアログを開く
		final int[] ymd=activity.profileStore.getBirthday();
		// A non-positive day means no birthday is stored, so the dialog starts at 1 January 1990.
		if(ymd[2]<=0) {
			ymd[0]=1990;
			ymd[1]=1;
			ymd[2]=1;
		}
		// The store keeps months as 1-12 but DatePickerDialog expects 0-11. For example, stored
		// {1985,7,20} opens at month index 6.
		final DatePickerDialog dlg=new DatePickerDialog(activity,activity.birthdayListener,ymd[0],ymd[1]-1,ymd[2]);
		dlg.show();
	}
	final ProfileActivity activity;
}
