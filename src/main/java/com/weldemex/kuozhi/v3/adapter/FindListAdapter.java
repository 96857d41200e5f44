package com.weldemex.kuozhi.v3.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery list, one column a row; a subclass builds the rows.
 */
public abstract class FindListAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<DiscoveryColumn> mList = new ArrayList<>();

    public FindListAdapter(Context context) {
        mContext = context;
    }

    public void addData(DiscoveryColumn column) {
        mList.add(column);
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

    /**
     * The "more" button of a column. The base opens nothing: only the subclass's column types
     * have a screen of their own.
     */
    public static class MoreBtnClickListener implements View.OnClickListener {
        protected Context mContext;
        protected String mType;

        public MoreBtnClickListener(Context context, String type) {
            mContext = context;
            mType = type;
        }

        @Override
        public void onClick(View view) {
        }
    }
}
