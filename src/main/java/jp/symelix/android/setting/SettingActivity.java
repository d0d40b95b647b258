/*
 * Top settings menu with two entries, each opening a sub-screen for a result. The matching arrays
 * entryTitles and entryIcons feed SettingAdapter, and SettingItemClickListener maps each row
 * position to a screen. When a sub-screen returns with added set, the flag is forwarded as this
 * activity's own result.
 */
package jp.symelix.android.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import jp.symelix.android.R;

/**
 * 設定画面
 */
public class SettingActivity extends Activity {

    private ListView settingList;
    /**
     * Index i here must line up with index i in entryIcons and with the positions handled by
     * SettingItemClickListener. The adapter reads both arrays at the same position.
     */
    String[] entryTitles = new String[]{
    	"SNSアカウント管理",
    	"お気に入りブログ管理"
    };
    int[] entryIcons = new int[] {
    	R.drawable.set_icon_sns,
    	R.drawable.set_icon_blog
    };

	/**
	 * Intent extrasに、変更の実行が追加されているか
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Intent extrasのフラグを調べる
		if (data != null && data.getBooleanExtra("added", false)) {
			// フラグが立っていたら、アカウント設定されたことを親に伝える
			setResult(RESULT_OK, data);
		}
		// The incoming resultCode is not checked. A return without the flag leaves any earlier
		// result in place.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // タイトルバーを非表示にし、縦向きに固定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting);

        // エントリーアクションのリストを表示
        settingList = (ListView) findViewById(R.id.settingListView);
        settingList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        SettingAdapter adapter = new SettingAdapter(this, this);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(new SettingItemClickListener(this));

	}

}
