/*
 * Switches the info icon to its tapped image and opens the info_url string resource through an
 * ACTION_VIEW intent, so whichever app handles that URI shows it.
 */
package jp.symelix.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

final class InfoButtonListener implements View.OnClickListener {
	InfoButtonListener(MainActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	public final void onClick(View v) {
		imageView.setImageResource(R.drawable.info_btn_tap);
		// Started without a request code, so no result returns to MainActivity for this screen.
		final Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse(activity.getResources().getString(R.string.info_url)));
		activity.startActivity(it);
	}
	final MainActivity activity;
	private final ImageView imageView;
}
