/*
 * Feeds a list view with one TextView per card holding the card's title. addData appends to the
 * current cards and clear empties them; both refresh the view. Item ids are positions, so they
 * shift after clear.
 */
package com.weldemex.kuozhi.v3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryCardProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of one discovery column; a card shows its title.
 */
public class FindCardItemAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<DiscoveryCardProperty> mList = new ArrayList<>();

    public FindCardItemAdapter(Context context) {
        mContext = context;
    }

    public void addData(List<? extends DiscoveryCardProperty> dataList) {
        // Appends, so adding the same list twice shows each card twice.
        mList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled view is cast straight to TextView, which holds because this adapter returns
        // nothing else.
        TextView titleView = convertView == null ? new TextView(mContext) : (TextView) convertView;
        titleView.setText(mList.get(position).getTitle());
        return titleView;
    }
}
