/*
 * Shows the user's profile, read from one address-book contact, alongside a birthday and gender
 * held in UserPreferences. The contact is chosen through ContactListActivity (request code 1) and
 * edited through the system edit screen (request code 2). Both results return through
 * onActivityResult, which reloads the view. loadEntries reads the contact's data rows into photo,
 * displayName and entries, sorts entries by the order of mimeTypeLabels, and then calls
 * refreshViews to rebuild the table. onResume opens the picker while no contact is stored and
 * reloads every time the screen returns.
 */
package jp.symelix.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * プロフィール画面（自分の意思で編集できるプロファイール）
 */
public class ProfileActivity extends Activity{


    /** ユーザープロフィール情報 {MIME型,表示名} */
    private static final String[][] mimeTypeLabels = new String[][]{
        { Photo.CONTENT_ITEM_TYPE, null }, // ※未使用
        { StructuredName.CONTENT_ITEM_TYPE, "名前" },
        { StructuredPostal.CONTENT_ITEM_TYPE, "住所" },        
        { Phone.CONTENT_ITEM_TYPE, "電話番号" },
        { Email.CONTENT_ITEM_TYPE, "メールアドレス" },
        { Website.CONTENT_ITEM_TYPE, "URL"},
        { Note.CONTENT_ITEM_TYPE, "メモ" },
    };

    /** プロフィールデータを保持 */
    private ArrayList entries = new ArrayList();

    /** ユーザー情報設定の永続状態 */
    UserPreferences profileStore;

    /** アドレス帳から取得したプロフィール画像 */
    private Bitmap photo;
    
    /** アドレス帳から取得した表示名 */
    private String displayName;
    

    /*
     * 誕生日設定のリスナ
     */
    DatePickerDialog.OnDateSetListener birthdayListener =
    new ProfileDateSetListener(this);

    /**
     * Android連絡帳の選択ダイアログを起動する
     */
    final void launchContactPicker() {
        Intent intent = new Intent(this,
                ContactListActivity.class);
        // Request code 1 is what onActivityResult checks to save the picked contact's URI; a
        // cancelled pick with nothing stored closes this screen.
        startActivityForResult(intent, 1);
    }
    

    /**
     * 誕生日の設定ボタンを更新する
     * @param birthday 誕生日[year,month,day]
     */
    final void showBirthday(int[] birthday) {
        Button button = (Button)findViewById(R.id.birthdayButton);
        // A day of 0 marks an unset birthday, so the button asks the user to set one; the year and
        // month are not checked for this.
        if ( birthday[2] == 0 ) {
            button.setText("設定する");
        }
        else {
            // Parts are printed as stored, e.g. {1990, 5, 3} gives "1990年5月3日".
            button.setText(birthday[0] + "年" + birthday[1] + "月" + birthday[2] + "日");
        }
    }
    
