/*
 * When its button becomes checked, stores gender code 0, which the usage log later sends as "M";
 * unchecking does nothing.
 */
package jp.symelix.android;

import android.widget.CompoundButton;

final class MaleCheckListener implements CompoundButton.OnCheckedChangeListener {
	MaleCheckListener(ProfileActivity activity) {
		this.activity=activity;
	}
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			activity.profileStore.setGender(0);
		}
	}
	final ProfileActivity activity;
}
