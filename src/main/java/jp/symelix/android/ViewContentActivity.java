/*
 * Shows one timeline post whose content URI arrives as the Intent data. loadContentValues copies
 * that post's columns, all as strings, into a ContentValues. onCreate picks a layout from its
 * category: a missing post closes the screen, and two categories open the post's link in a browser
 * and close. Blog categories get the blog layout, with the author account from loadBlogEntry, and
 * the rest get the general layout. Both layouts end with an ad view that onResume reloads.
 */
package jp.symelix.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.symelix.android.ameblo.AmebloAccountContract;
import jp.symelix.android.ameblo.AmebloAccountStore;
import jp.symelix.android.timeline.TimeLineContract;

/**
 * 閲覧画面・個別投稿を表示する
 */
public class ViewContentActivity extends Activity {

	/** ブログのアカウント情報 */
	ContentValues blogAccount;

	/** 投稿のURL */
	Uri jumpUri;

	/** 投稿のURI */
	private Uri contentUri;

	/** 投稿のイメージ */
	private Bitmap image;

	/** アド表示・ビュー */
	private WebView adView;



	/**
	 * 表示コンテンツ取得
	 *
	 * @return 表示コンテンツ(ContentValues)
	 */
	private ContentValues loadContentValues() {
		ContentValues contentValues = null;
		Cursor cur = null;
		try {
			contentValues = new ContentValues();
			cur = getContentResolver().query(contentUri, null, null, null, null);
			// Only the first row is read; if the URI gives no row or the query throws, an empty
			// ContentValues is returned rather than null, so callers can read keys without a null
			// check.
			if ( cur.moveToNext() ) {				
				String[] cols = cur.getColumnNames();
				int colCount = cur.getColumnCount();
				for ( int i=0; i<colCount; i++ ) {
					// Every column is stored as a string; getAsLong later converts the timestamp
					// back to a number.
					contentValues.put(cols[i], cur.getString(i));
				}
			}
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			if ( cur != null ) {
				cur.close();
			}
		} 
		return contentValues;
	}


