/*
 * Shows a paged grid of published student appointment requests, fetched 15 at a time from the
 * appointments API using a start offset. initView wires up the grid, its refresh and click
 * listeners and the adapter, then initData runs the first load behind a loading view. Pull-down
 * resets the offset and the adapter and loads again, while pull-up asks for the next page from the
 * current offset. getStudentSubscribeList is the single loader: it advances mStart, sets the grid
 * mode, appends rows and resolves a Promise that callers use to hide the loading view or end the
 * refresh animation. A tap on an item opens its detail screen only for a logged-in user.
 */
package com.weldemex.bowen;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.weldemex.bowen.model.SubscribeProvider;
import com.weldemex.bowen.model.entity.DiscoverySutdentItem;
import com.weldemex.bowen.model.entity.ResourceEntity;
import com.weldemex.kuozhi.adapter.StudentSubscribeCardItemAdapter;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.core.CoreEngine;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.listener.PromiseCallback;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;
import com.weldemex.kuozhi.v3.util.Promise;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class StudentSubscribeListActivity extends ActionBarBaseActivity {

    private PullToRefreshGridView mGridView;
    private StudentSubscribeCardItemAdapter mAdapter;
    private View mLoadView;
    /**
     * Offset for the next request, equal to the number of items appended since the last reset;
     * after two full pages it is 30, so the next pull-up asks for start=30.
     */
    protected int mStart;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackMode("返回", "学员要约课");
        // Reset before initView, because initView starts the first load, which reads this offset.
        mStart = 0;
        setContentView(R.layout.activity_subscribe_list_layout);
        initView();
    }

    protected void initView() {
        mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
        mLoadView = findViewById(R.id.load);
        // BOTH enables pull-up paging. A page shorter than 15 switches the grid to
        // PULL_FROM_START, which ends paging, and a full page switches it back.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshBegin();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // mStart is not reset here, so the request continues where the last page ended and
                // the adapter appends to the rows already shown.
                getStudentSubscribeList().then(new PromiseCallback() {
                    @Override
                    public Promise invoke(Object o) {
                        mGridView.onRefreshComplete();
                        return null;
                    }
                });
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a logged-in user the login screen opens instead and the detail screen is
                // not started.
                if (checkUserIsLogin()) {
                    DiscoverySutdentItem item = (DiscoverySutdentItem) parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("appointmentItem_id", item.getId());
                    bundle.putInt("source_type", StudentSubscribeInfoActivity.FROM_STUDENT);// 代表从学员要约课列表进入
                    CoreEngine.create(mContext).runNormalPluginWithBundle("StudentSubscribeInfoActivity", mContext, bundle);
                }
            }
        });

        mAdapter = new StudentSubscribeCardItemAdapter(mContext);
        mAdapter.setIsShowCount(true);
        mGridView.setAdapter(mAdapter);
        initData();
    }

    /**
     * Returns false and starts LoginActivity when the app object or its logged-in user is missing;
     * callers act only on true.
     */
    private boolean checkUserIsLogin() {
        boolean flag = true;
        if (WeldemexApp.app == null || WeldemexApp.app.loginUser == null) {
            flag = false;
            // 跳转到登陆Activity
            CoreEngine.create(mContext).runNormalPlugin("LoginActivity", mContext, null);

        }
        return flag;
    }

    private void initData() {
        mLoadView.setVisibility(View.VISIBLE);
        // Both the success and the failure path resolve the promise, so the loading view is hidden
        // either way.
        getStudentSubscribeList().then(new PromiseCallback() {
            @Override
            public Promise invoke(Object o) {
                mLoadView.setVisibility(View.GONE);
                return null;
            }
        });
    }

    protected void refreshBegin() {
        mStart = 0;
        // The offset is reset and the rows are cleared before fetching, so the first page replaces
        // the list; without the clear, rows already shown would appear twice.
        mAdapter.clear();
        getStudentSubscribeList().then(new PromiseCallback() {
            @Override
            public Promise invoke(Object o) {
                mGridView.onRefreshComplete();
                return null;
            }
        });
    }


    private Promise getStudentSubscribeList() {
        final Promise promise = new Promise();
        SubscribeProvider provider = new SubscribeProvider(mContext);
        // The limit of 15 here must match the 15 used as the short-page threshold below.
        String url = String.format("/api/appointments?type=student&publish=published&start=%d&limit=%d", mStart, 15);
        RequestUrl requestUrl = app.bindNewUrl(url, false);
        provider.getStudentSubscribeList(requestUrl).success(new NormalCallback<ResourceEntity<DiscoverySutdentItem>>() {
            @Override
            public void success(ResourceEntity<DiscoverySutdentItem> studentItemResourceEntity) {
                // Resolves true as soon as the server answers, even when the body or its resources
                // are null.
                promise.resolve(true);
                if (studentItemResourceEntity != null && studentItemResourceEntity.resources != null) {
                    int size = studentItemResourceEntity.resources.size();
                    mStart += size;
                    // A page of 9 items moves mStart up by 9 and stops paging, while a page of
                    // exactly 15 keeps paging on, so the next pull-up may return 0 items, which
                    // then stops it.
                    if (size < 15) {
                        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    mAdapter.addData(studentItemResourceEntity.resources);
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                // On failure mStart and the grid mode stay unchanged, so another pull retries the
                // same page.
                promise.resolve(false);
            }
        });
        return promise;
    }
}
