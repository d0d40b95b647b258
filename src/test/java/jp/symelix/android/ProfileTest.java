/*
 * Walks the profile flow. It goes from the main screen's photo, through picking a contact in the
 * contact list, to the profile screen. That screen shows the contact's photo, name and details,
 * stores birthday and gender in UserPreferences, and opens the contact editor. Contacts are
 * written into the provider through HostSupport before launch, each screen is built from the
 * intent the previous one started, and results are handed back with receiveResult. A second test
 * closes the profile when the first pick is cancelled.
 */
package jp.symelix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void pickContactShowsItsProfileAndPhoto() throws Exception {
		HostSupport.install(null);
		// A second contact, so the list has to be searched for the right row.
		HostSupport.addContact("青木 一郎", "k1");
		Uri uri = HostSupport.addContact("山田 花子", "k2");
		long id = Long.parseLong(uri.getLastPathSegment());
		HostSupport.addData(id, Email.CONTENT_ITEM_TYPE, "hana@example.jp");
		HostSupport.addData(id, Phone.CONTENT_ITEM_TYPE, "03-1111-2222");
		HostSupport.addData(id, Note.CONTENT_ITEM_TYPE, "メモ");
		// Two phone rows, added apart, to see that both are listed together under one label.
		HostSupport.addData(id, Phone.CONTENT_ITEM_TYPE, "090-3333-4444");
		HostSupport.addData(id, StructuredPostal.CONTENT_ITEM_TYPE, "東京都千代田区");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture only needs to be a valid 6 × 4 PNG; the badge and the main photo are later
		// checked for width 6.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		ContentValues photo = new ContentValues();
		photo.put(Data.CONTACT_ID, id);
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		// data15 holds the picture bytes of a photo data row.
		photo.put("data15", png.toByteArray());
		Context app = RuntimeEnvironment.getApplication();
		app.getContentResolver().insert(Data.CONTENT_URI, photo);

		ActivityController<MainActivity> mainController = HostSupport.launchMainController();
		MainActivity main = mainController.get();
		ImageView mainPhoto = main.findViewById(R.id.mainPhotoImageView);
		assertEquals(R.drawable.user_icon, shadowOf(mainPhoto.getDrawable()).getCreatedFromResId());
		mainPhoto.performClick();
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// Request code 1 starts the profile from the main screen, and the profile's pick uses 1 as
		// well.
		assertEquals(1, open.requestCode);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open.intent).setup().get();

		// No contact yet: the contact list opens; its add button opens the phone's new-contact screen.
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, pick.intent).setup().get();
		list.findViewById(R.id.addContactButton).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(Contacts.CONTENT_URI, add.getData());
		ListView contacts = list.findViewById(R.id.contactsList);
		// The order of the list is not relied on; with two contacts, the picked one is at 0 or 1.
		int position = contacts.getItemIdAtPosition(0) == id ? 0 : 1;
		contacts.performItemClick(null, position, id);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		// The result carries the lookup URI that addContact returned.
		assertEquals(uri, picked.getData());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked);

		Drawable badge = ((ImageView) profile.findViewById(R.id.badge)).getDrawable();
		assertEquals(6, ((BitmapDrawable) badge).getBitmap().getWidth());
		assertEquals("山田 花子", ((TextView) profile.findViewById(R.id.nameText)).getText().toString());
		TableLayout table = profile.findViewById(R.id.profileTableLayout);
		String rows = "";
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows += ((TextView) row.getChildAt(0)).getText() + "" + ((TextView) row.getChildAt(1)).getText() + "\n";
		}
		// Rows come in the order address, phones, email, note whatever the insertion order; the
		// second phone row has an empty label, so its line starts with the number.
		assertEquals("住所: 東京都千代田区\n電話番号: 03-1111-2222\n090-3333-4444\nメールアドレス: hana@example.jp\nメモ: メモ\n", rows);

		TextView birthday = profile.findViewById(R.id.birthdayButton);
		assertEquals("設定する", birthday.getText().toString());
		birthday.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 3 is April; the button shows 4 and UserPreferences
		// stores 4.
		dialog.updateDate(1990, 3, 12);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted before the label and preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990年4月12日", birthday.getText().toString());
		assertArrayEquals(new int[] {1990, 4, 12}, new UserPreferences(main).getBirthday());
		profile.findViewById(R.id.genderFemale).performClick();
		// Female is stored as 1 and male as 0.
		assertEquals(1, new UserPreferences(main).getGender());
		profile.findViewById(R.id.genderMale).performClick();
		assertEquals(0, new UserPreferences(main).getGender());

		profile.findViewById(R.id.profEditButton).performClick();
		IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
		assertEquals(uri, edit.intent.getData());
		// Editing uses request code 2.
		assertEquals(2, edit.requestCode);

		// Back on the main screen, the contact's photo is shown.
		mainController.pause().resume();
		// Pausing then resuming makes the main screen reload its photo from the picked contact.
		assertEquals(6, ((BitmapDrawable) mainPhoto.getDrawable()).getBitmap().getWidth());

		// The contact is gone: the editor no longer opens and the user is told.
		app.getContentResolver().delete(Contacts.CONTENT_URI, "_id=?", new String[] {String.valueOf(id)});
		profile.findViewById(R.id.profEditButton).performClick();
		// With the contact deleted, the edit button starts nothing.
		assertNull(shadowOf(profile).getNextStartedActivityForResult());
		assertEquals(profile.getString(R.string.has_no_contact), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledPickWithoutContactClosesProfile() throws Exception {
		HostSupport.install(null);
		// Started with no contact picked, so it opens the contact list at once.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(ContactListActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick with no contact yet leaves nothing to show, so the profile finishes.
		assertTrue(profile.isFinishing());
	}
}
