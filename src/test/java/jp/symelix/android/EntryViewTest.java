/*
 * Drives the entry screen from the main timeline. Each test fills the timeline and account
 * providers through the content resolver, launches the main screen through HostSupport, taps a
 * list row and builds the activity from the intent that the tap started. The helpers share NOW and
 * the rows list, so row i is both the i-th list item and rows.get(i), which tap checks before
 * returning. Network answers come from files written under the temporary folder, so
 * HostSupport.install comes before inserting rows or launching.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.symelix.android.ameblo.AmebloAccountContract;
import jp.symelix.android.timeline.TimeLineContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Entry view and adding a blog to favourites from it, with real pixels as in the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryViewTest {
	/**
	 * Root of the files the network answers from; each test gets a fresh folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Seconds, not milliseconds, less ten so every row lies in the past; row i gets NOW - 60i (row
	 * 3 is NOW - 180), so newer rows come first in the list.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 - 10;
	/**
	 * Content URIs in insertion order, so rows.get(i) is the URI that tap expects the entry view
	 * to receive for row i.
	 */
	private final List<Uri> rows = new ArrayList<>();

	/** Inserts a row i minutes old, so it is row i of the main list. */
	private void row(int i, String category, String usrId, String image) {
		ContentValues v = new ContentValues();
		v.put("category", category);
		v.put("src_id", "s" + i);
		v.put("usr_id", usrId);
		v.put("title", "title" + i);
		// The message holds markup, and the tests expect only "text" + i on screen, so the entry
		// view shows the text without the tags.
		v.put("message", "<b>text" + i + "</b>");
		v.put("timestamp", NOW - i * 60);
		// Every row shares one icon URL; only the second test writes a file for it, so only there
		// can the icon load.
		v.put("icon_uri", "http://img.example/pic.png");
		v.put("image_uri", image);
		v.put("jump_uri", "http://jump.example/" + i);
		rows.add(RuntimeEnvironment.getApplication().getContentResolver().insert(TimeLineContract.CONTENT_URI, v));
	}

	private static void account(String id, String type, String name) {
		ContentValues v = new ContentValues();
		v.put("ameblo_id", id);
		v.put("type", type);
		v.put("name", name);
		v.put("timestamp", NOW);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AmebloAccountContract.CONTENT_URI, v);
	}

	/**
	 * Reads col from the first row matching where; the caller must pass a filter that matches,
	 * because the result of moveToFirst is not checked.
	 */
	private static String column(Uri uri, String col, String where, String arg) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, new String[] {arg}, null);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(col));
		c.close();
		return value;
	}

	/** Taps row i of the main list and returns the entry view it starts. */
	private ActivityController<ViewContentActivity> tap(MainActivity main, int i) {
		ListView list = (ListView) main.findViewById(R.id.myTimeLine);
		// Position i + 1 because position 0 of the list is its pull-to-refresh header, so row i
		// sits one below it.
		list.performItemClick(null, i + 1, list.getItemIdAtPosition(i + 1));
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(rows.get(i), it.getData());
		// Returned unstarted, so the caller picks setup() for a full start or create() when
		// onCreate alone decides the outcome.
		return Robolectric.buildActivity(ViewContentActivity.class, it);
	}

	private Activity open(MainActivity main, int i) {
		return tap(main, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertOpensBrowser(Activity a, int i) {
		// Takes the next started intent off the queue, so each call checks the one start caused by
		// the last click.
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://jump.example/" + i, browse.getDataString());
	}

	@Test
	public void blogEntryShowsTheBlogLayout() throws Exception {
		File root = tmp.getRoot();
		HostSupport.install(root);
		// User "fed" has no account row, so its channel name can only come from this feed's title.
		HostSupport.answer(root, "feedblog.ameba.jp/rss/ameblo/fed",
				"<rss><channel><title>フィードの日記</title><item><title>x</title></item></channel></rss>");
		account("rec", "recomended1", "Rの日記");
		account("fav", "favorite", "Fの日記");
		row(0, "ameblo_r", "rec", null);
		row(1, "ameblo", "fav", null);
		row(2, "ameblo_r", "fed", null);
		// "gone" has neither an account nor a feed, so its channel text falls back to the user id,
		// as names shows.
		row(3, "ameblo_r", "gone", null);
		MainActivity main = HostSupport.launchMain();

		String[] names = {"Rの日記", "Fの日記", "フィードの日記", "gone"};
		for (int i = 0; i < names.length; i++) {
			// open runs the full life, so the entry's texts are filled before they are read.
			Activity view = open(main, i);
			assertEquals("アメブロ", text(view, R.id.viewContentBlogTitleBarTextView));
			assertEquals("title" + i, text(view, R.id.viewContentBlogTitleTextView));
			assertEquals(names[i], text(view, R.id.viewContentBlogChannelTextView));
			assertEquals("text" + i, text(view, R.id.viewContentBlogTextView));
			// Timestamps are in seconds and are multiplied by 1000 for Date; row 2 shows NOW - 120
			// seconds in the local format.
			assertEquals(new Date((NOW - i * 60) * 1000).toLocaleString(), text(view, R.id.viewContentBlogTimeStampTextView));
			// Only the rows with an account are checked: the recommended one offers the favourite
			// button and the favourite one hides it.
			if (i < 2) {
				assertEquals(i == 0 ? View.VISIBLE : View.GONE, view.findViewById(R.id.addFavoriteButton).getVisibility());
			}
			view.findViewById(R.id.viewContinueButton).performClick();
			assertOpensBrowser(view, i);
		}
	}

	@Test
	public void snsEntryShowsItsServiceAndDiariesOpenInTheBrowser() throws Exception {
		File root = tmp.getRoot();
		HostSupport.install(root);
		// The network answers img.example/pic.png from this file, giving a 6 × 4 PNG as the icon
		// for all rows and as the image for row 0.
		new File(root, "img.example").mkdirs();
		try (FileOutputStream png = new FileOutputStream(new File(root, "img.example/pic.png"))) {
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		row(0, "twitter", "tw", "http://img.example/pic.png");
		row(1, "news", "nw", null);
		row(2, "mixi_voice", "mx", null);
		row(3, "facebook_status", "fb", null);
		row(4, "mixi_diary", "md", null);
		row(5, "octoba", "oc", null);
		// Launched after the PNG exists, so the icons can load from it.
		MainActivity main = HostSupport.launchMain();

		// service, subtitle (with the star), user
		String[][] expected = {
			{"Twitter", "", "@tw"},
			{"Twitter", "オススメTwitterアカウント", "@nw"},
			{"mixi", "mixi ボイス", ""},
			{"Facebook", "", ""}};
		for (int i = 0; i < expected.length; i++) {
			Activity view = open(main, i);
			assertEquals(expected[i][0], text(view, R.id.viewContentTitleBarTextView));
			TextView sub = (TextView) view.findViewById(R.id.viewContentPreTitleTextView);
			assertEquals(expected[i][1], sub.getText().toString());
			// Index 0 is the left compound drawable, and the star appears exactly when the
			// subtitle is non-empty.
			assertEquals(expected[i][1].length() > 0, sub.getCompoundDrawables()[0] != null);
			assertEquals("title" + i, text(view, R.id.viewContentTitleTextView));
			assertEquals(expected[i][2], text(view, R.id.viewContentSubTitleTextView));
			assertEquals("text" + i, text(view, R.id.viewContentTextView));
			Bitmap icon = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.viewContentIconImageView)).getDrawable()).getBitmap();
			assertEquals(6, icon.getWidth());
			assertEquals(4, icon.getHeight());
			ImageView image = (ImageView) view.findViewById(R.id.viewContentImageView);
			if (i == 0) {
				// Only row 0 has an image; its layout size is twice the 6 × 4 bitmap, which gives
				// 12 × 8.
				assertEquals(12, image.getLayoutParams().width);
				assertEquals(8, image.getLayoutParams().height);
			} else {
				assertNull(image.getDrawable());
			}
			assertEquals(new Date((NOW - i * 60) * 1000).toLocaleString(), text(view, R.id.viewContentTimeStampTextView));
			view.findViewById(R.id.viewContinueButton).performClick();
			assertOpensBrowser(view, i);
		}
		// A post without a link disables the button; a post that is gone closes the screen.
		ContentValues noLink = new ContentValues();
		noLink.putNull("jump_uri");
		main.getContentResolver().update(rows.get(3), noLink, null, null);
		assertTrue(!open(main, 3).findViewById(R.id.viewContinueButton).isEnabled());
		main.getContentResolver().delete(rows.get(3), null, null);
		// Built from a bare VIEW intent because the row no longer exists; onCreate finds nothing
		// and finishes.
		assertTrue(Robolectric.buildActivity(ViewContentActivity.class, new Intent(Intent.ACTION_VIEW, rows.get(3)))
				.create().get().isFinishing());
		// Rows 4 and 5 still sit at list positions 5 and 6, which tap's URI check confirms; these
		// categories send the user straight to the browser.
		for (int i = 4; i < 6; i++) {
			// finish() in onCreate: the platform runs no more of the activity's life.
			Activity view = tap(main, i).create().get();
			assertOpensBrowser(view, i);
			assertTrue(view.isFinishing());
		}
	}

	@Test
	public void addFavoriteMovesTheBlogsRows() throws Exception {
		// Nothing needs to answer here, because the favourite move only changes the providers.
		HostSupport.install(null);
		account("rec", "recomended0", "Rの日記");
		account("other", "recomended", "Oの日記");
		row(0, "ameblo_r", "rec", null);
		// Two rows of the same blog, so the move has to change a row other than the one opened.
		row(1, "ameblo_r", "rec", null);
		row(2, "ameblo_r", "other", null);
		MainActivity main = HostSupport.launchMain();

		// Adding row 1 (s1) to favourites turns rec's account type into "favorite" and moves both
		// s0 and s1 into the favourites' category, while "other" and s2 stay as they were.
		Activity view = open(main, 1);
		View button = view.findViewById(R.id.addFavoriteButton);
		button.performClick();
		assertEquals("favorite", column(AmebloAccountContract.CONTENT_URI, "type", "ameblo_id=?", "rec"));
		assertEquals("recomended", column(AmebloAccountContract.CONTENT_URI, "type", "ameblo_id=?", "other"));
		assertEquals("ameblo", column(TimeLineContract.CONTENT_URI, "category", "src_id=?", "s0"));
		assertEquals("ameblo", column(TimeLineContract.CONTENT_URI, "category", "src_id=?", "s1"));
		assertEquals("ameblo_r", column(TimeLineContract.CONTENT_URI, "category", "src_id=?", "s2"));
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(view.getString(R.string.addedFavoriteBlog), ShadowToast.getTextOfLatestToast());
	}
}
