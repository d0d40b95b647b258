/*
 * Maps a tapped settings row to its screen by position: 0 opens the SNS account screen and 1 opens
 * the favourite blog screen. Both are started for a result so that SettingActivity can forward the
 * added flag. Any other position does nothing.
 */
package jp.symelix.android.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 選択された項目に応じて画面遷移
 */
final class SettingItemClickListener implements AdapterView.OnItemClickListener {
	final SettingActivity activity;

	SettingItemClickListener(final SettingActivity context) {
		this.activity = context;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 各項目の処理へ移動
		switch (pos) {
		case 0:
			// アカウント連携管理へ
			Intent manageAccount = new Intent(activity, AddSNSAccountActivity.class);
			// Both screens use request code 0, and SettingActivity does not tell them apart.
			activity.startActivityForResult(manageAccount, 0);
			break;
		case 1:
			// ブログ管理へ
			Intent manageBlog = new Intent(activity, ManageAmebloAccountActivity.class);
			activity.startActivityForResult(manageBlog, 0);
			break;
		}

	}
}
