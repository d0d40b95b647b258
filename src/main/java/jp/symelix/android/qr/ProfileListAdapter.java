/*
 * Shows each entry of QrProfilesActivity's profileEntries as a checkable row. A row whose value is
 * blank but whose displayName is not shows the displayName instead of the adapter's default text.
 * Every checked row is cut with an ellipsis at the end.
 */
package jp.symelix.android.qr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

final class ProfileListAdapter extends ArrayAdapter {

	private final QrProfilesActivity activity;

	public ProfileListAdapter(QrProfilesActivity activity, Context context) {
		// The activity's list itself backs the adapter, so row positions match profileEntries
		// indices.
		super(context, android.R.layout.simple_list_item_multiple_choice, activity.profileEntries);
		this.activity = activity;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View ret = super.getView(position, convertView, parent);

		ContactItem item = (ContactItem)this.getItem(position);
		
		// 空文字列だったもの
		if (item.value != null && item.value.trim().length() <= 0
				&& item.displayName != null && item.displayName.trim().length() > 0) {
			// Name rows are stored with an empty value when the contact has no display name, so
			// this swaps in the phonetic reading.
			if (ret instanceof CheckedTextView) {
				((CheckedTextView)ret).setText(item.displayName);
			}
		}

		if (ret instanceof CheckedTextView) {
			((CheckedTextView)ret).setEllipsize(TextUtils.TruncateAt.END);
		}
		
		return ret;
	}
}
