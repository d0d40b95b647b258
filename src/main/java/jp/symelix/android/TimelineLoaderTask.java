/*
 * Timer job that refreshes every timeline source in one pass on the timer's thread. run pauses
 * refreshing, lowers its thread priority and starts a spinner through startLoadingAnimation. It
 * then pulls mixi, Twitter and Facebook (each only when available), Ameblo accounts and feeds, and
 * news, all limited to the last week. Next it deletes rows older than that week, sends a daily
 * usage log and posts PostLoadRunnable to update the screen. errorResId and rotateAnimation are
 * the state the runnables read back.
 */
package jp.symelix.android;

import android.content.ContentResolver;
import android.os.Build;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import jp.symelix.android.news.AccountsContract;
import jp.symelix.android.timeline.TimeLineContract;
import jp.symelix.android.weather.WeatherForecast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class TimelineLoaderTask extends TimerTask {
	TimelineLoaderTask(MainActivity activity) {
		this.activity=activity;
	}
	
	/**
	 * 読み込み中のアニメーションをスタートさせる
	 * @return 読み込み開始時間(unix時間)
	 */
	private int startLoadingAnimation() {
		// Seconds since the epoch minus 604800, one week; this cutoff both limits loading and
		// decides which rows are deleted.
		final int startTime=(int)(System.currentTimeMillis()/1000)-7*24*60*60; //1週間前
		try {
			final ImageView iconView=(ImageView)activity.findViewById(R.id.loadingTimelineIcon);
			float pivotX=iconView.getWidth()/2.0f;
			float pivotY=iconView.getHeight()/2.0f;
			// Before layout the view measures 0, so the pivot falls back to 14 dp, for example 28
			// px at density 2.0.
			if(pivotX<0.1f || pivotY<0.1f) {
				pivotY=pivotX=activity.getResources().getDisplayMetrics().density*14.0f;
			}
			// Makes one full turn every 3 seconds at constant speed, repeating until
			// PostLoadRunnable clears it.
			rotateAnimation=new RotateAnimation(0,360,pivotX,pivotY);
			rotateAnimation.setDuration(3000);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			// View changes go through the handler because this method runs on the timer thread.
			activity.handler.post(new LoadingAnimationRunnable(this, iconView));
		}catch(Exception ex) {
			// A failure here only loses the spinner; the cutoff is still returned.
			logException(ex);
		}
		return startTime;
	}
	
	/**
	 * 例外出力
	 * @param ex
	 */
	private static void logException(Exception ex) {
		Log.e("main",ex.getClass().getName());
		// String.valueOf turns a null message into the text "null" instead of passing null to Log.
		Log.e("main",String.valueOf(ex.getMessage()));
		
	}
	
	/**
	 * 利用ログ送信
	 */
	private void sendUsageLog() {
		try {
			final UserPreferences profileStore=new UserPreferences(activity);
			final long now=System.currentTimeMillis();
			final long last=profileStore.getLastPostLogTimestamp();
			final SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
			// Sends at most once per calendar day in the device time zone: now and the last send
			// must fall on different yyyyMMdd dates.
			if(!format.format(new Date(now)).equals(format.format(new Date(last)))) {
				int genderInt=profileStore.getGender();
				// Gender codes 0 and 1 become "M" and "F"; any other code is sent as an empty
				// value.
				String gender="";
				if(genderInt==0) {
					gender="M";
				}else if(genderInt==1) {
					gender="F";
				}
				final String birthday=profileStore.getBirthdayString();
				final int cityId=WeatherForecast.getSelectedPoint(activity);
				String city="";
				// A point id of 0 means none is selected and is sent as an empty value.
				if(cityId!=0) {
					city=String.valueOf(cityId);
				}
				// Three flags in Twitter, Facebook, mixi order; for example "1,0,1" means only
				// Facebook is unavailable.
				final String sns=((activity.twitterFeed.isAvailable())?"1":"0")
					+","+((activity.facebookFeed.isAvailable())?"1":"0")
					+","+((activity.mixiFeed.isAvailable())?"1":"0");
				String blog="";
				final String[] blogAccounts=activity.amebloFeed.getFavoriteIds();
				// Joins the favourite blog ids with commas, with no leading or trailing comma.
				for(int i=0;i<blogAccounts.length;i++) {
					if(blog.length()>0) {
						blog+=",";
					}
					blog+=blogAccounts[i];
				}
				final List<NameValuePair> params=new ArrayList<NameValuePair>(1);
				params.add(new BasicNameValuePair("sex",gender));
				params.add(new BasicNameValuePair("birth",birthday));
				params.add(new BasicNameValuePair("device",Build.MODEL));
				params.add(new BasicNameValuePair("os","Android"+Build.VERSION.RELEASE));
				params.add(new BasicNameValuePair("city",city));
				params.add(new BasicNameValuePair("sns",sns));
				params.add(new BasicNameValuePair("blog",blog));
				// Pending usage entries travel in the same request and are marked posted only
				// after the server accepts it.
				params.addAll(activity.usingLog.getPendingLogs(now));
				String postBody="";
				// Builds a form-encoded body of name=value pairs joined with &; the one-argument
				// encode uses the platform default charset.
				for(int i=0;i<params.size();i++) {
					if(postBody.length()>0) {
						postBody+="&";
					}
					final NameValuePair param=params.get(i);
					postBody+=URLEncoder.encode(param.getName());
					postBody+="=";
					postBody+=URLEncoder.encode(param.getValue());
				}
				
				final byte[] response=HttpUtil.postBytes(activity.getResources().getString(R.string.api_base)+"userlog.php", postBody.getBytes());
				if(response!=null) {
					// Only a reply starting with "OK" counts as success; otherwise the old
					// timestamp stays, so the next run retries.
					if(new String(response).startsWith("OK")) {
						profileStore.setLastPostLogTimestamp(now);
						activity.usingLog.markPosted(now);
						Log.d("main","Sent Using Log.");
					}else {
						Log.e("main","Send Using Log. Server Error");
					}
				}else {
					Log.d("main","Send Using Log. Communication Error");
				}
			}
		}catch(Exception ex) {
			// Every error is logged and swallowed, so a failed log never stops the refresh.
			Log.e("main","Send Using Log. Other Error");
		}
	}

	@Override
	public final void run() {
		activity.usingLog.recordRunning();
		final long runStart=System.currentTimeMillis();
		Log.d("main","start loading timelines.");
		// Reset so that an error from a previous run is not reported again.
		errorResId=0;
		// Stays true until the end of run, after the screen update has been posted.
		activity.refreshPaused=true;
		
		final Thread thread = Thread.currentThread();
		int prevPrio = thread.getPriority();
		// Lowers the priority one step, never below MIN_PRIORITY, and restores it at the end of
		// run.
		thread.setPriority((prevPrio>Thread.MIN_PRIORITY)? prevPrio-1 : Thread.MIN_PRIORITY);
		
		final int startTime=startLoadingAnimation();
		
		System.gc();

		// One try block covers every source, so an exception skips the remaining sources and the
		// deletion of old rows.
		try {
			if(activity.mixiFeed.isAvailable()) {
				Log.d("main","mixi loading...");
				final long mixiStart=System.currentTimeMillis();
				activity.mixiFeed.loadPosts(startTime);
				Log.d("main","mixi load("+(System.currentTimeMillis()-mixiStart)+")ms");
			}
			if(activity.twitterFeed.isAvailable()) {
				Log.d("main","twitter loading...");
				final long twitterStart=System.currentTimeMillis();
				activity.twitterFeed.syncTimeline(startTime);
				Log.d("main","twitter load("+(System.currentTimeMillis()-twitterStart)+")ms");
			}
			if(activity.facebookFeed.isAvailable()) {
				Log.d("main","facebook loading...");
				final long facebookStart=System.currentTimeMillis();
				activity.facebookFeed.syncFriendPosts(startTime);
				Log.d("main","facebook load("+(System.currentTimeMillis()-facebookStart)+")ms");
			}
			
			Log.d("main","Ameblo Account loading...");
			long time=System.currentTimeMillis();
			activity.amebloFeed.refreshRecommended(startTime);
			Log.d("main","ameblo account load("+(System.currentTimeMillis()-time)+")ms");
			
			Log.d("main","Ameblo rss loading...");
			time=System.currentTimeMillis();
			activity.amebloFeed.refreshFeeds(startTime);
			Log.d("main","ameblo rss load("+(System.currentTimeMillis()-time)+")ms");

			Log.d("main","NEWS loading...");
			time=System.currentTimeMillis();
			activity.newsFeed.fetchNews(startTime);
			Log.d("main","news load("+(System.currentTimeMillis()-time)+")ms");

			//古い情報の削除
			Log.d("main","delete old items...");
			time=System.currentTimeMillis();
			final ContentResolver cr=activity.getContentResolver();
			// Removes timeline and account rows whose timestamp is before the same cutoff, keeping
			// at most a week of data.
			cr.delete(TimeLineContract.CONTENT_URI, "timestamp<?", new String[]{String.valueOf(startTime)});
			cr.delete(AccountsContract.CONTENT_URI, "timestamp<?", new String[]{String.valueOf(startTime)});
			Log.d("main","delete old items("+(System.currentTimeMillis()-time)+")ms");
		}catch(IOException ex) {
			Log.d("main","IOException");
			// An IOException is reported as a communication error; any other exception gets the
			// generic message and a log entry.
			errorResId=R.string.commError;
		}catch(Exception ex) {
			errorResId=R.string.commException;
			logException(ex);
		}
		
		//ログ送信
		sendUsageLog();

		//タイムライン・フィードの更新通知
		System.gc();
		try {
			// The screen update is only posted, so it may run after this method has restored the
			// priority and cleared refreshPaused.
			activity.handler.post(new PostLoadRunnable(this));

			// 不要になったキャッシュデータを消す
			Log.d("main", "purge Old Cache...");
			AppUtils.clearOldCache(activity);

		} catch (Exception ex) {
			logException(ex);
		}

		System.gc();
		
		thread.setPriority(prevPrio);
		Log.d("main","end loading timelines.("+(System.currentTimeMillis()-runStart)+")");
		activity.refreshPaused=false;
	}

	final MainActivity activity;
	/**
	 * Zero means success; PostLoadRunnable reads it on the handler thread to decide whether to
	 * show a toast.
	 */
	int errorResId;
	/**
	 * Built anew by startLoadingAnimation on each run and read by LoadingAnimationRunnable.
	 */
	RotateAnimation rotateAnimation;
}
