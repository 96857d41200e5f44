/*
 * Renders each recommended-teacher card in a discovery grid from the DiscoveryCardProperty entries
 * held in the inherited mList. getView inflates item_recteacher_layout only when no recycled row
 * is given and caches its child views in a ViewHolder tag. It then fills the avatar through the
 * shared ImageLoader, plus the nickname, the title and a subscription-count line. addData appends
 * entries and refreshes the grid. setIsShowCount does not notify, so a change only shows on rows
 * bound after it.
 */
package com.weldemex.kuozhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldemex.bowen.R;
import com.weldemex.kuozhi.v3.adapter.FindCardItemAdapter;
import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryCardProperty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CustomFindCardItemAdapter extends FindCardItemAdapter {
    protected boolean mIsShowCount;

    protected DisplayImageOptions mOptions;

    public CustomFindCardItemAdapter(Context context) {
        super(context);

        // Avatars are cached on disk, and default_avatar is shown when the picture URI is empty or
        // the load fails.
        mOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).build();
    }

    /**
     * Appends to the existing entries without replacing or de-duplicating them, then asks the host
     * view to query getCount and getView again.
     */
    public void addData(List<? extends DiscoveryCardProperty> dataList) {
        mList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setIsShowCount(boolean isShowCount) {
        mIsShowCount = isShowCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Inflation and findViewById happen only for a fresh row; a recycled row already carries
        // its ViewHolder in the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recteacher_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.rec_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.rec_name);
            holder.titleView = (TextView) convertView.findViewById(R.id.rec_title);
            holder.subscribeCountView = (TextView) convertView.findViewById(R.id.rec_subscribe_count);
            holder.subscribeBtn = (TextView) convertView.findViewById(R.id.rec_subscribe_btn);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DiscoveryCardProperty property = mList.get(position);
        ImageLoader.getInstance().displayImage(property.getPicture(),holder.avatarView,mOptions);
        holder.nameView.setText(property.getTeacherNickname());
        // GONE removes the count from the layout entirely. The text is still set on every bind, so
        // it is current whenever the flag turns it back on.
        holder.subscribeCountView.setVisibility(mIsShowCount ? View.VISIBLE : View.GONE);
        // The student number fills the %d slot, so a count of 5 becomes the same sentence with 5
        // in place of %d.
        holder.subscribeCountView.setText(String.format("约课成功%d人", property.getStudentNum()));
        holder.titleView.setText(property.getTitle());
        return convertView;
    }


    /**
     * Caches the looked-up child views of one row so that rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView titleView;
        public TextView subscribeCountView;
        public TextView subscribeBtn;
    }
}
