/*
 * When its button becomes checked, stores gender code 1 in the profile store, which the usage log
 * later sends as "F"; unchecking does nothing.
 */
package jp.symelix.android;

import android.widget.CompoundButton;

final class FemaleCheckListener implements CompoundButton.OnCheckedChangeListener {
	FemaleCheckListener(ProfileActivity activity) {
		this.activity=activity;
	}
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked transition writes, so the male listener sets the value when the other
		// button is checked.
		if(isChecked) {
			activity.profileStore.setGender(1);
		}
	}
	final ProfileActivity activity;
}
