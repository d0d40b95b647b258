/*
 * Handles a tap on the add button of the favourite blog screen. It looks up the typed blog ID
 * through the activity's blog store, then either reports that nothing was found or records the
 * blog and marks the activity result as changed. It reads the activity's fields directly, so the
 * activity must create its blog store before any tap can arrive.
 */
package jp.symelix.android.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.symelix.android.R;
import jp.symelix.android.ameblo.AmebloAccountContract;

/**
 * 登録実行
 */
final class AddBlogClickListener implements View.OnClickListener {
	final ManageAmebloAccountActivity activity;
	/**
	 * EditTextオブジェクトへの参照
	 */
	private final EditText textField;

	AddBlogClickListener(final ManageAmebloAccountActivity context, final EditText editTextView) {
		this.activity = context;
		this.textField = editTextView;
	}

	@Override
	public final void onClick(View v) {
		String blogIdText = textField.getText().toString();
		ContentValues blog = activity.blogStore.getOrFetchEntry(blogIdText);
		if (blog == null) {
			Toast.makeText(activity,
					"ブログ(" + blogIdText + ")が見つかりません\nIDまたは接続状況をお確かめください",
					Toast.LENGTH_LONG).show();
		} else {
			// 入力フィールドを空にする

			((EditText) activity
					.findViewById(R.id.addFavoriteBlogEditText))
					.setText("");
			// An entry that already has an _id is a known row, so it is only flagged as a
			// favourite. Otherwise the fetched values are inserted as a new row through the
			// content provider.
			if (blog.containsKey("_id")) {
				activity.blogStore.addFavorite(blogIdText);
			} else {
				activity.getContentResolver().insert(
						AmebloAccountContract.CONTENT_URI,
						blog);
			}
			Toast.makeText(activity,
					"「" + blog.getAsString("name")
							+ "」を追加しました",
					Toast.LENGTH_SHORT).show();

			// The added extra lets SettingActivity pass the change on to its own caller.
			Intent receiveResult = new Intent();
			receiveResult.putExtra("added", true);
			activity.setResult(Activity.RESULT_OK, receiveResult);
		}
	}
}
