/*
 * Builds the two columns first and adds them to the adapter while they are still empty, so the
 * list shows both rows before any data arrives. Each load then asks the server for up to
 * CARD_COUNT items without a token, appends them to its column and refreshes the adapter. The two
 * requests run independently, so either row can fill first.
 */
package com.weldemex.kuozhi.v3.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.weldemex.bowen.model.SubscribeProvider;
import com.weldemex.bowen.model.TeacherProvider;
import com.weldemex.bowen.model.entity.DiscoverySutdentItem;
import com.weldemex.bowen.model.entity.RecTeacherListModel;
import com.weldemex.bowen.model.entity.ResourceEntity;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.adapter.CustomFindListAdapter;
import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryColumn;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;

/**
 * The main page: a discovery list with the promoted teachers and the students' requests, one row
 * of three cards each.
 */
public class DefaultPageActivity extends ActionBarBaseActivity {
    /**
     * Sent as limit in both queries, so each row asks for at most three cards.
     */
    private static final int CARD_COUNT = 3;

    private CustomFindListAdapter mAdapter;
    private DiscoveryColumn mTeacherColumn;
    private DiscoveryColumn mStudentColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_page);
        mAdapter = new CustomFindListAdapter(this);
        mTeacherColumn = new DiscoveryColumn("recTeacher", "跟老师约课");
        mStudentColumn = new DiscoveryColumn("recStudent", "学员要约课");
        // The callbacks later fill these same column objects, so the rows must be added before the
        // loads start.
        mAdapter.addData(mTeacherColumn);
        mAdapter.addData(mStudentColumn);
        ((ListView) findViewById(R.id.find_list)).setAdapter(mAdapter);
        loadTeachers();
        loadStudentSubscribes();
    }

    private void loadTeachers() {
        // Gives "/api/users?orderBy=promoted&start=0&limit=3&lock=0"; bindNewUrl adds the host but
        // not "/mapi_v2/".
        String url = String.format("/api/users?orderBy=promoted&start=0&limit=%d&lock=0", CARD_COUNT);
        new TeacherProvider(mContext).getRecTeacherList(app.bindNewUrl(url, false))
                .success(new NormalCallback<RecTeacherListModel>() {
                    @Override
                    public void success(RecTeacherListModel teacherListModel) {
                        // A null answer or missing resources leaves the row as it was.
                        if (teacherListModel != null && teacherListModel.resources != null) {
                            mTeacherColumn.data.addAll(teacherListModel.resources);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void loadStudentSubscribes() {
        String url = String.format("/api/appointments?type=student&publish=published&start=0&limit=%d", CARD_COUNT);
        new SubscribeProvider(mContext).getStudentSubscribeList(app.bindNewUrl(url, false))
                .success(new NormalCallback<ResourceEntity<DiscoverySutdentItem>>() {
                    @Override
                    public void success(ResourceEntity<DiscoverySutdentItem> entity) {
                        if (entity != null && entity.resources != null) {
                            // addAll appends; the loads run once per onCreate, so each new
                            // activity starts from empty columns.
                            mStudentColumn.data.addAll(entity.resources);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
