/*
 * Draws each list row with its place number, sign name, birthday range, comment and ranking icon,
 * taking the row's map from the enclosing ListView by position.
 */
package jp.symelix.android.horoscope;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.symelix.android.R;

public final class HoroscopeAdapter extends SimpleAdapter {

  final HoroscopeActivity activity;
  LayoutInflater inflater;

  public HoroscopeAdapter(HoroscopeActivity activity, Context context,
      List<? extends Map<String, ?>> data, String[] from, int[] to) {
    super(context, data, R.layout.horoscope_row, from, to);
    this.activity = activity;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // A fresh row is inflated on every call; convertView is not reused.
    inflater = LayoutInflater.from(this.activity.getBaseContext());
    View view = inflater.inflate(R.layout.horoscope_row, parent, false);
    // The cast requires the adapter to be attached to a ListView; the map is one built in
    // HoroscopeActivity.onCreate.
    Map<String, Object> map = (Map<String, Object>)((ListView)parent).getItemAtPosition(position);
    TextView number = (TextView)view.findViewById(R.id.number);
    // Positions are zero-based ranks, so position 0 shows 1位.
    number.setText((position + 1) + "位");
    TextView seiza = (TextView)view.findViewById(R.id.seiza);
    seiza.setText((String)map.get("seiza"));
    TextView birthday = (TextView)view.findViewById(R.id.birthday);
    birthday.setText((String)map.get("birthday"));
    TextView comment = (TextView)view.findViewById(R.id.comment);
    comment.setText((String)map.get("comment"));
    ImageView icon = (ImageView)view.findViewById(R.id.icon);
    icon.setImageResource(((Integer)map.get("icon")).intValue());
    return view;
  }

}
