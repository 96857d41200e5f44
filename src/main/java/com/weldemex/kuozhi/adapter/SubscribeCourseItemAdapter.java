/*
 * Lists AppointmentItem time slots, and each row shows the start and end times reduced to hours
 * and minutes. The adapter owns its list, starting empty, and addDataList appends to it and
 * refreshes the view. Each row's text is built by passing both timestamps through getShortDateStr.
 */
package com.weldemex.kuozhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldemex.bowen.R;
import com.weldemex.bowen.model.entity.AppointmentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubscribeCourseItemAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<AppointmentItem> mList;

    public SubscribeCourseItemAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<AppointmentItem>();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so they are not stable when the list changes.
        return i;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void addDataList(List<AppointmentItem> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_course_layout, null);
        }
        TextView textView = (TextView) convertView.findViewById(com.weldemex.kuozhi.R.id.text);
        AppointmentItem item = mList.get(i);
        // A start of 09:30:00 and an end of 11:00:00 produce "09:30 ~ 11:00".
        textView.setText(String.format("%s ~ %s", getShortDateStr(item.startTime),
                getShortDateStr(item.endTime)));
        return convertView;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss", with a "T" accepted as the date-time separator, and returns
     * only "HH:mm". Any failure, including a null string, is caught and yields "", so a row can
     * read " ~ ".
     */
    private String getShortDateStr(String datestr) {
        // A new formatter is created per call, and the second pattern is applied to the same
        // parsed instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String shortdate = "";
        try {
            Date date = sdf.parse(datestr.replace("T", " "));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            sdf = new SimpleDateFormat("HH:mm");
            shortdate = sdf.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortdate;
    }
}
