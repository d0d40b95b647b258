/*
 * Builds the list of timeline filters, lets the user toggle them, and turns the saved choices into
 * a content-provider selection. loadFilters rebuilds the list on each call from which services are
 * available and which news accounts exist, with the "all" entry at position 0. toggleFilter
 * changes the checked flags in memory and writes every entry that has a preference key to the
 * "filter" preferences. buildFilterIntent can be called from other activities; it reloads the list
 * and packs a WHERE clause, its arguments and a summary title into an Intent as the extras
 * "select", "array" and "name". onCreate first removes duplicate news-account rows, then loads the
 * filters and binds them to the list view.
 */
package jp.symelix.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.symelix.android.ameblo.AmebloAccountStore;
import jp.symelix.android.facebook.FacebookManager;
import jp.symelix.android.mixi.MixiApi;
import jp.symelix.android.news.AccountsContract;
import jp.symelix.android.news.NewsFetcher;
import jp.symelix.android.twitter.TwitterHelper;

/**
 * 設定：閲覧・表示フィルター (Activity)
 */
public class SetViewFilterActivity extends Activity {

	/** フィルターリスト */
    ArrayList filters = null;

	/** ListView（ユーザアカウント・フィルターリスト */
	ListView filterListView;

	/** ArrayAdapter（ユーザアカウント・フィルターリスト */
	FilterEntryAdapter adapter;


	/**
	 * 現在のフィルター設定から、フィルター条件を格納したIntentを作成する
	 * @param owner フィルター設定を読み込むアクティビティ
	 * @return フィルター条件を格納したIntent
	 */
	public static Intent buildFilterIntent(Activity owner) {
	    ArrayList filters = SetViewFilterActivity.loadFilters(owner);
	    // The list is built anew here, so the result does not depend on an open filter screen.
	    // allChecked starts from the "all" entry and is cleared by any unchecked checkable entry;
	    // allUnChecked stays true only if no checkable entry after position 0 is checked.
	    boolean allChecked = ((FilterEntry)filters.get(0)).checked;
	    boolean allUnChecked = true;
	    String summary = "  全て表示中  ";

	    // チェックされているフィルタのキーワード数を数える
	    int argCount = 0;
	    for ( int i=1; i<filters.size(); i++ ) {
	        FilterEntry fe = (FilterEntry)filters.get(i);
	        // Entries that are not checkable, such as the news heading, count toward neither flag.
	        if ( !fe.checkable ) continue;
	        if ( fe.checked ) {
	            // argCount is the number of bind arguments. A news account has two keywords
	            // ("news", usrId), which matches the two placeholders in its AND clause.
	            if ( fe.keywords != null ) argCount += fe.keywords.length;
	            allUnChecked = false;
	        }
	        else {
	            allChecked = false;
	        }
	    }

	    // コンテントプロバイダーのフィルタ条件
	    Intent filterIntent = null;
	    String sql;
	    String[] sqlArgs;
	    // For example, with only the recommended-blog entry ({"ameblo_r"}) and one news account u1
	    // checked, argCount is 3 and the loop builds "category=? OR ( category=? AND usr_id=? )"
	    // with the arguments ["ameblo_r", "news", "u1"].
	    if ( !allChecked ) {
	        sql = "";
	        sqlArgs = new String[argCount];
	        int argIndex = 0;
	        for ( int i=1; i<filters.size(); i++ ) {
	            FilterEntry fe = (FilterEntry)filters.get(i);
	            if ( !fe.checkable ) continue;
	            if ( !fe.checked ) continue;
	            if ( fe.keywords == null ) continue;

	            // ニュースフィルタの特別処理
	            if ( !fe.keywords[ 0 ].equals("news") ) {
	                // Each plain keyword becomes its own category=? term, and all terms are joined
	                // by OR.
	                for ( int j=0; j<fe.keywords.length; j++ ) {
	                    if ( sql.length() > 0 ) {
	                        sql += " OR ";
	                    }
	                    sql += "category=?";
	                    sqlArgs[ argIndex ] = fe.keywords[ j ];
	                    argIndex++;
	                }
	            }
	            else {
	                if ( sql.length() > 0 ) {
	                    sql += " OR ";
	                }
	                // A news entry's first keyword is "news" and its second is the account id, so
	                // the pair is bound as one parenthesised AND term; argIndex advances by
	                // exactly the two arguments counted above.
	                sql += "( category=?";
	                sqlArgs[ argIndex ] = fe.keywords[ 0 ];
	                argIndex++;
	                sql += " AND usr_id=? )";
	                sqlArgs[ argIndex ] = fe.keywords[ 1 ];
	                argIndex++;
	            }
	        }
	        summary = " 絞込み表示中 ";
	    } else {
	        // A null selection and null arguments mean no filtering.
	        sqlArgs = null;
	        sql = null;
	    }
	    // This case overrides both branches above: with nothing checked, the clause selects only
	    // the category "NONE" and the title says everything is hidden.
	    if ( allUnChecked ) {
	        sqlArgs = new String[ 1 ];
	        sqlArgs[ 0 ] = "NONE";
	        summary = " 全て非表示中 ";
	        sql = "category=?";
	    }
	    filterIntent = new Intent();
	    // タイトル
	    filterIntent.putExtra("name", summary);
	    // フィルタ条件
	    filterIntent.putExtra("select", sql);
	    filterIntent.putExtra("array", sqlArgs);
	    return filterIntent;
	}


