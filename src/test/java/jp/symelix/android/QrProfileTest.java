/*
 * Drives the QR feature end to end under Robolectric: the main screen's QR button, the profile
 * picker (QrProfilesActivity) and the QR viewer (QrViewActivity). The profile helper writes a
 * contact and stores its lookup URI in the "pref" preferences, and the picker reads that profile
 * back. The viewer gets a four-entry "qr_text_array" extra, and each test checks the texts it
 * holds. decode then draws the viewer's code to a bitmap, samples it module by module and runs
 * ZXing's decoder on it, so the test checks that the picture on screen carries exactly those
 * texts.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import java.util.Map;

import jp.symelix.android.qr.QrProfilesActivity;
import jp.symelix.android.qr.QrViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-xxhdpi")
public class QrProfileTest {

	/**
	 * With no profile stored, each press of the QR button must show the "no profile" dialog again.
	 * Only the neutral button starts another screen.
	 */
	@Test
	public void qrButtonWithoutProfileOffersToMakeOne() throws Exception {
		HostSupport.install(null);
		MainActivity main = HostSupport.launchMain();
		View button = main.findViewById(R.id.mainQrButton);
		// OK, then back, then "make a profile".
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, 0, DialogInterface.BUTTON_NEUTRAL}) {
			button.performClick();
			// While the dialog is open the button keeps its tapped background. The two dismissals
			// that start nothing must put the normal background back.
			assertEquals(R.drawable.qr_btn_tap, shadowOf(button.getBackground()).getCreatedFromResId());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.no_prof_title), shadowOf(dialog).getTitle().toString());
			assertEquals(main.getString(R.string.no_prof_message), shadowOf(dialog).getMessage().toString());
			if (which == 0) {
				dialog.cancel();
			} else {
				dialog.getButton(which).performClick();
			}
			// Dialog clicks post their work to the main looper, so it is drained before the
			// background and started activity are checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (which != DialogInterface.BUTTON_NEUTRAL) {
				assertEquals(R.drawable.qr_btn_normal, shadowOf(button.getBackground()).getCreatedFromResId());
				assertNull(shadowOf(main).getNextStartedActivityForResult());
			}
		}
		// Only the neutral pass left an activity to start. It must be ProfileActivity, with
		// request code 1.
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ProfileActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);
	}

	@Test
	public void profileItemsBecomeQrCodesInFourForms() throws Exception {
		HostSupport.install(null);
		MainActivity main = HostSupport.launchMain();
		// Given name "たろう" is hiragana and family name "ヤマダ" is katakana, so the expected SOUND
		// field shows that both come out as half-width katakana.
		long id = profile("山田 太郎", "太郎", "山田", "たろう", "ヤマダ");
		HostSupport.addData(id, Note.CONTENT_ITEM_TYPE, "メモ\n二行目");
		HostSupport.addData(id, Phone.CONTENT_ITEM_TYPE, "03-1234-5678");
		// An email of a single space, and a nickname row, must not appear in the picker's rows at
		// all.
		HostSupport.addData(id, Email.CONTENT_ITEM_TYPE, " ");
		HostSupport.addData(id, "vnd.android.cursor.item/nickname", "たろちゃん");
		HostSupport.addData(id, Email.CONTENT_ITEM_TYPE, "taro@example.jp");
		HostSupport.addData(id, Website.CONTENT_ITEM_TYPE, "http://example.jp/");
		HostSupport.addData(id, StructuredPostal.CONTENT_ITEM_TYPE, "東京都\n千代田区");
		String[][] services = {{"mixi", "user_name", "taro"}, {"twitter", "screen_name", "taro_y"}, {"facebook", "user_name", "taro.yamada"}};
		for (String[] s : services) {
			// Each service counts only when its preferences have "available" set. Its account name
			// is read from the key given in the second column.
			main.getSharedPreferences(s[0], Context.MODE_PRIVATE).edit().putBoolean("available", true).putString(s[1], s[2]).commit();
		}

		main.findViewById(R.id.mainQrButton).performClick();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, next.requestCode);
		QrProfilesActivity profiles = Robolectric.buildActivity(QrProfilesActivity.class, next.intent).setup().get();
		ListView list = profiles.findViewById(R.id.profileList);
		String rows = "";
		for (int i = 0; i < list.getCount(); i++) {
			// Each row's text is followed by "|" when checked and "?" when unchecked, so one
			// string compare covers both the order and the default checks.
			rows += ((TextView) list.getAdapter().getView(i, null, list)).getText() + (list.isItemChecked(i) ? "|" : "?");
		}
		// Every row starts checked. Line breaks in the note and address become spaces, and the
		// services follow the contact fields.
		assertEquals("山田 太郎|taro@example.jp|03-1234-5678|東京都 千代田区|http://example.jp/|メモ 二行目|"
				+ "mixi:taro|Twitter:taro_y|facebook:taro.yamada|", rows);
		// Unchecks the phone.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertFalse(list.isItemChecked(2));

		profiles.findViewById(R.id.viewQRCodeButton).performClick();
		Intent view = shadowOf(profiles).getNextStartedActivity();
		String[] texts = view.getStringArrayExtra("qr_text_array");
		// The note and the service names share one field, joined by spaces.
		String notes = "メモ 二行目 mixi:taro Twitter:taro_y facebook:taro.yamada";
		String mecard = "MECARD:N:山田,太郎;SOUND:ﾔﾏﾀﾞ,ﾀﾛｳ;EMAIL:taro@example.jp;ADR:東京都 千代田区;URL:http://example.jp/;NOTE:" + notes + ";;";
		String memory = "\r\nNAME1:山田 太郎\r\nNAME2:ﾔﾏﾀﾞ ﾀﾛｳ\r\nMAIL1:taro@example.jp\r\n";
		assertEquals(mecard, texts[0]);
		// Form 1 puts the note first and the address last in ADD, while form 2 puts the address in
		// front of the note. Form 3 equals form 0 for this profile.
		assertEquals("MEMORY:" + notes + memory + "ADD:東京都 千代田区\r\n\r\n", texts[1]);
		assertEquals("MEMORY:東京都 千代田区 " + notes + memory + "\r\n", texts[2]);
		assertEquals(mecard, texts[3]);

		QrViewActivity qr = Robolectric.buildActivity(QrViewActivity.class, view).setup().get();
		Spinner spinner = qr.findViewById(R.id.qrViewSpinner);
		assertEquals(4, spinner.getCount());
		// Each spinner choice redraws the code only after the looper runs, and the decoded text
		// must match the entry at that index.
		for (int i = 0; i < 4; i++) {
			spinner.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(texts[i], decode(qr));
		}
	}

	@Test
	public void longProfileNeedsLargerVersion() throws Exception {
		HostSupport.install(null);
		long id = profile("佐藤 花子", "花子", "佐藤", null, null);
		// Twenty emails and twenty phones, numbered 10 to 29, make the text long enough that only
		// a larger QR version can hold it.
		for (int i = 10; i < 30; i++) {
			HostSupport.addData(id, Email.CONTENT_ITEM_TYPE, "hanako.sato." + i + "@example.co.jp");
			HostSupport.addData(id, Phone.CONTENT_ITEM_TYPE, "090-1234-56" + i);
		}
		HostSupport.addData(id, StructuredPostal.CONTENT_ITEM_TYPE, "東京都千代田区丸の内一丁目一番一号 ｷｯﾄﾋﾞﾙ二十階");
		// Built with no intent, the picker's defaults are used: every item is checked.
		QrProfilesActivity profiles = Robolectric.buildActivity(QrProfilesActivity.class).setup().get();
		profiles.findViewById(R.id.viewQRCodeButton).performClick();
		Intent view = shadowOf(profiles).getNextStartedActivity();
		String[] texts = view.getStringArrayExtra("qr_text_array");
		// No phonetic name: form 3 still gives SOUND one non-ASCII char; MEMORY keeps three of each.
		assertTrue(texts[3], texts[3].startsWith("MECARD:N:佐藤,花子;SOUND:･;EMAIL:hanako.sato.10@example.co.jp;"));
		// More than 1000 Shift_JIS bytes forces a high version, which the sampling in decode must
		// still read right.
		assertTrue(texts[3].getBytes("Shift_JIS").length > 1000);
		// The MEMORY form keeps only the first three of each, MAIL1 to MAIL3 and TEL1 to TEL3.
		// Hyphens are stripped from the numbers, so "090-1234-5610" becomes TEL1:09012345610.
		assertTrue(texts[1].contains("MAIL3:hanako.sato.12@example.co.jp\r\nTEL1:09012345610\r\n"));
		assertFalse(texts[1].contains("MAIL4") || texts[1].contains("TEL4"));

		QrViewActivity qr = Robolectric.buildActivity(QrViewActivity.class, view).setup().get();
		((Spinner) qr.findViewById(R.id.qrViewSpinner)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(texts[3], decode(qr));
	}

	/** Makes the profile's contact with its full name row and returns its id. */
	private static long profile(String name, String given, String family, String phoneticGiven, String phoneticFamily) {
		// Saving the lookup URI under "lookup_uri" makes this contact the profile. The update that
		// follows has no selection, so it writes the name parts into every Data row present.
		Uri uri = HostSupport.addContact(name, "key");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lookup_uri", uri.toString()).commit();
		ContentValues row = new ContentValues();
		row.put("data2", given);
		row.put("data3", family);
		row.put("data7", phoneticGiven);
		row.put("data9", phoneticFamily);
		context.getContentResolver().update(Data.CONTENT_URI, row, null, null);
		return Long.parseLong(uri.getLastPathSegment());
	}

	/** Draws the QR screen's code, reads its modules back at their centres and decodes them. */
	private static String decode(QrViewActivity qr) throws Exception {
		// Child 1 of the viewer's layout is the view that draws the code.
		View view = ((LinearLayout) qr.findViewById(R.id.qrViewLinearLayout)).getChildAt(1);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Dark is below half grey (edges are anti-aliased). The first dark row spans the code and starts with the finder's 7-module top edge.
		int top = 0;
		while (!row(bitmap, top).contains("#")) {
			top++;
		}
		String edge = row(bitmap, top);
		// left and width are pixel bounds of the whole code. finder is the finder's width in
		// pixels, which is seven modules.
		int left = edge.indexOf('#');
		int width = edge.lastIndexOf('#') + 1 - left;
		int finder = edge.indexOf('.', left) - left;
		// The timing row (row 6) has (n - 17) / 2 dark modules between the two finders' edges.
		int n = 2 * row(bitmap, top + finder * 13 / 14).substring(left, left + width).split("\\.+").length + 11;
		BitMatrix modules = new BitMatrix(n);
		for (int y = 0; y < n; y++) {
			// Every module is sampled at its centre to stay clear of anti-aliased edges. For
			// example, with width 420 px and n = 21, each module is 20 px and module 0 is read at
			// 10 px.
			String line = row(bitmap, (int) (top + (y + 0.5f) * width / n));
			for (int x = 0; x < n; x++) {
				if (line.charAt((int) (left + (x + 0.5f) * width / n)) == '#') {
					modules.set(x, y);
				}
			}
		}
		// The Shift_JIS hint makes the decoder read the kanji and half-width katakana bytes the
		// way the codes were built.
		return new Decoder().decode(modules, Map.of(DecodeHintType.CHARACTER_SET, "Shift_JIS")).getText();
	}

	/**
	 * Turns one pixel row into '#' for dark and '.' for light. The red channel below 128 decides,
	 * which is enough for black-on-white output.
	 */
	private static String row(Bitmap bitmap, int y) {
		StringBuilder row = new StringBuilder();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			row.append(Color.red(bitmap.getPixel(x, y)) < 128 ? '#' : '.');
		}
		return row.toString();
	}
}
