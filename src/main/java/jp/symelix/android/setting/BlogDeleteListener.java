/*
 * Runs when the user confirms removal in the dialog. It updates the store entry at the Uri that
 * BlogItemClickListener saved on the activity, and closes the screen once no favourites remain.
 */
package jp.symelix.android.setting;

import android.content.DialogInterface;

/**
 * 削除実行
 *
 */
final class BlogDeleteListener implements DialogInterface.OnClickListener {
	final ManageAmebloAccountActivity activity;

	BlogDeleteListener(final ManageAmebloAccountActivity context) {
		this.activity = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.blogStore.updateEntry(activity.selectedBlogUri);
		if (!activity.blogStore.hasFavorites()) {
			// 本画面に表示するブログがなくなったら、本画面を破棄する
			activity.finish();
		}
	}
}