    /**
     * アドレス帳からユーザー情報を取得しエントリ(entries)を作成する
     */
    private void loadEntries() {
        //プロフィールIDの取得
        long contactId = new UserPreferences(this).getLookupContactId();

        // The shared Data table holds every kind of detail as separate rows, so one query filtered
        // by contact id returns the photo, name, phone and other rows together.
        Uri dataUri = ContactsContract.Data.CONTENT_URI;
        String where = ContactsContract.Data.CONTACT_ID + " = ?";
        String[] whereParameters = new String[]{ String.valueOf(contactId) };        
        String[] projection = new String[]{
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA7,
                ContactsContract.Data.DATA9,
                ContactsContract.Data.DATA15,   // Photo.PHOTO
                ContactsContract.Data.MIMETYPE,
        };

        // Step. 1 : プロファイルIDに紐づく各種情報をアドレス帳から取り出す
        Cursor cur = getContentResolver().query(dataUri, projection, where, whereParameters, null);
        try {
            // State is reset before reading so a reload after a pick or an edit shows only the
            // current contact; with no rows the screen ends up with the default icon, an empty
            // name and no entries.
            entries.clear();
            photo = null;
            displayName = "";
            while ( cur.moveToNext() ) {
                int index = cur.getColumnIndex(ContactsContract.Data.MIMETYPE);
                if ( index<0 ) continue;
                String mimeType = cur.getString(index);
                if ( mimeType.equals(Photo.CONTENT_ITEM_TYPE) ) {
                    byte[] bytes = cur.getBlob(cur.getColumnIndex(ContactsContract.Data.DATA15));
                    // A photo row without bytes leaves photo as it was; if several photo rows
                    // decode, the last one read wins.
                    if ( bytes != null ) {
                        photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
                else if ( mimeType.equals(StructuredName.CONTENT_ITEM_TYPE) ) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Data.DATA1));
                    if ( name == null ) name = "";
                    // When the contact has more than one name row, the last one read becomes the
                    // display name.
                    displayName = name;
                }
                else {
                    boolean accept = false;
                    // Photo and name rows are handled above, so only postal, phone, email, website
                    // and note rows can match here; any other kind of row is dropped.
                    for ( int i=0; i<mimeTypeLabels.length; i++ ) {
                        if ( mimeTypeLabels[i][0].equals(mimeType) ) {
                            accept = true;
                            break;
                        }
                    }
                    if ( accept ) { 
                        ListEntry entry = new ListEntry();
                        // value keeps the MIME type so the sort below can group rows; label keeps
                        // the DATA1 text shown to the user.
                        entry.value = mimeType;
                        String label = cur.getString(cur.getColumnIndex(ContactsContract.Data.DATA1));
                        if ( label==null ) label = "";
                        entry.label = label;
                        this.entries.add(entry);
                    }
                }
            }
        }
        finally {
            cur.close();
        }

        // Step. 2 : entries内を整形する
        ArrayList sorted = new ArrayList();
        int count = this.entries.size();
        // Groups entries in mimeTypeLabels order: for each type in turn, every entry of that type
        // is moved in read order into sorted and its slot nulled so it is not moved twice. For
        // example, read order [email, phone, phone] becomes [phone, phone, email] with types 3, 3,
        // 4.
        for ( int i=0; i<mimeTypeLabels.length; i++ ) {
            String mimeType = mimeTypeLabels[ i ][ 0 ];
            for ( int iEntry=0; iEntry<count; iEntry++ ) {
                ListEntry entry = (ListEntry)this.entries.get ( iEntry );
                if ( entry==null || !entry.value.equals(mimeType) ) continue;
                // type is the row index in mimeTypeLabels; refreshViews uses it to pick the
                // heading text.
                entry.type = i;
                sorted.add ( entry );
                this.entries.set ( iEntry, null );
            }
        }
        // Appends anything the first pass left in place, keeping read order.
        for ( int iEntry=0; iEntry<count; iEntry++ ) {
            ListEntry entry = (ListEntry)this.entries.get ( iEntry );
            if ( entry==null ) continue;
            sorted.add ( entry );
            this.entries.set ( iEntry, null );
        }
        this.entries = sorted;

