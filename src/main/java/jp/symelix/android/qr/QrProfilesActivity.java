/*
 * Loads the saved contact's data rows from the contacts provider into profileEntries. It keeps
 * name rows and non-blank other rows, orders them by MIME type and flattens newlines. It then
 * appends mixi, Twitter and Facebook notes for each service that reports itself available. The
 * list is shown through ProfileListAdapter with every row checked, and ToggleItemListener flips an
 * item's flag on each tap. The button hands the checked items to ViewQrClickListener, which builds
 * the QR texts.
 */
package jp.symelix.android.qr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import jp.symelix.android.R;
import jp.symelix.android.UserPreferences;
import jp.symelix.android.facebook.FacebookManager;
import jp.symelix.android.mixi.MixiApi;
import jp.symelix.android.twitter.TwitterHelper;

public class QrProfilesActivity extends Activity {

	
	/**
	 * Builds the result char by char, so each input char yields one output piece; a kana's HAN
	 * entry may be longer than one char.
	 */
	private static String toHalfWidthKana(String in) {
		// 半角カナ（ぁ～ゖ、ァ～ヶ の順に対応）
		final String[] HAN = {
				"\uff67", "\uff71", "\uff68", "\uff72", "\uff69", "\uff73", "\uff6a", "\uff74", "\uff6b",
				"\uff75", "\uff76", "\uff76\uff9e", "\uff77", "\uff77\uff9e", "\uff78", "\uff78\uff9e", "\uff79",
				"\uff79\uff9e", "\uff7a", "\uff7a\uff9e", "\uff7b", "\uff7b\uff9e", "\uff7c", "\uff7c\uff9e", "\uff7d",
				"\uff7d\uff9e", "\uff7e", "\uff7e\uff9e", "\uff7f", "\uff7f\uff9e", "\uff80", "\uff80\uff9e", "\uff81",
				"\uff81\uff9e", "\uff6f", "\uff82", "\uff82\uff9e", "\uff83", "\uff83\uff9e", "\uff84", "\uff84\uff9e",
				"\uff85", "\uff86", "\uff87", "\uff88", "\uff89", "\uff8a", "\uff8a\uff9e", "\uff8a\uff9f", "\uff8b",
				"\uff8b\uff9e", "\uff8b\uff9f", "\uff8c", "\uff8c\uff9e", "\uff8c\uff9f", "\uff8d", "\uff8d\uff9e",
				"\uff8d\uff9f", "\uff8e", "\uff8e\uff9e", "\uff8e\uff9f", "\uff8f", "\uff90", "\uff91", "\uff92",
				"\uff93", "\uff6c", "\uff94", "\uff6d", "\uff95", "\uff6e", "\uff96", "\uff97", "\uff98", "\uff99",
				"\uff9a", "\uff9b", "\uff9c", "\uff9c", "\uff72", "\uff74", "\uff66", "\uff9d", "\uff73\uff9e",
				"\uff76", "\uff79"
		};
		// Full-width digits and Latin letters sit at a fixed distance from their ASCII forms, so
		// one subtraction converts all three ranges, e.g. 'Ｂ' (U+FF22) minus 0xFEE0 gives 'B'.
		final int base = 0xFF21 - 'A';
		int len = in.length();
		String str = "";
		for (int i = 0; i < len; i++) {
			char chr = in.charAt(i);
			// Printable ASCII, space included, is kept as is.
			if (' ' <= chr && chr <= '~') {
				str += chr;
			} else if ('０' <= chr && chr <= '９') {
				str += (char) (chr - base);
			} else if ('Ａ' <= chr && chr <= 'Ｚ') {
				str += (char) (chr - base);
			} else if ('ａ' <= chr && chr <= 'ｚ') {
				str += (char) (chr - base);
			} else if ('ぁ' <= chr && chr <= '\u3096') {
				str += HAN[chr - 'ぁ'];
			} else if ('ァ' <= chr && chr <= 'ヶ') {
				str += HAN[chr - 'ァ'];
			} else if ('｡' <= chr && chr <= '\uff9f') {
				str += chr;
			} else {
				str += "";
			}
		}
		return str;
	}

