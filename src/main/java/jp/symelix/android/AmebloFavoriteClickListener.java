/*
 * Handles the add-favorite button on the blog entry screen: it stores the shown blog's ameblo_id
 * through AmebloAccountStore, hides the button so it cannot be pressed again, and shows a
 * confirmation toast.
 */
package jp.symelix.android;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import jp.symelix.android.ameblo.AmebloAccountStore;

/**
 * ブログエントリ表示画面でお気に入りに登録します。
 * 
 */
final class AmebloFavoriteClickListener implements OnClickListener {

  /**
   * Reads "ameblo_id" from the activity's blogAccount when clicked.
   */
  final ViewContentActivity activity;

  AmebloFavoriteClickListener(ViewContentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    new AmebloAccountStore(activity).addFavorite(activity.blogAccount
        .getAsString("ameblo_id"));

    // ボタンを非表示にする
    view.setVisibility(View.GONE);
    Toast.makeText(activity, R.string.addedFavoriteBlog, Toast.LENGTH_SHORT)
        .show();
  }

}
