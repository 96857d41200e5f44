/*
 * Builds the discovery page as a list of FindCardView rows, one per DiscoveryColumn. Each row's
 * column count, inner adapter and click behaviour are chosen from the column's type string. The
 * "recTeacher" and "recStudent" types get three-column grids, custom item adapters, and item
 * clicks that first check for a logged-in user and then start a plugin through CoreEngine with a
 * Bundle. Other types get FindCardItemAdapter, two columns and no item listener. The "more" button
 * gets CustomMoreBtnClickListener, which sends the same two types to list activities and passes
 * every other type to the parent listener.
 */
package com.weldemex.kuozhi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.weldemex.bowen.StudentSubscribeInfoActivity;
import com.weldemex.bowen.model.entity.DiscoverySutdentItem;
import com.weldemex.bowen.model.entity.DiscoveryTeacher;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.adapter.FindCardItemAdapter;
import com.weldemex.kuozhi.v3.adapter.FindListAdapter;
import com.weldemex.kuozhi.v3.core.CoreEngine;
import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryColumn;
import com.weldemex.kuozhi.v3.view.FindCardView;

public class CustomFindListAdapter extends FindListAdapter {
    public CustomFindListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DiscoveryColumn discoveryColumn = mList.get(position);
        if (convertView == null) {
            convertView = new FindCardView(mContext);
        }
        // Every row this method creates is a FindCardView, so a recycled convertView from this
        // list can be cast directly.
        FindCardView cardView = (FindCardView) convertView;
        cardView.setColumnNum(getColumnNum(discoveryColumn.type));
        // A fresh inner adapter is made on each bind, so a recycled card does not keep the
        // previous column's adapter.
        cardView.setAdapter(getListAdapter(discoveryColumn.type));
        cardView.setDiscoveryCardEntity(discoveryColumn);
        // The listener captures the current column's type on each bind, so a reused card follows
        // its new column.
        cardView.setMoreClickListener(new CustomMoreBtnClickListener(mContext, discoveryColumn.type));

        if ("recTeacher".equals(discoveryColumn.type)) {
            cardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (checkUserIsLogin()) {
                        Bundle bundle = new Bundle();
                        // The cast assumes a recTeacher card holds DiscoveryTeacher items. An item
                        // of any other class would throw ClassCastException here.
                        DiscoveryTeacher teacher = (DiscoveryTeacher) adapterView.getItemAtPosition(i);
                        // The plugin receives the teacher's id under "id" and the nickname under
                        // "title".
                        bundle.putInt("id", teacher.getId());
                        bundle.putString("title", teacher.getTeacherNickname());
                        CoreEngine.create(mContext).runNormalPluginWithBundle("SubscribeTeacherCourseActivity", mContext, bundle);
                    }
                }
            });
        } else if ("recStudent".equals(discoveryColumn.type)) {
            cardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (checkUserIsLogin()) {
                        Bundle bundle = new Bundle();
                        DiscoverySutdentItem studentItem = (DiscoverySutdentItem) adapterView.getItemAtPosition(i);
                        bundle.putInt("appointmentItem_id", studentItem.getId());
                        // FROM_STUDENT tells StudentSubscribeInfoActivity that the launch came
                        // from the student column.
                        bundle.putInt("source_type", StudentSubscribeInfoActivity.FROM_STUDENT);
                        CoreEngine.create(mContext).runNormalPluginWithBundle("StudentSubscribeInfoActivity", mContext, bundle);
                    }
                }
            });
        } else {
            // Clears any teacher or student handler left on a recycled card, so other column types
            // don't react to item clicks.
            cardView.setOnItemClickListener(null);
        }
        return convertView;
    }


    /**
     * Returns false and opens LoginActivity when the app object or its loginUser is null; both
     * item listeners then skip their navigation.
     */
    private boolean checkUserIsLogin() {
        boolean logined = true;
        if (WeldemexApp.app == null || WeldemexApp.app.loginUser == null) {
            CoreEngine.create(mContext).runNormalPlugin("LoginActivity", mContext,
                    null);
            logined = false;
        }
        return logined;
    }

    protected int getColumnNum(String type) {
        // For example, "recStudent" gives 3, while any other type, including null, gives 2,
        // because the literal's equals returns false for null.
        return "recTeacher".equals(type) || "recStudent".equals(type) ? 3 : 2;
    }

    protected ListAdapter getListAdapter(String type) {
        // "recTeacher" maps to CustomFindCardItemAdapter, "recStudent" to
        // StudentSubscribeCardItemAdapter, and anything else to the base FindCardItemAdapter.
        return "recTeacher".equals(type) ? new CustomFindCardItemAdapter(mContext) : "recStudent".equals(type)
                ? new StudentSubscribeCardItemAdapter(mContext) : new FindCardItemAdapter(mContext);
    }

    /**
     * Overrides the "more" button so the two recommendation columns open their full list screens.
     */
    public static class CustomMoreBtnClickListener extends FindListAdapter.MoreBtnClickListener {

        public CustomMoreBtnClickListener(Context context, String type) {
            super(context, type);
        }

        @Override
        public void onClick(View view) {
            // mType is the column type passed to the constructor, and it is compared against the
            // same literals used in getView.
            if ("recTeacher".equals(mType)) {
                CoreEngine.create(mContext).runNormalPlugin("SubscribeTeacherListActivity", mContext,
                        null);
            } else if("recStudent".equals(mType)) {
                CoreEngine.create(mContext).runNormalPlugin("StudentSubscribeListActivity",mContext,null);
            } else {
                super.onClick(view);
            }
        }
    }
}
