/*
 * Reads everything through the activity's package-level rank arrays, horoscopes and popup fields,
 * so onCreate must have filled them before any tap. Four scores for the tapped sign are parsed
 * from their stored strings. Each score is drawn as a row of five icons, of which the first
 * score-many are filled.
 */
package jp.symelix.android.horoscope;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.symelix.android.R;

/**
 * Fills the shared popup view for the tapped row and shows it. position is the rank position (0 =
 * 1st), mapped to the sign index through signByRank.
 */
final class HoroscopeItemClickListener implements AdapterView.OnItemClickListener {

  final HoroscopeActivity activity;

  HoroscopeItemClickListener(HoroscopeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View v, int position, long id) {
    // A null or non-numeric score string throws NumberFormatException. The icon loops need each
    // value between 0 and 5: above 5 overruns the five-icon arrays, and a negative value starts
    // the clearing loop at a negative index.
    int total = Integer.parseInt(this.activity.horoscopes[this.activity.signByRank[position]].getTotal());
    int love = Integer.parseInt(this.activity.horoscopes[this.activity.signByRank[position]].getLove());
    int money = Integer.parseInt(this.activity.horoscopes[this.activity.signByRank[position]].getMoney());
    int biz = Integer.parseInt(this.activity.horoscopes[this.activity.signByRank[position]].getBiz());
    // Saved so the activity's more button knows which sign the popup shows.
    activity.selectedIndex = this.activity.signByRank[position];
    ((TextView)this.activity.horoscopeView.findViewById(R.id.view_seiza)).setText(this.activity.seizaByRank[position]);
    ((TextView)this.activity.horoscopeView.findViewById(R.id.view_birthday)).setText(this.activity.birthdayByRank[position]);
    ((TextView)this.activity.horoscopeView.findViewById(R.id.view_comment)).setText(this.activity.commentByRank[position]);
    ((ImageView)this.activity.horoscopeView.findViewById(R.id.view_seiza_icon)).setImageResource(this.activity.detailIconByRank[position]);
    // 総合
    ImageView[] totalIcons = {
        (ImageView)this.activity.horoscopeView.findViewById(R.id.total_icon1),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.total_icon2),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.total_icon3),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.total_icon4),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.total_icon5),
    };
    // With total 3, icons 0 to 2 get the image and icons 3 and 4 are set to null. Clearing matters
    // because the popup view is reused, so a lower score after a higher one would otherwise keep
    // the old icons.
    for (int i = 0; i < total; i++) {
      totalIcons[i].setImageResource(R.drawable.total_icon);
    }
    // The counter reuses total, which is not read again after this loop.
    for(; total < 5; total++) {
      totalIcons[total].setImageDrawable(null);
    }
    // 恋愛
    ImageView[] loveIcons = {
        (ImageView)this.activity.horoscopeView.findViewById(R.id.love_icon1),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.love_icon2),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.love_icon3),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.love_icon4),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.love_icon5),
    };
    // Same fill-then-clear pattern, for the love score.
    for (int i = 0; i < love; i++) {
      loveIcons[i].setImageResource(R.drawable.love_icon);
    }
    for(; love < 5; love++) {
      loveIcons[love].setImageDrawable(null);
    }
    // 金銭
    ImageView[] moneyIcons = {
        (ImageView)this.activity.horoscopeView.findViewById(R.id.money_icon1),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.money_icon2),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.money_icon3),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.money_icon4),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.money_icon5),
    };
    // Same fill-then-clear pattern, for the money score.
    for (int i = 0; i < money; i++) {
      moneyIcons[i].setImageResource(R.drawable.money_icon);
    }
    for(; money < 5; money++) {
      moneyIcons[money].setImageDrawable(null);
    }
    // 仕事学業
    ImageView[] bizIcons = {
        (ImageView)this.activity.horoscopeView.findViewById(R.id.biz_icon1),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.biz_icon2),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.biz_icon3),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.biz_icon4),
        (ImageView)this.activity.horoscopeView.findViewById(R.id.biz_icon5),
    };
    // Same fill-then-clear pattern, for the biz score.
    for (int i = 0; i < biz; i++) {
      bizIcons[i].setImageResource(R.drawable.biz_icon);
    }
    for(; biz < 5; biz++) {
      bizIcons[biz].setImageDrawable(null);
    }
    // The tapped row only supplies the window token; Gravity.CENTER with zero offsets places the
    // popup in the middle of the screen.
    this.activity.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
  }

}
