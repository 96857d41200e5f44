/*
 * Renders each recommended-student card in a discovery grid from the DiscoveryCardProperty entries
 * in the inherited mList. It follows the same recycle-and-tag pattern as the teacher card adapter,
 * but inflates item_student_subscribe_layout with three views: avatar, title and info. addData
 * appends entries and refreshes the grid.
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

public class StudentSubscribeCardItemAdapter extends FindCardItemAdapter {
    protected boolean mIsShowCount;

    protected DisplayImageOptions mOptions;

    public StudentSubscribeCardItemAdapter(Context context) {
        super(context);

        // Avatars are cached on disk, and default_avatar replaces an empty URI or a failed load.
        mOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).build();
    }

    /**
     * Adds entries after the current ones, keeping duplicates, and triggers a rebind of visible
     * rows.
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
        // Only a fresh row is inflated and has its views looked up; recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_student_subscribe_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.sub_avatar);
            holder.titleView = (TextView) convertView.findViewById(R.id.sub_title);
            holder.infoView = (TextView) convertView.findViewById(R.id.sub_info);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DiscoveryCardProperty property = mList.get(position);
        ImageLoader.getInstance().displayImage(property.getPicture(),holder.avatarView,mOptions);
        // The title slot shows the nickname, and the info slot below shows the property's title.
        holder.titleView.setText(property.getTeacherNickname());
        holder.infoView.setText(property.getTitle());
        return convertView;
    }


    /**
     * Holds the three child views of one row so that rebinding skips findViewById.
     */
    class ViewHolder {
        public ImageView avatarView;
        public TextView titleView;
        public TextView infoView;
    }
}