	/**
	 * プロフィール情報
	 */
	ArrayList profileEntries = new ArrayList();

	/**
	 * Fixed group order for sortByMimeType: name, email, phone, postal address, website, then
	 * note.
	 */
	private static String[] mimeTypes = {
		"vnd.android.cursor.item/name",
		"vnd.android.cursor.item/email_v2",
		"vnd.android.cursor.item/phone_v2",
		"vnd.android.cursor.item/postal-address_v2",
		"vnd.android.cursor.item/website",
		"vnd.android.cursor.item/note"
	};
	
	/**
	 * Rebuilds profileEntries grouped in mimeTypes order, keeping cursor order within each group.
	 * Rows of any MIME type not in the table are left out of the result.
	 */
	private void sortByMimeType() {
		ArrayList result = new ArrayList();
		
		int count = profileEntries.size();
		
		for (int j = 0; j < mimeTypes.length; j++) {
			for (int i = 0; i < count; i++) {
				ContactItem item = (ContactItem)profileEntries.get(i);
				if (item != null && item.mimeType.equals(mimeTypes[j])) {
					result.add(item);
					// Nulling the taken slot keeps an item from being matched again, and the null
					// check above skips such slots.
					profileEntries.set(i, null);
				}
			}
		}
		
		// Replaces the field with a new list; this runs before the adapter is created, so the
		// adapter wraps the sorted list.
		profileEntries = result;
	}

