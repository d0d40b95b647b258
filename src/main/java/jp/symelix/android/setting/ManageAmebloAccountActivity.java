/*
 * Lists the favourite blogs and lets the user add one by ID or remove one by tapping it. The
 * listener classes in this package use its package-private fields: BlogItemClickListener sets
 * selectedBlogUri, and BlogDeleteListener and AddBlogClickListener call blogStore. The list is fed
 * by a managed cursor over rows whose type is favorite.
 */
package jp.symelix.android.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import jp.symelix.android.R;
import jp.symelix.android.ameblo.AmebloAccountContract;
import jp.symelix.android.ameblo.AmebloAccountStore;

public class ManageAmebloAccountActivity extends Activity {
	/**
	 * クリックされたブログのContent URI
	 */
	Uri selectedBlogUri;
	AmebloAccountStore blogStore;
	/**
	 * One instance is created with the activity and shared by every removal dialog. It acts on
	 * whatever selectedBlogUri holds when the user confirms.
	 */
	DialogInterface.OnClickListener deleteListener = new BlogDeleteListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.manage_favorite_blog);

        // ブログを管理するインスタンスを生成
        blogStore = new AmebloAccountStore(this);
    	// Only rows with type favorite are selected. SimpleCursorAdapter needs an _id column in
    	// this cursor, and it uses that column as the item id.
    	Cursor favoriteAccountCursor = getContentResolver().
    			query(AmebloAccountContract.CONTENT_URI, null, "type=?", 
    					new String[]{"favorite"}, null);
    	
        // お気に入りブログのリストビューを表示
        ListView fav = (ListView) findViewById(R.id.favoriteBlogAccountList);
        // Each row shows the blog name on its first line and the blog ID on its second.
        fav.setAdapter(
        		new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
        				favoriteAccountCursor,
        				new String[]{"name", "ameblo_id"},
        				new int[]{android.R.id.text1, android.R.id.text2}
        				));
        // The activity manages the cursor's lifecycle: it deactivates the cursor on stop,
        // requeries it on restart and closes it on destroy.
        this.startManagingCursor(favoriteAccountCursor);
        // A tap on a row opens the removal dialog, which relies on the deleteListener field
        // already set above.
        fav.setOnItemClickListener(new BlogItemClickListener(this));
        
        // ブログ追加処理
        // ブログのIDが表示されるEditViewを取得
        EditText blogIdview = ((EditText) findViewById(R.id.addFavoriteBlogEditText));
        //「追加」ボタンを取得
        Button addButton = ((Button) findViewById(R.id.addFavoriteBlogButton));
        // ブログID入力テキストボックスを見て、入力の有無でボタンの使い方を変える
        blogIdview.addTextChangedListener(new BlogInputWatcher(this, addButton));
        //ブログ追加ボタンを押したときの処理
        addButton.setOnClickListener(new AddBlogClickListener(this, blogIdview));
        //文字がないときはボタンを無効に
        addButton.setEnabled(false);
        // Activityが立ち上がった時に自動的にソフトウェアキーボードが開かないようにする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}
}
