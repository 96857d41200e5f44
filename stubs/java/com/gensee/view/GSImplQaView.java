/* Stand-in for the Gensee SDK, which is not available here: a list of questions and answers. */
package com.gensee.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.QAMsg;

import java.util.ArrayList;
import java.util.List;

public class GSImplQaView extends ListView {

    private final List<QAMsg> msgs = new ArrayList<QAMsg>();
    private final BaseAdapter adapter;
    private boolean readOnly;

    public GSImplQaView(Context context) {
        super(context);
        adapter = new BaseAdapter() {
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
                TextView tv = convertView instanceof TextView
                        ? (TextView) convertView : new TextView(parent.getContext());
                QAMsg msg = msgs.get(position);
                String answer = msg.getAnswer();
                tv.setText(answer == null || answer.isEmpty()
                        ? msg.getQuestion() : msg.getQuestion() + "\n" + answer);
                return tv;
            }
        };
        setAdapter(adapter);
    }

    public void setReadOnly() {
        readOnly = true;
    }

    public void addMsg(QAMsg msg) {
        msgs.add(msg);
        adapter.notifyDataSetChanged();
    }
}
