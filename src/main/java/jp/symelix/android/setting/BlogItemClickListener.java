/*
 * Opens the removal confirmation for a tapped favourite blog. It first stores the blog's content
 * Uri on the activity, so the shared delete listener knows which row to update.
 */
package jp.symelix.android.setting;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import jp.symelix.android.ameblo.AmebloAccountContract;

/**
 * ブログ解除ダイアログの表示
 *
 */
final class BlogItemClickListener implements
		AdapterView.OnItemClickListener {
	final ManageAmebloAccountActivity activity;

	BlogItemClickListener(final ManageAmebloAccountActivity context) {
		this.activity = context;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The list is backed by a cursor adapter, so id is the row's _id. For example, id 42 gives
		// CONTENT_URI followed by /42.
		activity.selectedBlogUri = Uri.withAppendedPath(
				AmebloAccountContract.CONTENT_URI, String.valueOf(id));
		// The name is read from the row's first text line, which the adapter fills from the name
		// column.
		String blogName = ((TextView) view
				.findViewById(android.R.id.text1)).getText()
				.toString();

		// ブログ解除確認のポップアップを表示
		new AlertDialog.Builder(activity)
				.setTitle("ブログ解除")
				.setMessage("「" + blogName + "」を解除しますか？")
				.setPositiveButton("はい",
						activity.deleteListener)
				.setNegativeButton("いいえ", null)
				.create().show();
	}
}
