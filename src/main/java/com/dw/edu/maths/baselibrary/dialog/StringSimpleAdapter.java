/*
 * Feeds DialogItem values into a list as single text rows. It uses one of three layouts by
 * position: a bottom layout for the last row, a top layout for the first row when there is no
 * title, and a plain layout otherwise. getItemViewType returns the matching type (2, 1 or 0), so
 * recycled views always come from the same layout. A holder stored as the view tag caches the
 * TextView.
 */
package com.dw.edu.maths.baselibrary.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.edu.maths.R;

import java.util.List;

public class StringSimpleAdapter extends BaseAdapter {

    public List<ListDialogConfig.DialogItem> items;
    public LayoutInflater layoutInflater;
    public boolean hasTitle;

    public StringSimpleAdapter(List<ListDialogConfig.DialogItem> items, LayoutInflater layoutInflater, boolean hasTitle) {
        this.items = items;
        this.layoutInflater = layoutInflater;
        this.hasTitle = hasTitle;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values that getItemViewType can return.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is checked first. A single item with no title is both first and last and
        // gets the bottom layout, type 2.
        if (position == getCount() - 1) {
            return 2;
        }
        if (position == 0 && !hasTitle) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListDialogConfig.DialogItem item = (ListDialogConfig.DialogItem) getItem(position);
        if (item == null) {
            // Returns no view for an out-of-range position.
            return null;
        }
        String itemStr = item.getValue();
        if (TextUtils.isEmpty(itemStr)) {
            itemStr = "";
        }

        if (convertView == null) {
            // The same position rules as getItemViewType; the two must stay in step, or a recycled
            // view could come from the wrong layout.
            if (position == getCount() - 1) {
                convertView = layoutInflater.inflate(R.layout.bt_custom_list_item_bottom, parent, false);
            } else {
                if (position == 0 && !hasTitle) {
                    convertView = layoutInflater.inflate(R.layout.bt_custom_list_item_top, parent, false);
                } else {
                    convertView = layoutInflater.inflate(R.layout.bt_custom_list_item, parent, false);
                }
            }

            SimpleHolder simpleHolder = new SimpleHolder();
            // The cast requires the root of each of the three row layouts to be a TextView.
            simpleHolder.titleTv = (TextView) convertView;
            convertView.setTag(simpleHolder);
        }
        SimpleHolder holder = (SimpleHolder) convertView.getTag();
        if (holder != null) {
            holder.titleTv.setText(itemStr);
        }
        return convertView;
    }

    private static class SimpleHolder {
        public TextView titleTv;
    }
}
