/*
 * Builds four QR texts from the checked profile entries and opens QrViewActivity with them in the
 * "qr_text_array" extra. Slots 0 and 3 use the MECARD format. Slots 1 and 2 use a MEMORY line
 * followed by NAME, MAIL, TEL and ADD lines. Entries are read in profileEntries order, so the sort
 * done in QrProfilesActivity decides the field order.
 */
package jp.symelix.android.qr;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

final class ViewQrClickListener implements View.OnClickListener {
	private final QrProfilesActivity activity;

	ViewQrClickListener(QrProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		
		// QrViewActivity's spinner positions index this array.
		String[] qrTextArray = new String[4];
		
		for (int i = 0; i < qrTextArray.length; i++) {
		
			String qrText = "";
			
			final int entryCount = activity.profileEntries.size();
	
			switch (i) {
			default:
				for (int j = 0; j < entryCount; j++) {
					ContactItem item = (ContactItem)activity.profileEntries.get(j);
					if (!item.checked) continue;
	
					if (item.value != null) {
						qrText += item.value + "\r\n";
					}
					if (item.displayName != null) {
						qrText += item.displayName + "\r\n";
					}
				}
				break;
	
			case 0:
			case 3:
				// Each field ends with ';', and the record gets one more ';' at the end.
				qrText += "MECARD:";
				{
					String memoText = "";
					for (int j = 0; j < entryCount; j++) {
						ContactItem item = (ContactItem) activity.profileEntries.get(j);
						if (!item.checked) continue;
						if (item.mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
							qrText += "N:" + item.familyName + "," + item.givenName + ";";
							// displayName is non-null only when a phonetic reading was found, so
							// the phonetic parts are read only in that branch.
							if(item.displayName == null) {
								// Without a reading, slot 3 still writes a SOUND field holding
								// just a half-width middle dot.
								if (i == 3) qrText += "SOUND:･;";
							} else {
								String phoneticName = item.phoneticFamily + item.phoneticGiven;
								// The comma is added only when both parts are non-empty: "Yamada"
								// and "Taro" give "Yamada,Taro", while "Yamada" and "" give
								// "Yamada".
								if (item.phoneticFamily.length() > 0 && item.phoneticGiven.length() > 0) {
									phoneticName = item.phoneticFamily + "," + item.phoneticGiven;
								}
								if (i == 3) {
									// The middle dot is appended only when no char is above 0x7E,
									// so an all-ASCII reading "Yamada,Taro" becomes "Yamada,Taro･"
									// and a kana reading stays unchanged.
									int nonAsciiCount = 0;
									for (int k = 0; k < phoneticName.length(); k++) {
										nonAsciiCount += phoneticName.charAt(k) > 0x7e ? 1 : 0;
									}
									if (nonAsciiCount <= 0) {
										phoneticName += "･";
									}
								}
								qrText += "SOUND:" + phoneticName + ";";
							}
						} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
							// Keeps digits only, e.g. "03-1234-5678" becomes "0312345678".
							String tel = item.value.replaceAll("[^0-9]", "");
							
							qrText += "TEL:" + tel + ";";
						} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
							qrText += "EMAIL:" + item.value + ";";
						} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
							qrText += "ADR:" + item.value + ";";
						} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
							qrText += "URL:" + item.value + ";";
						} else {
							// Notes, service accounts and any other types are joined with spaces
							// into one NOTE field, written after all other fields.
							if (memoText.length() > 0) memoText += " ";
							memoText += item.value;
						}
					}
					
					if (memoText.length() > 0) {
						qrText += "NOTE:" + memoText + ";";
					}
				}
				// E.g. a name and a phone give "MECARD:N:Yamada,Taro;TEL:0312345678;;".
				qrText += ";";
				break;
	
			case 1:
			case 2:
				// Declared inside the loop, so the counters and buffers start fresh for each slot.
				int mailCount = 0, telCount = 0;
				String address = "";
				String memory = "";
				for (int j = 0; j < entryCount; j++) {
					ContactItem item = (ContactItem)activity.profileEntries.get(j);
					if (!item.checked) continue;
					
					if (item.mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
						// NAME1 holds the display name; NAME2 holds the phonetic reading only when
						// one exists.
						memory += "NAME1:" + item.value + "\r\n";
						if (item.displayName != null) {
							memory += "NAME2:" + item.displayName + "\r\n";
						}
					} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
						// 最大３つ
						if (mailCount < 3) {
							// Only the first three checked emails are written, numbered MAIL1 to
							// MAIL3; TEL numbering below works the same way.
							memory += "MAIL" + (++mailCount) + ":" + item.value + "\r\n";
						}
					} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
						String tel = item.value.replaceAll("[^0-9]", "");
						
						// 最大３つ
						if (telCount < 3) {
							memory += "TEL" + (++telCount) + ":" + tel + "\r\n";
						}
					} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
						// Slot 1 writes each address as its own ADD line; slot 2 folds addresses
						// into the MEMORY text along with the notes.
						if (i == 1) {
							memory += "ADD:" + item.value + "\r\n";
						} else {
							if (address.length() > 0) address += " ";
							address += item.value;
						}
					} else if (item.mimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
						if (address.length() > 0) address += " ";
						address += item.value;
					}
				}
				
				// MEMORY comes first, then the collected lines, then a blank CRLF, e.g.
				// "MEMORY:Twitter:abc\r\nNAME1:Taro\r\n\r\n".
				qrText += "MEMORY:" + address + "\r\n" + memory + "\r\n";
				
				break;

			}
			qrTextArray[i] = qrText;
		}

		Intent intent = new Intent(activity, QrViewActivity.class);
		intent.putExtra("qr_text_array", qrTextArray);
		activity.startActivity(intent);
	}
}