	/**
	 * 選択されたフィルターのチェック状態を切り替えて保存する
	 * @param position 選択位置（0は全て）
	 */
	void toggleFilter(int position) {
	    // The new state is the inverse of the tapped entry's current state.
	    FilterEntry selected = (FilterEntry)filters.get(position);
	    boolean checked = !selected.checked;
	    if ( position > 0 ) {
	        if ( selected.checkable ) {
	            selected.checked = checked;
	        }
	    }
	    else {
	        // Tapping position 0 sets every checkable entry, entry 0 included, to that state; for
	        // example, unchecking "all" unchecks every checkable entry. Tapping another entry
	        // leaves entry 0 unchanged.
	        for ( int i=0; i<filters.size(); i++ ) {
	            FilterEntry fe = (FilterEntry)filters.get(i);
	            if ( fe.checkable ) {
	                fe.checked = checked;
	            }
	        }
	    }
	    // filterListView and adapter are set in onCreate, so this method can only run after it.
	    filterListView.invalidate();
	    adapter.notifyDataSetChanged();

	    // チェック状態を保存する
	    SharedPreferences.Editor editor = getSharedPreferences("filter", MODE_PRIVATE).edit();
	    for ( int i=0; i<filters.size(); i++ ) {
	        FilterEntry fe = (FilterEntry)filters.get(i);
	        // Entries without a preference key, such as the news heading, are not saved; commit
	        // writes synchronously.
	        if ( fe.prefKey != null ) {
	            editor.putBoolean(fe.prefKey, fe.checked);
	        }
	    }
	    editor.commit();
	}


