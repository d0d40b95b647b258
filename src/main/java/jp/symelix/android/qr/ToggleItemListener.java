package jp.symelix.android.qr;

import android.view.View;
import android.widget.AdapterView;

/**
 * Flips the item flag the QR builder reads. The position is also the profileEntries index because
 * the adapter is backed by that same list.
 */
final class ToggleItemListener implements AdapterView.OnItemClickListener {
	private final QrProfilesActivity activity;

	ToggleItemListener(QrProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		((ContactItem)activity.profileEntries.get(position)).checked = !((ContactItem)activity.profileEntries.get(position)).checked;
	}
}
