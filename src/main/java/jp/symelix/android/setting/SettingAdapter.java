/*
 * Feeds the settings list from the activity's title and icon arrays, one row per title. Each row
 * view is inflated from setting_entry once and then reused.
 */
package jp.symelix.android.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.symelix.android.R;

/**
 * Settingエントリーを表示するためのアダプタ
 */
final class SettingAdapter extends BaseAdapter {
	final SettingActivity activity;

	private LayoutInflater inflater;

	public SettingAdapter(final SettingActivity activity, final Context context) {
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		// The count comes from the titles alone, so entryIcons must be at least as long as
		// entryTitles for getView to find an icon at every position.
		return activity.entryTitles.length;
	}

	@Override
	public final Object getItem(int pos) {
		// A position past the end, such as 2 with two titles, gives null instead of throwing.
		return pos < activity.entryTitles.length ? activity.entryTitles[pos] : null;
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int pos, View reuseView, ViewGroup parent) {
		// A recycled row is kept as it is, and only its text and icon are overwritten below, so
		// both must be set for every position.
		if (reuseView == null) {
			reuseView = inflater.inflate(R.layout.setting_entry, null);
		}

		String entryText = activity.entryTitles[pos];
		int entryIcon = activity.entryIcons[pos];

		((TextView) reuseView.findViewById(R.id.settingEntryTextView))
				.setText(entryText);
		((ImageView) reuseView.findViewById(R.id.settingEntryImageView))
				.setImageResource(entryIcon);

		return reuseView;
	}

}