        refreshViews();
    }


    /**
     * 画面更新
     */
    private void refreshViews() {
        // プロフィール画像の更新
        QuickContactBadge badge = (QuickContactBadge)findViewById(R.id.badge);
        // Falls back to the bundled user icon when the contact has no decodable photo.
        if ( photo == null ) {
            badge.setImageResource(R.drawable.user_icon);
        }
        else {
            badge.setImageBitmap(photo);
        }

        // 表示名をビューに入れる
        TextView nameText = (TextView)findViewById(R.id.nameText);
        nameText.setText(displayName);
        
        // ユーザ情報を表示する領域を全て削除する                
        TableLayout rootLayout = (TableLayout)findViewById(R.id.profileTableLayout);
        // The table is rebuilt from scratch on each call, so repeated reloads do not stack rows.
        rootLayout.removeAllViews();
        
        // 以下、情報行(entries)でループ
        int iType = -1;
        int count = this.entries.size();
        for( int i=0; i<count; i++ ) {
            ListEntry entry = (ListEntry)this.entries.get(i);
            
            // 各情報ごとに表示させる領域を作成
            TableRow row = new TableRow(this);
            
            // 項目ラベルの設定
            TextView head = new TextView(this);
            // A heading is written only on the first row of each run of one type, which relies on
            // entries being sorted by type; later rows of that type get an empty heading. For
            // example, two phone numbers show "電話番号: " only on the first row.
            if ( entry.type != iType ) {
                iType = entry.type;
                head.setText(mimeTypeLabels[ iType ][ 1 ] + ": ");
            }
            head.setGravity(Gravity.RIGHT);
            // The sizes are in scaled pixels.
            head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            
            // 内容の設定
            TextView value = new TextView(this);
            value.setText(entry.label);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            value.setSingleLine(false);
            
            // ItemTableに入れる
            row.addView(head);
            row.addView(value);
            rootLayout.addView(row);
        }        
    }    

    /**
     * 選択中の連絡先を編集画面で開く。連絡先が見つからなければ通知する
     */
    void editContact() {
        // Read as stored: getLookupUri() would already drop a contact that is gone.
        String lookupUri = getSharedPreferences("pref", MODE_PRIVATE).getString("lookup_uri", null);
        // With no stored URI nothing happens.
        if ( lookupUri != null ) {
            Uri contactUri = Uri.parse(lookupUri);
            // The query only checks that the stored URI still resolves to a row; request code 2
            // brings control back to onActivityResult, which reloads the entries after editing.
            Cursor cur = getContentResolver().query(contactUri, null, null, null, null);
            boolean found;
            try {
                found = cur.moveToNext();
            }
            finally {
                cur.close();
            }
            if ( found ) {
                startActivityForResult(new Intent(Intent.ACTION_EDIT, contactUri), 2);
            }
            else {
                Toast.makeText(this, R.string.has_no_contact, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * ユーザ情報読み込みアクティビティからの戻りす
     */
    @Override
    protected void onActivityResult(int reqCode, int result, Intent data) {
        switch ( reqCode ) {
            case 1:                
                if ( result == RESULT_OK ) {
                    // The picked contact's URI is saved in UserPreferences, where onResume and
                    // later reloads read it back.
                    Uri contactUri = data.getData();
                    profileStore.setLookupUri(contactUri.toString());
                }
                else {                    
                    // Cancelling the first pick, when no contact was ever stored, closes the
                    // profile screen; cancelling a later pick keeps the previous contact.
                    if ( profileStore.getLookupUri() == null ) {
                        finish();
                    }
                }

                loadEntries();
                break;

            // Returning from the edit screen reloads the data whatever the result code.
            case 2:
                loadEntries();
                break;

            default:
                super.onActivityResult(reqCode, result, data);
                break;
        }
    }    
    
    
    /**
     * 起動処理 
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.profile);
        
        // Kept for the life of the activity; onActivityResult and onResume read the stored lookup
        // URI through it.
        profileStore = new UserPreferences(this);                
        
        // 誕生日の初期設定
        Button birthdayButton = (Button)findViewById(R.id.birthdayButton);
        showBirthday(profileStore.getBirthday());        
        birthdayButton.setOnClickListener(new ProfileDatePickListener(this));

        // A stored 0 checks the male button and 1 the female; any other value leaves both
        // unchecked.
        int gender = profileStore.getGender();
        RadioButton maleRadio = (RadioButton)findViewById(R.id.genderMale);
        RadioButton femaleRadio = (RadioButton)findViewById(R.id.genderFemale);
        // 性別のラジオボタンの選択状態
        maleRadio.setChecked(gender == 0);
        femaleRadio.setChecked(gender == 1);
        // The listeners are attached after the initial checked state is set, so that setup does
        // not fire them.
        maleRadio.setOnCheckedChangeListener(new MaleCheckListener(this));
        femaleRadio.setOnCheckedChangeListener(new FemaleCheckListener(this));
        
        // 変更ボタン
        Button choice = (Button)findViewById(R.id.profChooseButton);
        choice.setOnClickListener(new ProfileButtonListener(this));

        // Edit プロフィールアプリの起動
        Button edit = (Button)findViewById(R.id.profEditButton);
        edit.setOnClickListener(new ProfileSyncClickListener(this));        
    }


    /**
     * 「アドレス帳」の読込
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While no contact is stored the picker is launched; loadEntries still runs at once with
        // the id UserPreferences returns, and runs again when the pick comes back.
        if( this.profileStore.getLookupUri() == null ) {
            this.launchContactPicker();
        }
        this.loadEntries();
    }
}
