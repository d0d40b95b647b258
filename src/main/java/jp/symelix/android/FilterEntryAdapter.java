/*
 * Feeds the view-filter list from the activity's filters list, reading it on every call rather
 * than keeping a copy. Each row shows the entry's title, its icon when it has one, and a checkbox
 * only for checkable entries. The checkbox carries its row position as a string tag, which
 * SetViewFilterCheckListener parses back to toggle that filter in the activity.
 */
package jp.symelix.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FilterEntryAdapter extends BaseAdapter {
  final SetViewFilterActivity activity;
  private LayoutInflater inflater;

  public FilterEntryAdapter(SetViewFilterActivity activity, Context context) {
    this.activity = activity;
    this.inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() {
    return activity.filters.size();
  }

  @Override
  public final Object getItem(int position) {
    // Out-of-range positions give null, which getView treats as no entry and returns the row
    // unfilled.
    if (position < activity.filters.size())
      return activity.filters.get(position);
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View v;

    if (convertView == null)
      v = this.inflater.inflate(R.layout.set_view_filter_entry, null);
    else
      v = convertView;

    // ビューを設定
    Object object = getItem(position);
    if (object instanceof FilterEntry) {
      FilterEntry entry = (FilterEntry) object;

      TextView labelView = (TextView) v
          .findViewById(R.id.setViewFilterEntryTextView);
      labelView.setText(entry.title);

      ImageView imageView = (ImageView) v
          .findViewById(R.id.setViewFilterEntryImageView);

      // Icon id 0 means no icon; INVISIBLE rather than GONE keeps the space, so titles stay
      // aligned across rows.
      if (entry.iconResId != 0) {
        imageView.setImageResource(entry.iconResId);
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setVisibility(View.INVISIBLE);
      }

      CheckBox checkbox = (CheckBox) v
          .findViewById(R.id.setViewFilterEntryCheckBox);
      if (!entry.checkable) {
        checkbox.setVisibility(View.INVISIBLE);
      } else {
        checkbox.setChecked(entry.checked);
        checkbox.setVisibility(View.VISIBLE);
        // Tag and listener are set on every bind because a recycled row may have shown another
        // position.
        checkbox.setTag(String.valueOf(position));
        checkbox.setOnClickListener(activity.clickListener);
      }
    }

    return v;
  }
}
