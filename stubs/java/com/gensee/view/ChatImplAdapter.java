/* Stand-in for the Gensee SDK, which is not available here: lists chat messages as "sender: text". */
package com.gensee.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gensee.chat.msg.AbsChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatImplAdapter extends BaseAdapter {

    private final Context context;
    private final List<AbsChatMessage> msgs = new ArrayList<AbsChatMessage>();

    public ChatImplAdapter(Context context) {
        this.context = context;
    }

    public void notifyData(List<AbsChatMessage> list) {
        if (list != null) {
            msgs.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AbsChatMessage msg = msgs.get(position);
        tv.setText(msg.getSendUserName() + ": " + msg.getText());
        return tv;
    }
}