	/**
	 * ブログのアカウント情報をロードする
	 *
	 * @param usrId 確認するユーザID
	 */
	private void loadBlogEntry(String usrId) {
	    blogAccount = null;
		Cursor cur = null;
		try {
			// The local blog-account table is searched first by ameblo_id; AmebloAccountStore is
			// asked only when it has no row.
			cur = this.getContentResolver().query(AmebloAccountContract.CONTENT_URI,
					null,
					"ameblo_id=?", new String[]{ usrId },
					null);
			if ( cur.moveToNext() ) {
				blogAccount = new ContentValues();
				String[] cols = cur.getColumnNames();
				for ( int i=0; i<cur.getColumnCount(); i++ ) {
					blogAccount.put(cols[i], cur.getString(i));
				}
			}
			else {
				AmebloAccountStore store = new AmebloAccountStore(this);
				blogAccount = store.getOrFetchEntry(usrId);
			}
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
        finally {
            if (cur != null) {
                cur.close();
            }
        }
		// When both lookups fail, the user id serves as the name and the type is "recomended", so
		// the favorite button stays available.
		if ( blogAccount == null ) {
			blogAccount = new ContentValues();
			blogAccount.put("ameblo_id", usrId);
			blogAccount.put("name", usrId);
			blogAccount.put("type", "recomended");
		}
	}


	/**
	 * 起動処理
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    Intent intent = getIntent();
	    // contentUri must be set before loadContentValues, which queries it.
	    this.contentUri = intent.getData();

		ContentValues cv = this.loadContentValues();
		String category = null;

		// 閲覧する対象のタイムライン URI
		// A post without a link leaves jumpUri null, which disables the continue button below.
		jumpUri = cv.getAsString("jump_uri") == null ? null : Uri.parse(cv.getAsString("jump_uri"));

		// 画面ビルド作成
		category = cv.getAsString("category");

		// A post that is no longer stored has nothing to show.
		if ( category == null ) {
			this.finish();
		}
        // octoba・mixi日記はIntentを使ってブラウザ表示させる
		else if ( category.equals("octoba") ||
		        category.equals("mixi_diary") ) {
			// These two categories have no in-app layout; the post's link opens in a browser
			// activity and this screen closes.
			Intent browseIntent = new Intent(Intent.ACTION_VIEW, jumpUri);
			this.startActivity(browseIntent);
			this.finish();
		}
		else if ( TimeLineContract.isAmeblo(category) ) {
			// Ameblo
			this.setContentView(R.layout.view_content_blog);
			TextView barText = (TextView)this.findViewById(R.id.viewContentBlogTitleBarTextView);
			barText.setText("アメブロ");
			TextView titleText = (TextView)findViewById(R.id.viewContentBlogTitleTextView);
			titleText.setText(cv.getAsString("title"));
			TextView channelText = (TextView)findViewById(R.id.viewContentBlogChannelTextView);
			// Always leaves this.blogAccount non-null; see the fallback at the end of
			// loadBlogEntry.
			this.loadBlogEntry(cv.getAsString("usr_id"));
			// name is null only when the account row holds no name value; the channel line is then
			// hidden but keeps its space.
			String name = this.blogAccount.getAsString("name");
			if ( name == null ) {
			    channelText.setVisibility(View.INVISIBLE);
			}
			else {
			    channelText.setText(name);
			}
			TextView viewText = (TextView)findViewById(R.id.viewContentBlogTextView);
			viewText.setText(Html.fromHtml(cv.getAsString("message")));
			long ts = cv.getAsLong("timestamp");
			// The stored timestamp is in seconds; for example, 1000 becomes new Date(1000000), one
			// thousand seconds after the epoch.
			Date viewDate = new Date( ts*1000 );
			TextView timeText = (TextView)findViewById(R.id.viewContentBlogTimeStampTextView);
			timeText.setText(viewDate.toLocaleString());
			Button favoriteButton = (Button)findViewById(R.id.addFavoriteButton);
			// Only an account of type "favorite" hides the add button; any other type, the
			// fallback included, gets the click listener.
			if ( this.blogAccount.getAsString("type").equals("favorite") ) {
				favoriteButton.setVisibility(View.GONE);
			}
			else {
				favoriteButton.setOnClickListener(new AmebloFavoriteClickListener(this));
			}
			Button viewContinueButton = (Button)findViewById(R.id.viewContinueButton);
			if ( jumpUri == null ) {
			    viewContinueButton.setEnabled(false);
			}
			else {
			    viewContinueButton.setOnClickListener(new ViewContentBrowseListener(this));
			}
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.viewContentBlogAdLayout);
			adView = AppUtils.addNendAdView(adLayout);
		}
		else {
			// Twitter・mixi・Facebook
			this.setContentView(R.layout.view_content);

            // サービス名とユーザ名の分解・取得
            String userName = "";
            String sub = "";
            if ( category != null ) {
                // A "news" post first gets the recommended-account subtitle and then falls into
                // the same branch as its service group, which swaps category for the service label
                // and shows "@" plus usr_id as the user name.
                if ( category.equals("news") ) sub = "オススメTwitterアカウント";
                if ( TimeLineContract.isTwitterOrNews(category) ) {
                    category = "Twitter";
                    userName = "@" + cv.getAsString("usr_id");
                }
                else if ( TimeLineContract.isMixi(category) ) {
                    category = "mixi";
                    sub = "mixi ボイス";
                }
                else if ( TimeLineContract.isFacebook(category) ) {
                    category = "Facebook";
                }
            }

            // バータイトルにサービス名を表示する
			TextView barText = (TextView)findViewById(R.id.viewContentTitleBarTextView);
			barText.setText(category);
			TextView subText = (TextView)findViewById(R.id.viewContentPreTitleTextView);
			subText.setText(sub);
			// The star icon is added only to posts that got a subtitle.
			if ( sub.length() > 0 ) {
			    subText.setCompoundDrawablesWithIntrinsicBounds ( R.drawable.recommend_star_icon , 0,0,0);
			}
			TextView titleText = (TextView)findViewById(R.id.viewContentTitleTextView);
			titleText.setText(cv.getAsString("title"));
            TextView subTitleText = (TextView)findViewById(R.id.viewContentSubTitleTextView);
            subTitleText.setText(userName);

            // 内容の表示
			TextView viewText = (TextView)findViewById(R.id.viewContentTextView);

			viewText.setText( Html.fromHtml( cv.getAsString("message") ) );

            // アイコン・画像の表示
            Bitmap iconBmp = AppUtils.loadCachedBitmap(this, cv.getAsString("icon_uri"));
            ImageView iconImageView= (ImageView)findViewById(R.id.viewContentIconImageView);
            iconImageView.setImageBitmap(iconBmp);
			String imageUri = cv.getAsString("image_uri");
			// The image is optional; a missing or empty image_uri leaves the image view as laid
			// out.
			if ( imageUri != null && imageUri.length() > 0 ) {
				this.image = AppUtils.loadCachedBitmap(this, imageUri);
				ImageView imageImageView = (ImageView)findViewById(R.id.viewContentImageView);
				// The cached bitmap is shown at twice its pixel size, e.g. 120×90 gets a 240×180
				// layout.
				int w = this.image.getWidth() * 2; 
				int h = this.image.getHeight() * 2;
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(w, h);
				imageImageView.setLayoutParams(imageParams);
				imageImageView.setImageBitmap(this.image);
            }

            // 投稿日
			long ts = cv.getAsLong("timestamp");
			Date viewDate = new Date( ts*1000 );
			TextView timeText = (TextView)findViewById(R.id.viewContentTimeStampTextView);
			timeText.setText(viewDate.toLocaleString());

			// 「続きを読む」ボタン
            Button viewContinueButton = (Button)findViewById(R.id.viewContinueButton);
            if ( jumpUri == null ) {
                viewContinueButton.setEnabled(false);
            }
            else {
                viewContinueButton.setOnClickListener(new ViewContentLinkListener(this));
            }

			// 広告の表示
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.viewContentAdLayout);
			adView = AppUtils.addNendAdView(adLayout);

		}
	}


	/*
	 * Activityが再び表示された → 広告ビューを更新する
	 */
	@Override
	protected void onResume() {
		// Reloads the ad each time the screen comes back to the front.
		adView.reload();
		super.onResume();
	}
}
