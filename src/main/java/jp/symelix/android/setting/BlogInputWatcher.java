/*
 * Keeps the add button enabled only while the blog ID field holds text, so the button never
 * submits an empty ID.
 */
package jp.symelix.android.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * ブログ入力テキストボックスの入力内容を監視するリスナ
 *
 */
final class BlogInputWatcher implements TextWatcher {
	final ManageAmebloAccountActivity activity;
	private final Button button;

	BlogInputWatcher(final ManageAmebloAccountActivity context, final Button button) {
		this.activity = context;
		this.button = button;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * The enabled state follows the length after each change: typing one character enables the
	 * button, and deleting the last one disables it. Whitespace alone still counts as input.
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		//登録ボタンの表示を切り替える
		button.setEnabled(s.length() > 0);
	}
}