    /**
     * フィルター一覧を作成する
     * @param owner インスタンス化する際のオーナーのコンテキスト
     * @return フィルター一覧
     */
    private static ArrayList loadFilters(Activity owner) {

		// API・DB アクセス：アメブロ・mixi
		AmebloAccountStore amebloAccountStore = new AmebloAccountStore(owner);
		MixiApi mixi = new MixiApi(owner);

		// API・DB アクセス：Twitter・Facebook
		TwitterHelper twitter = new TwitterHelper(owner);
		FacebookManager facebook = new FacebookManager(owner);

		// Order matters, because buildFilterIntent and toggleFilter treat position 0 as the "all"
		// entry. Service entries follow only when their helper reports itself available, and the
		// favorite-blog entry only when favorite ids exist. The recommended-blog entry and the
		// news heading are always added, then one entry for each news account.
		ArrayList filterList = new ArrayList();

		// デフォルト：全て
		filterList.add(new FilterEntry(owner, R.drawable.filter_all_icon,
				"全て表示",
				true,
				null,
				"all"
				));
		
		// Twitter
		if ( twitter.isAvailable() ) {
		    filterList.add(new FilterEntry(owner, R.drawable.filter_twitter_icon,
		            "Twitter",
		            true,
		            new String[]{ "twitter" },
		            "twitter"));
		}
		
		// mixi
		if ( mixi.isAvailable() ) {
			filterList.add(new FilterEntry(owner, R.drawable.filter_mixi_icon,
					"mixi", 
					true,
					new String[]{
					    "mixi_diary",
					    "mixi_voice"
					},
					"mixi"
					));
		}

		// Facebook
		if ( facebook.isAvailable() ) {
			filterList.add(new FilterEntry(owner, R.drawable.filter_facebook_icon,
			        "facebook", 
                    true,
		            new String[]{
                        "facebook_status",
                        "facebook_photo",
			            "facebook_note",
		            },
		            "facebook"
		    ));
		}

		// Ameblo：お気に入り
		String[] favoriteIds = amebloAccountStore.getFavoriteIds();
		// A null or empty id list adds no favorite entry.
		if ( favoriteIds != null && favoriteIds.length > 0 ) {
			filterList.add(new FilterEntry(owner, 0,
					"お気に入りブログ",
					true,
					new String[]{
					    "ameblo"
					},
					"ameblo"
					));
		}

		// Ameblo：おすすめ
		filterList.add(new FilterEntry(owner, R.drawable.filter_star_icon,
		        "オススメブログ",
		        true,
		        new String[]{
		            "ameblo_r"
		        },
		        "amebro_r"
		));

        // News
        filterList.add(new FilterEntry(owner, R.drawable.filter_star_icon,
                "オススメニュース",
                false,
                null,
                null
        ));
        ContentValues[] accounts = new NewsFetcher(owner).getAccounts();
        // One entry is added per account row, so repeated usr_id rows would give repeated entries;
        // onCreate removes such rows before its own call.
        for ( int i=0; i<accounts.length; i++ ) {
            String usrId = accounts[ i ].getAsString("usr_id");
            String name = accounts[ i ].getAsString("display_name");
            filterList.add(new FilterEntry(owner, 0,
                    name,
                    true,
                    new String[]{
                        "news", usrId
                    },
                    "news_"+ usrId
            ));
        }

        return filterList;
    }
	
	
    // クリックイベント
	private AdapterView.OnItemClickListener itemClickListener =
	    new SetViewFilterItemClickListener(this);

	View.OnClickListener clickListener =
	    new SetViewFilterCheckListener(this);
	
	/**
	 * 起動処理
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// 画面構築
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.set_view_filter);

        // 重複しているアカウント情報を削除
		Cursor cursor = null;
		Cursor sub = null;
        try {
		    cursor = getContentResolver().query(AccountsContract.CONTENT_URI, null, null, null, null);
		    while( cursor.moveToNext() ) {
		    	String userId = cursor.getString(cursor.getColumnIndex("usr_id"));
			    sub = getContentResolver().query(AccountsContract.CONTENT_URI, null,
			    		 "usr_id=?", new String[] { userId }, null);
			    // moveToFirst skips the first row, so the inner loop runs only when a usr_id has
			    // two or more rows. Each delete matches one of the later rows by its _id.
			    sub.moveToFirst();
			    while( sub.moveToNext() ) {
			    	getContentResolver().delete(AccountsContract.CONTENT_URI, 
			    			"_id=?", new String[] { sub.getString(sub.getColumnIndex("_id")) });
			    }
			    sub.close();
			    // Reset to null so the finally block does not close the same cursor twice.
			    sub = null;
		    }
        }
        finally {
            if (sub != null) { sub.close(); }
            if (cursor != null) { cursor.close(); }
        }

		// フィルター内容の取得
		this.filters = SetViewFilterActivity.loadFilters(this);

		// ユーザーリストView
		filterListView = (ListView)this.findViewById(R.id.setFilterListView);
		// Multiple-choice mode lets several rows show as checked at once; the taps themselves go
		// to itemClickListener.
		filterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// ListAdapter
		this.adapter = new FilterEntryAdapter(
				this, this
				);

        // The adapter is bound only after filters has been loaded.
        filterListView.setAdapter(adapter);
		filterListView.setOnItemClickListener(itemClickListener);
	}
}
