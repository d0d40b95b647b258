/*
 * Runs the main screen: a pull-to-refresh timeline list over a managed query on the timeline
 * content provider, narrowed by a filter, plus weather, horoscope, QR, settings, filter and info
 * buttons, an ad view and the user's contact photo. bindTimelineColumn formats single timeline
 * columns (icons, titles, messages, timestamps, category badges) and returns whether it filled the
 * view itself. The static refresh and press helpers repaint the weather and horoscope buttons.
 * Timeline loads run on a Timer every 600000 ms: onResume schedules one from the stored last load
 * time, onPause cancels it, and restartRefreshTimer starts one at once unless refreshPaused is
 * set.
 */
package jp.symelix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import jp.symelix.android.ameblo.AmebloAccountStore;
import jp.symelix.android.facebook.FacebookManager;
import jp.symelix.android.horoscope.HoroscopeData;
import jp.symelix.android.mixi.MixiApi;
import jp.symelix.android.news.NewsFetcher;
import jp.symelix.android.timeline.TimeLineContract;
import jp.symelix.android.twitter.TwitterHelper;
import jp.symelix.android.weather.WeatherForecast;
import jp.symelix.android.weather.WeatherIconMap;

public class MainActivity extends Activity {

	/**
	 * Gets a fresh adapter and fresh listeners from each loadTimeline call.
	 */
	PullToRefreshListView timelineListView;
	TimelineAdapter timelineAdapter;
	int scrollPosition, scrollTop;// 復帰時のスクロール状態を保存するのに使う
	boolean refreshPaused;// タイムライン読み込みを停止しているかどうか
	/**
	 * Holds the filter built by the latest loadTimeline call; its extras supply the query
	 * selection, its arguments and the label text.
	 */
	private Intent filterIntent;

	/**
	 * Created in onResume, so onPause and restartRefreshTimer rely on onResume having run first.
	 */
	private Timer refreshTimer;// タイムライン読み込みを行うための汎用タイマー
	// 各サービスと接続するインスタンス群
	NewsFetcher newsFeed;
	AmebloAccountStore amebloFeed;
	MixiApi mixiFeed;
	TwitterHelper twitterFeed;
	FacebookManager facebookFeed;
	// このアプリの起動時間を統計するクラス
	UsingLog usingLog;

	/**
	 * Formats timeline timestamps in bindTimelineColumn, for example "2011/03/05 14:07".
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Height in pixels of every category badge; badge widths are scaled from it.
	 */
	private int iconSizePx;
	Handler handler;
	/**
	 * 占いボタンをアクティブまたは非アクティブにします
	 * @param active
	 */
	final View updateHoroscopeButton(boolean active) {
		View button = findViewById(R.id.horoscopeButton);
		// The tapped image is used when active and the normal one otherwise; the button is
		// returned so callers can chain setOnClickListener, as onCreate does.
		int drawableResId = active ?  R.drawable.fortune_btn_tap: R.drawable.fortune_btn_normal;
		button.setBackgroundResource(drawableResId);

		return button;
	}

	/**
	 * 天気ボタンをアクティブまたは非アクティブにします
	 * @param active
	 */
	final View updateWeatherButton(boolean active) {
		View button = findViewById(R.id.weatherButton);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Day images cover hours 6 through 17. At hour 17 the day image is used; at hour 18, or at
		// hour 5, the night image.
		int drawableResId = 6 <= hour && hour < 18 ?
				(active ? R.drawable.weather_btn_tap : R.drawable.weather_btn_normal)
				: (active ? R.drawable.weather_btn_night_tap : R.drawable.weather_btn_night_normal);
		button.setBackgroundResource(drawableResId);
		return button;
	}

	/**
	 * Also called for request code 4 in onActivityResult, which replaces every feed instance with
	 * a new one.
	 */
	private void initFeeds() {
		newsFeed = new NewsFetcher(this);
		amebloFeed = new AmebloAccountStore(this);
		mixiFeed = new MixiApi(this);
		twitterFeed = new TwitterHelper(this);
		facebookFeed = new FacebookManager(this);

	}
	
