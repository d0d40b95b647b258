/*
 * Gathers the setup every test uses. install registers device contacts and a network that answers
 * requests from files under a folder, and answer writes those files. addContact and addData fill
 * the contacts provider. launchMain and awaitLoad start the main screen and block until its
 * background timeline load has finished. Tests call install first, then write answers and data,
 * then launch.
 */
package jp.symelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.DeviceContacts;
import stubs.OutsideServers;

/**
 * The host's part in tests: the phone's contacts, the network (answered from files) and waiting for
 * the app's own timer thread.
 */
public final class HostSupport {
	private HostSupport() {
	}

	/** Registers the contacts stand-in and points the network at root (null: nothing answers). */
	public static OutsideServers install(File root) {
		DeviceContacts.install();
		OutsideServers servers = OutsideServers.start();
		servers.serve(root);
		// Requests made before this call are dropped, so request counts in a test start at zero.
		servers.clearRequests();
		return servers;
	}

	/** Writes the answer for url (scheme and query left out: host/path) under root. */
	public static void answer(File root, String hostAndPath, String body) throws Exception {
		File file = new File(root, hostAndPath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds a contact with its name row and returns its lookup URI. */
	public static Uri addContact(String displayName, String lookupKey) {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
		contact.put(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
		// The insert's URI ends in the new contact id.
		long id = Long.parseLong(context.getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
		// The name is also stored as a structured-name data row, where the contacts data table
		// keeps a contact's name.
		addData(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, displayName);
		return ContactsContract.Contacts.getLookupUri(id, lookupKey);
	}

	/** Adds one data row (mimetype, data1, then data2, data3 … in order) to a contact. */
	public static void addData(long contactId, String mimeType, String... data) {
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Data.CONTACT_ID, contactId);
		row.put(ContactsContract.Data.MIMETYPE, mimeType);
		for (int i = 0; i < data.length; i++) {
			// data[0] goes to data1, data[1] to data2, and so on.
			row.put("data" + (i + 1), data[i]);
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
	}

	/** Opens the main screen and waits for its first timeline load. */
	public static MainActivity launchMain() throws Exception {
		return launchMainController().get();
	}

	/** As launchMain, keeping the controller that moves the main screen through its life. */
	public static ActivityController<MainActivity> launchMainController() throws Exception {
		// Taken before setup, so a load that starts during setup counts as starting after since.
		long since = System.currentTimeMillis();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		awaitLoad(controller.get(), since);
		return controller;
	}

	/** Waits until a timeline load that started after since has been shown and has ended. */
	public static void awaitLoad(MainActivity main, long since) throws Exception {
		// One 60-second limit covers both waits.
		long end = System.currentTimeMillis() + 60000;
		// The load counts as done once lastLoadTime in the "main" preferences reaches since.
		while (main.getSharedPreferences("main", Context.MODE_PRIVATE).getLong("lastLoadTime", 0) < since) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the timeline load did not finish");
			}
			// Runs what was posted to the main looper, which does not run by itself in the test.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Runs anything posted after the time was written.
		shadowOf(Looper.getMainLooper()).idle();
		// The loader's thread clears refreshPaused just after posting the update; until then a
		// reload (pull, timer restart) would be skipped.
		while (main.refreshPaused) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the timeline load did not end");
			}
			Thread.sleep(10);
		}
	}
}