	/**
	 * Keeps every value on one line, so a multi-line value such as an address cannot split the
	 * CRLF-separated fields that ViewQrClickListener builds.
	 */
	private void flattenNewlines() {
		int count = profileEntries.size();
		for (int i = 0; i < count; i++) {
			ContactItem item = (ContactItem)profileEntries.get(i);
			if (item.value != null) {
				item.value = item.value.replace('\n', ' ');
			}
			profileEntries.set(i, item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.qr_profile_list);

		Button viewQrCodeButton = (Button)this.findViewById(R.id.viewQRCodeButton);
		viewQrCodeButton.setOnClickListener(new ViewQrClickListener(this));

		// Without a saved lookup URI there is no contact to load, so the activity finishes at
		// once.
		if (new UserPreferences(this).getLookupUri() != null) {
			long contactId = new UserPreferences(this).getLookupContactId();

			Uri uri = ContactsContract.Data.CONTENT_URI;

			String[] columns = {
					ContactsContract.Data.DATA1,
					ContactsContract.Data.DATA2,
					ContactsContract.Data.DATA3,
					// data7: phonetic given name
					// data9: phonetic family name
					ContactsContract.Data.DATA7,
					ContactsContract.Data.DATA9,
					ContactsContract.Data.MIMETYPE
			};
			
			// The contact id is bound through the ? placeholder rather than pasted into the
			// selection.
			String selection = ContactsContract.Data.CONTACT_ID + " = ?";

			String[] selectionArgs = {
					String.valueOf(contactId)
			};
			
			Cursor cursor = this.getContentResolver().query(uri, columns, selection, selectionArgs, null);
			
			try {
				profileEntries.clear();
				
				while (cursor.moveToNext()) {
					int mimeTypeColumnIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
					// Rows that lack a MIME type column are skipped.
					if (mimeTypeColumnIndex >= 0) {
						String mimeType = cursor.getString(mimeTypeColumnIndex);
						
						ContactItem item = new ContactItem();
						
						// Name rows are always added, even when empty, and keep their family,
						// given and phonetic parts for the MECARD N and SOUND fields.
						if (mimeType.equals("vnd.android.cursor.item/name")) {
							item.mimeType = "vnd.android.cursor.item/name";
							// data1: displayName
							final int data1Index = cursor.getColumnIndex(ContactsContract.Data.DATA1);
							item.value = cursor.getString(data1Index);
							
							// data3: family name
							final int data3Index = cursor.getColumnIndex(ContactsContract.Data.DATA3);
							// A missing column or a null cell becomes "", so later string building
							// never writes "null".
							item.familyName = data3Index >= 0 ? cursor.getString(data3Index) : "";
							item.familyName = item.familyName != null ? item.familyName : "";
							
							// data2: given name
							final int data2Index = cursor.getColumnIndex(ContactsContract.Data.DATA2);
							item.givenName = data2Index >= 0 ? cursor.getString(data2Index) : "";
							item.givenName = item.givenName != null ? item.givenName : "";

							item.checked = true;
							// An empty value, not null, lets ProfileListAdapter's blank check show
							// the displayName instead.
							if (item.value == null) {
								item.value = "";
							}
							
							// data9 : phonetic family name
							// data7 : phonetic given name
							String phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data9"));
							String phoneticGivenName = cursor.getString(cursor.getColumnIndex("data7"));
							// Phonetic fields and displayName are set only when at least one
							// reading exists; ViewQrClickListener relies on a non-null displayName
							// meaning both phonetic parts are set. E.g. family "Yamada" with no
							// given reading gives phoneticGiven "" and displayName "Yamada ".
							if (phoneticFamilyName != null || phoneticGivenName != null) {
								phoneticFamilyName = phoneticFamilyName == null ? "" : phoneticFamilyName;
								item.phoneticFamily = toHalfWidthKana(phoneticFamilyName);
								phoneticGivenName = phoneticGivenName == null ? "" : phoneticGivenName;
								item.phoneticGiven = toHalfWidthKana(phoneticGivenName);
								item.displayName = item.phoneticFamily + " " + item.phoneticGiven;
							}
							profileEntries.add(item);
						} else {
							item.mimeType = mimeType;

							// data1: value
							item.value = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
							
							// Every entry starts checked, matching the setItemChecked loop below.
							item.checked = true;
							// 空文字列ではないものだけ追加
							if (item.value != null && item.value.trim().length() > 0) {
								profileEntries.add(item);
							}
						}
					}
				}
			} finally {
				// The cursor is closed even if reading a row throws.
				cursor.close();
			}

			// Sorting runs before the service notes are appended, so those notes always come after
			// the contact's own rows.
			sortByMimeType();
			flattenNewlines();

			MixiApi mixiApi = new MixiApi(this);
			TwitterHelper twitter = new TwitterHelper(this);
			FacebookManager facebook = new FacebookManager(this);

			// Service accounts are added as note items with a label prefix, so they go into the
			// MECARD NOTE field or the MEMORY text.
			if (mixiApi.isAvailable()) {
				ContactItem item = new ContactItem();
				item.mimeType = "vnd.android.cursor.item/note";
				item.value = "mixi:" + mixiApi.getUserName();
				item.checked = true;
				profileEntries.add(item);
			}

			if (twitter.isAvailable()) {
				ContactItem item = new ContactItem();
				item.mimeType = "vnd.android.cursor.item/note";
				item.value = "Twitter:" + twitter.getScreenName();
				item.checked = true;
				profileEntries.add(item);
			}

			if (facebook.isAvailable()) {
				ContactItem item = new ContactItem();
				item.mimeType = "vnd.android.cursor.item/note";
				item.value = "facebook:" + facebook.getUserName();
				item.checked = true;
				profileEntries.add(item);
			}

			ListView list = (ListView)this.findViewById(R.id.profileList);
			// Created only after profileEntries holds its final list, since the adapter keeps a
			// reference to that list.
			list.setAdapter(new ProfileListAdapter(this, this));
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Puts every row in the checked state to match item.checked; afterwards the list's
			// checked state and the flags change together only through taps.
			for (int i = 0; i < profileEntries.size(); i++) {
				list.setItemChecked(i, true);
			}
			list.setOnItemClickListener(new ToggleItemListener(this));
		} else {
			this.finish();
		}
	}

}