	/**
	 * Assigned in onCreate and reloaded on each onResume.
	 */
	private WebView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		// A launching intent with no data is given the timeline content URI as its data.
		if (intent.getData() == null) {
			intent.setData(TimeLineContract.CONTENT_URI);
		}
		setContentView(R.layout.main);

		usingLog = new UsingLog(this);
		// Together with recordRunning in onResume and accumulateSpan in onDestroy, this feeds
		// usage timing.
		usingLog.recordLaunch();

		// 時刻の表示形式を設定
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		// タイムラインのアイコンサイズを設定
		float density = getResources().getDisplayMetrics().density;
		// Converts 13 dp to pixels with a rounding term. At density 2.0 this gives (int)(26 + 0.8)
		// = 26; at 1.5, (int)(19.5 + 0.8) = 20.
		iconSizePx = (int)(13 * density + 0.8f);

		// ThanksをWebページで開く
		final UserPreferences prefs = new UserPreferences(this);
		// The thanks page is marked as shown only after its fetch returns bytes, so a failed fetch
		// is tried again on the next create. The fetch runs off the UI thread.
		if (!prefs.hasThanks()) {
			final String thanksUrl = getResources().getString(R.string.thanks_url);
			new AsyncTask<Object, Object, byte[]>() {
				@Override
				protected byte[] doInBackground(Object... params) {
					return HttpUtil.fetchBytes(thanksUrl);
				}

				@Override
				protected void onPostExecute(byte[] thanksHtml) {
					if (thanksHtml != null) {
						// The downloaded bytes serve only as a reachability check; the page itself
						// is opened by URL in whatever app handles ACTION_VIEW.
						Intent thankIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(thanksUrl));
						startActivity(thankIntent);
						prefs.markThanks();
					}
				}
			}.execute();
		}

		findViewById(R.id.mainPhotoImageView).setOnClickListener(new ProfileOpenListener(this));

		View qrButton = findViewById(R.id.mainQrButton);
		qrButton.setOnClickListener(new QrButtonListener(this, qrButton));
		View setButton = findViewById(R.id.mainSetButton);
		setButton.setOnClickListener(new SettingButtonListener(this, setButton));
		TextView filterTextView = ((TextView) findViewById(R.id.timelineFilterTextView));
		filterTextView.setOnClickListener(new FilterButtonListener(this, filterTextView));
		// Both update methods return their button, so the initial normal background and the click
		// listener are set in one step.
		updateWeatherButton(false).setOnClickListener(new WeatherButtonListener(this));
		updateHoroscopeButton(false).setOnClickListener(new HoroscopeButtonListener(this));
		ImageView infoImageView = ((ImageView)findViewById(R.id.mainInfoButtonImageView));
		infoImageView.setOnClickListener(new InfoButtonListener(this, infoImageView));

		// Must be assigned before loadTimeline, which sets the adapter and listeners on this list.
		timelineListView = (PullToRefreshListView)findViewById(R.id.myTimeLine);
		timelineListView.setOnRefreshListener(new RefreshListener(this));
		loadTimeline();

		// 広告を表示
		adView = AppUtils.addNendAdView((LinearLayout)findViewById(R.id.mainAdLayout));

		// SNSと接続するクラス群
		initFeeds();
		handler = new Handler();
		
	}


	/**
	 * Reads the filter built by SetViewFilterActivity, shows its name on the filter label and
	 * rebinds the list to a new cursor. It runs from onCreate and again when the filter or
	 * settings screens return.
	 */
	private void loadTimeline() {
		// フィルタ機能（設定画面で表示する項目を選択可能になります）
		filterIntent = SetViewFilterActivity.buildFilterIntent(this);
		// "select" and "array" become the query's selection and selection arguments exactly as
		// they arrive.
		String where = filterIntent.getStringExtra("select");
		String[] args = filterIntent.getStringArrayExtra("array");
		String filterName = filterIntent.getStringExtra("name");
		((TextView) findViewById(R.id.timelineFilterTextView)).setText(filterName);

		Cursor c = managedQuery(TimeLineContract.CONTENT_URI, null, where, args, null);
		startManagingCursor(c); 
		timelineAdapter = new TimelineAdapter(this, this, c);
		timelineListView.setAdapter(timelineAdapter);
		timelineListView.setHeaderDividersEnabled(true);
		timelineListView.setOnItemClickListener(new TimelineItemClickListener(this));
		timelineListView.setOnScrollListener(new TimelineScrollListener(this));
		timelineListView.setScrollbarFadingEnabled(true);
	}

	/**
	 * Returns true when it has set the view itself and false otherwise. Any exception, including a
	 * null or unparsable value, is printed and also yields false.
	 */
	final boolean bindTimelineColumn(View view, Cursor cursor, int columnIndex) {
		try {
			String value = cursor.getString(columnIndex);
			if (columnIndex == cursor.getColumnIndex("icon_uri")) {

				// プロフィール画像
				if (value.startsWith("http")){
					Bitmap profileBitmap = AppUtils.loadCachedBitmap(this, value);
					((ImageView)view).setImageBitmap(profileBitmap);
				}
				else {
					// A non-numeric value throws here and falls through to the outer catch, so the
					// method returns false; an id of 0 leaves the image untouched but still
					// returns true.
					int resid = Integer.parseInt(value);
					if (resid != 0) {
						((ImageView)view).setImageResource(resid);
					}
				}
				return true;
			}
			// Only ameblo rows whose user id has a genre name get their title replaced. Every
			// other row, and any failed lookup, returns false without setting the view.
			if (columnIndex == cursor.getColumnIndex("title")) {
				// タイトル
				try {
					String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
					String usrId = cursor.getString(cursor.getColumnIndexOrThrow("usr_id"));
					if (category.startsWith("ameblo")) {
						String name = amebloFeed.getGenreName(usrId);
						if (name != null) {
							((TextView)view).setText(name);
							return true;
						}
					}
				} catch (Exception e) {
				}
				return false;
			}
			if (columnIndex == cursor.getColumnIndex("message")) {
				// メッセージ
				String prefix = "";
				// For ameblo rows, the trimmed account name is put in parentheses before the
				// message, so a name "abc " gives "(abc)"; a failed lookup leaves no prefix.
				try {
					String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
					if (category.startsWith("ameblo")) {
						String usrId = cursor.getString(cursor.getColumnIndexOrThrow("usr_id"));
						String name = amebloFeed.getNameByAmebloId(usrId).trim();
						prefix = "(" + name + ")";
					}

				} catch (Exception e) {
				}
				// Joining the parsed HTML to a String keeps only its plain text, so link and style
				// spans are dropped.
				String message = prefix + Html.fromHtml(value);
				((TextView)view).setText(message);
				return true;
			}
			if (columnIndex == cursor.getColumnIndex("timestamp")) {
				// タイムスタンプ
				Date d = new Date(cursor.getInt(columnIndex)*1000L);
				((TextView)view).setText(dateFormat.format(d));
				return true;
			}
			// SNS種別を表す小さなアイコン
			if (columnIndex == cursor.getColumnIndex("category")) {
				boolean isNews = TimeLineContract.isNews(value);
				// News rows also count as Twitter here, so they get the Twitter badge further
				// down.
				boolean isTwitter = TimeLineContract.isTwitterOrNews(value);
				boolean isMixi = TimeLineContract.isMixi(value);
				boolean isFacebook = TimeLineContract.isFacebook(value);
				boolean isRecommended = TimeLineContract.isOctoba(value);
				boolean isAmeblo = TimeLineContract.isAmeblo(value);
				// Star visibility
				boolean showStar = isNews || isRecommended;
				if (isAmeblo) {
					try {
						String usrId = cursor.getString(cursor.getColumnIndexOrThrow("usr_id"));
						String type = amebloFeed.getTypeByAmebloId(usrId);
						// matches needs the whole string to fit, so a type of exactly "recomended"
						// gets no star while "recomended_x" does.
						if (type.matches("recomended.+")) {
							showStar = true;
						}
					} catch (Exception e) {
					}
				}

				LinearLayout layout = (LinearLayout)view;
				final int height = iconSizePx;
				// Row views are recycled by the list, so badges left from an earlier row are
				// removed before new ones are added.
				layout.removeAllViews();

				// Add star
				if (showStar) {
					ImageView image = new ImageView(view.getContext());
					// Widths are scaled from a 32-unit height with integer division. At 26 px the
					// star is 26 wide, the Twitter badge 26*120/32 = 97, the mixi logo 63 and the
					// small mixi icons 21.
					int w = height*32/32;
					image.setImageResource(R.drawable.recommend_star_icon);
					layout.addView(image, w, height);
				}
				// Add SNS icon
				if (isNews || isTwitter) {
					ImageView image = new ImageView(view.getContext());
					int w = height*120/32;
					image.setImageResource(R.drawable.twitter_icon);
					layout.addView(image, w, height);
				} else if (isMixi) {
					// The diary and voice categories add a small extra icon before the mixi logo;
					// the logo itself is added for every mixi row.
					if (value.equals("mixi_diary")) {
						ImageView image = new ImageView(view.getContext());
						int w = height*26/32;
						image.setImageResource(R.drawable.mixi_diary_icon);
						layout.addView(image, w, height);
					}
					else if (value.equals("mixi_voice")) {
						ImageView image = new ImageView(view.getContext());
						int w = height*26/32;
						image.setImageResource(R.drawable.mixi_voice_icon);
						layout.addView(image, w, height);
					}
					ImageView image = new ImageView(view.getContext());
					int w = height*78/32;
					image.setImageResource(R.drawable.mixi_icon);
					layout.addView(image, w, height);
				} else if (isFacebook) {
					ImageView image = new ImageView(view.getContext());
					int w = height*32/32;
					image.setImageResource(R.drawable.facebook_icon);
					layout.addView(image, w, height);
				} else if (isAmeblo) {
					// Use text icon
					TextView textIcon = new TextView(view.getContext());
					textIcon.setText("アメブロ");
					textIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					layout.addView(textIcon);
				}

				return true;
			}

		} catch (Exception e) { e.printStackTrace();}
		return false;
	}		

	/**
	 * Reads the data rows of the contact id saved in preferences and decodes any photo blob it
	 * finds. With several photo rows, the last one holding a blob decides. With no photo, no
	 * matching contact or a failed decode, the bundled user icon is shown.
	 */
	private void loadProfilePhoto() {
		UserPreferences preferences = new UserPreferences(this);
		long contactId = preferences.getLookupContactId();
		// "contact_id" is the data table's link to the owning contact.
		final String SELECTION = "contact_id=?";
		String[] selArgs = { String.valueOf(contactId) };
		Cursor cursor = null;
		Bitmap bitmap = null;
		try {
			cursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, 
					new String[] { 
							ContactsContract.Contacts.Data.MIMETYPE, 
							ContactsContract.CommonDataKinds.Photo.PHOTO, 
							ContactsContract.CommonDataKinds.Nickname.NAME,
					}, SELECTION, selArgs, null);

			while (cursor.moveToNext()) {
				String mimeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));	
				if (mimeStr.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
					byte[] img = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
					if (img != null) {
						bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		ImageView photoView = (ImageView)findViewById(R.id.mainPhotoImageView);
		if (bitmap == null) {
			photoView.setImageResource(R.drawable.user_icon);
		} else {
			photoView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 天気ボタンに天気アイコンと気温を表示します
	 */
	static View refreshWeatherButton(MainActivity activity) {
		// Resets the button to its normal background before repainting its contents.
		activity.updateWeatherButton(false);
		View button = activity.findViewById(R.id.weatherButton);
		ImageView iconView = (ImageView) activity.findViewById(R.id.weatherButtonImageView);
		TextView temperatureView = (TextView) activity.findViewById(R.id.weatherButtonTextView);
		TextView messageView = (TextView) activity.findViewById(R.id.weatherButtonTextView2);
		// A selected point of 0 or less counts as no region chosen, so only a fixed three-line
		// message is shown.
		if (WeatherForecast.getSelectedPoint(activity) <= 0) {
			iconView.setImageDrawable(null);
			temperatureView.setText(null);
			messageView.setText("\u5929\u6c17\u60c5\u5831\n\u5730\u57df\n\u672a\u8a2d\u5b9a");
		} else {
			WeatherForecast[] infos = WeatherForecast.loadForecasts(activity);
			// A weather code of 0 in the first forecast counts as not yet fetched, so a fixed
			// message replaces the icon and temperature.
			if (infos[0].getWeatherCode() == 0) {
				iconView.setImageDrawable(null);
				temperatureView.setText(null);
				messageView.setText("\u5929\u6c17\u60c5\u5831\n\u672a\u53d6\u5f97");
			} else {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				WeatherIconMap icons = new WeatherIconMap();
				// Uses the same day window, hours 6 through 17, as updateWeatherButton.
				if (6 <= hour && hour < 18) {
					icons.loadDayIcons();
				} else {
					icons.loadNightIcons();
				}
				// Shows the first forecast's maximum temperature with a fixed suffix.
				temperatureView.setText(String.valueOf(infos[0].getMaxTemp()) + "\u2103");
				messageView.setText(null);
				// The icon is looked up with the weather code as a string key.
				iconView.setImageResource(icons.getIconResId(String.valueOf(infos[0].getWeatherCode())));
			}
		}
		return button;
	}

	/**
	 * 占いボタンに誕生日の星座とそのランキングを表示します
	 */
	static View refreshHoroscopeButton(MainActivity activity) {
		int sign = 0;
		activity.updateHoroscopeButton(false);
		View button = activity.findViewById(R.id.horoscopeButton);
		ImageView iconView = (ImageView) activity.findViewById(R.id.horoscopeButtonImageView);
		TextView rankView = (TextView) activity.findViewById(R.id.horoscopeButtonTextView);
		TextView messageView = (TextView) activity.findViewById(R.id.horoscopeButtonTextView2);
		UserPreferences prefs = new UserPreferences(activity);
		int[] birthday = prefs.getBirthday();
		int year = birthday[0];
		int month = birthday[1];
		int day = birthday[2];
		// 誕生日から星座の番号（0:牡羊座 〜 11:魚座、未設定は-1）を求める
		if (day == 0) {
			// A day of 0 means no birthday is set, which leads to the "not set" message below.
			sign = -1;
		} else {
			// The birthday and every boundary go through the same deprecated Date(year, month,
			// day) constructor, so they share one month numbering; out-of-range values such as
			// month 12 roll into the next year on both sides.
			Date date = new Date(year, month, day);
			// Trace for month 4, day 10: not before 1/20, 2/19 or 3/21, but before 4/20, so no
			// branch assigns and sign stays 0. For month 7, day 1, the chain stops at 7/23, giving
			// sign 3.
			if (!date.before(new Date(year, 1, 20))) {
				if (date.before(new Date(year, 2, 19))) {
					sign = 10;
				} else if (date.before(new Date(year, 3, 21))) {
					sign = 11;
				} else if (!date.before(new Date(year, 4, 20))) {
					if (date.before(new Date(year, 5, 21))) {
						sign = 1;
					} else if (date.before(new Date(year, 6, 22))) {
						sign = 2;
					} else if (date.before(new Date(year, 7, 23))) {
						sign = 3;
					} else if (date.before(new Date(year, 8, 23))) {
						sign = 4;
					} else if (date.before(new Date(year, 9, 23))) {
						sign = 5;
					} else if (date.before(new Date(year, 10, 24))) {
						sign = 6;
					} else if (date.before(new Date(year, 11, 22))) {
						sign = 7;
					} else if (date.before(new Date(year, 12, 22))) {
						sign = 8;
					} else {
						sign = 9;
					}
				}
			} else {
				// Dates before the first boundary, like those after the last, get sign 9.
				sign = 9;
			}
		}
		String birthdayDigits = prefs.getBirthdayString();
		Integer.parseInt(birthdayDigits.length() <= 0 ? "00000000" : birthdayDigits);
		HoroscopeData[] rankings = HoroscopeData.getHoroscopes(activity);
		if (sign < 0) {
			iconView.setImageDrawable(null);
			rankView.setText(null);
			messageView.setText("\u661f\u5360\u3044\n\u8a95\u751f\u65e5\n\u672a\u8a2d\u5b9a");
		} else {
			// Indexes the rankings by sign, so getHoroscopes must return at least 12 entries in
			// the same order as the icon table below.
			String rank = rankings[sign].getRank();
			iconView.setImageResource((new int[]{R.drawable.astro_ranking_aries, R.drawable.astro_ranking_taurus,
					R.drawable.astro_ranking_gemini, R.drawable.astro_ranking_cancer, R.drawable.astro_ranking_leo,
					R.drawable.astro_ranking_virgo, R.drawable.astro_ranking_libra, R.drawable.astro_ranking_scorpio,
					R.drawable.astro_ranking_sagittarious, R.drawable.astro_ranking_capricorn,
					R.drawable.astro_ranking_aquarius, R.drawable.astro_ranking_pisces})[sign]);
			// A missing rank shows fixed text; otherwise the rank is wrapped in a fixed prefix and
			// suffix.
			if (rank == null) {
				rankView.setText("\u672a\u53d6\u5f97");
			} else {
				rankView.setText("\u7b2c" + rank + "\u4f4d");
			}
			messageView.setText(null);
		}
		return button;
	}

	static View pressWeatherButton(MainActivity activity) {
		// The press helpers switch to the tapped image; the refresh helpers switch back to the
		// normal one.
		return activity.updateWeatherButton(true);
	}

	static View pressHoroscopeButton(MainActivity activity) {
		return activity.updateHoroscopeButton(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TextView filterTextView = ((TextView) findViewById(R.id.timelineFilterTextView));
		switch (requestCode) {
		case 5:
			updateWeatherButton(false);
			break;
		case 6:
			updateHoroscopeButton(false);
			break;
		case 4:
			// Feeds are rebuilt before the timeline is reloaded.
			initFeeds();
			loadTimeline();
			if(data != null && data.getBooleanExtra("added", false)) {
				// 設定が追加された場合のみリフレッシュ再開: the load is marked as due, so onResume,
				// which follows, starts it at once on its own timer.
				getSharedPreferences("main", MODE_PRIVATE).edit().remove("lastLoadTime").commit();
			}
			break;
		case 3:
			loadTimeline();
			// Restores the filter label's normal pulldown background after the filter screen
			// returns.
			filterTextView.setBackgroundResource(R.drawable.pulldown_normal);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}


	/**
	 * A cancelled Timer cannot schedule again, so a new one is created; it loads at once and then
	 * every 600000 ms (10 minutes). Nothing happens while refreshPaused is true.
	 */
	final void restartRefreshTimer() {
		if (!refreshPaused) {
			refreshTimer.cancel();
			refreshTimer  = new Timer();
			refreshTimer.schedule(new TimelineLoaderTask(this), 0, 600000);
		}
	}


	@Override
	protected void onDestroy() {
		// Adds this session's span to the usage log before the activity is torn down.
		usingLog.accumulateSpan();
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		// Stops pending and periodic loads while the screen is hidden; onResume creates a new
		// Timer because a cancelled one cannot be reused.
		refreshTimer.cancel();
		super.onPause();
	}


	@Override
	protected void onResume() {
		SharedPreferences pref = getSharedPreferences("main", MODE_PRIVATE);
		long now = System.currentTimeMillis();
		// If the last load was 100000 ms ago, the next one runs after 500000 ms. With no stored
		// time the default 0 makes dueTime long past, so the delay is 0 and loading starts
		// immediately.
		long dueTime = pref.getLong("lastLoadTime", 0) + 600000;
		int initialDelay = dueTime > now ? (int)(dueTime - now) : 0;

		refreshTimer = new Timer();
		refreshTimer.schedule(new TimelineLoaderTask(this), initialDelay, 600000);
		// Restores the saved scroll state to the list.
		timelineListView.setSelectionFromTop(scrollPosition, scrollTop);
		// Resets the QR, settings and info buttons to their normal images.
		findViewById(R.id.mainQrButton).setBackgroundResource(R.drawable.qr_btn_normal);
		findViewById(R.id.mainSetButton).setBackgroundResource(R.drawable.set_btn_normal);
		((ImageView)findViewById(R.id.mainInfoButtonImageView)).setImageResource(R.drawable.info_btn_normal);
		// Reloaded on every resume, so a changed contact or photo appears when the user returns.
		loadProfilePhoto();
		new LoadAsyncTask(this).execute();
		usingLog.recordRunning();
		
		adView.reload();
		System.gc();
		super.onResume();
	}


	
}
