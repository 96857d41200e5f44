/*
 * Shows a grid of teachers ordered by promotion, fetched 15 at a time, plus an action-bar popup
 * for starting an appointment. onCreate calls initView, which wires pull-to-refresh and item taps,
 * builds the adapter and then loads the first page through initData. Every load goes through
 * getSubscribeTeacherList, which advances mStart by the size of the returned page and returns a
 * Promise that resolves true on success or false on failure. The offset mStart and the adapter's
 * contents are shared state; refreshBegin resets both before it fetches. The popup is built on the
 * first menu tap and reused, and its publish entry is shown only to users with the teacher role.
 */
package com.weldemex.bowen;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.weldemex.bowen.model.TeacherProvider;
import com.weldemex.bowen.model.entity.DiscoveryTeacher;
import com.weldemex.bowen.model.entity.RecTeacherListModel;
import com.weldemex.kuozhi.adapter.CustomFindCardItemAdapter;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.core.CoreEngine;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.listener.PromiseCallback;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.bal.UserRole;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;
import com.weldemex.kuozhi.v3.util.Promise;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class SubscribeTeacherListActivity extends ActionBarBaseActivity {
    private PullToRefreshGridView mGridView;
    private View mLoadView;
    private CustomFindCardItemAdapter mAdapter;
    /**
     * Offset of the next page, equal to the number of teachers added since the last reset; after
     * pages of 15 and 7 it is 22.
     */
    protected int mStart;
    /**
     * Stays null until the first showMorePopWindow call, then is reused for every later show.
     */
    protected PopupWindow mPopupWindow;
    /**
     * Set only by bindPopwindowClickListener while the popup is built, so it is null until the
     * popup exists.
     */
    private View mPublishView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setBackMode("返回", "跟老师约课");
        // Must be zero before initView, because initView ends in initData, which fetches from this
        // offset.
        this.mStart = 0;
        // The layout must be set before initView, whose findViewById calls would otherwise find
        // nothing.
        super.setContentView(R.layout.activity_subscribe_list_layout);
        initView();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.subscribe_course_btn);
        // The item is made visible only for a logged-in user; otherwise it keeps the visibility
        // given in the menu resource.
        if (item != null && this.app.loginUser != null) {
            item.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.subscribe_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        // Only the subscribe item is handled here, by opening the popup; every other item, such as
        // the back button, goes to the base class.
        if (item.getItemId() == R.id.subscribe_course_btn) {
            showMorePopWindow();
        } else {
            isSelected = super.onOptionsItemSelected(item);
        }
        return isSelected;
    }

    protected void initView() {
        mGridView = (PullToRefreshGridView) this.findViewById(R.id.gridview);
        mLoadView = this.findViewById(R.id.load);
        // BOTH enables pull-down refresh and pull-up paging. A page shorter than 15 later narrows
        // this to PULL_FROM_START, which turns paging off, and a full page widens it again.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            // Pull-down restarts the list from offset 0 instead of appending.
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshBegin();
            }

            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The indicator stops when this promise resolves, on success or failure.
                getSubscribeTeacherList().then(new PromiseCallback() {
                    @Override
                    public Promise invoke(Object o) {
                        mGridView.onRefreshComplete();
                        return null;
                    }
                });
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A guest's tap opens the login screen instead of the teacher's course page.
                if (checkUserIsLogin()) {
                    DiscoveryTeacher teacher = (DiscoveryTeacher) parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    // SubscribeTeacherCourseActivity receives the teacher's id and nickname under
                    // the keys "id" and "title".
                    bundle.putInt("id", teacher.getId());
                    bundle.putString("title", teacher.getTeacherNickname());
                    CoreEngine.create(mContext).runNormalPluginWithBundle("SubscribeTeacherCourseActivity", mContext, bundle);
                }

            }
        });
        // The adapter must exist before initData runs, because the fetch callback appends into it.
        mAdapter = new CustomFindCardItemAdapter(mContext);
        mAdapter.setIsShowCount(true);
        mGridView.setAdapter(mAdapter);
        initData();
    }

    /**
     * Checks the static WeldemexApp.app, not this activity's app field. When no user is logged in,
     * it opens LoginActivity and returns false.
     */
    private boolean checkUserIsLogin() {
        boolean isIn = true;
        if (WeldemexApp.app == null || WeldemexApp.app.loginUser == null) {
            CoreEngine.create(mContext).runNormalPlugin("LoginActivity", mContext, null);
            isIn = false;
        }
        return isIn;
    }

    private void initData() {
        // The loading view stays up until the first page's promise resolves, whether or not the
        // request succeeded.
        mLoadView.setVisibility(View.VISIBLE);
        getSubscribeTeacherList().then(new PromiseCallback() {
            @Override
            public Promise invoke(Object o) {
                mLoadView.setVisibility(View.GONE);
                return null;
            }
        });
    }

    protected void refreshBegin() {
        // Resetting the offset and clearing the grid before the fetch makes the new first page
        // replace the old rows; if the refresh fails, the grid stays empty.
        mStart = 0;
        mAdapter.clear();
        getSubscribeTeacherList().then(new PromiseCallback() {
            @Override
            public Promise invoke(Object o) {
                mGridView.onRefreshComplete();
                return null;
            }
        });
    }

    private Promise getSubscribeTeacherList() {
        final Promise promise = new Promise();
        TeacherProvider provider = new TeacherProvider(mContext);
        // With mStart at 15 this requests start=15&limit=15; the limit matches the 15 used for the
        // short-page test below.
        String url = String.format("/api/users?orderBy=promoted&start=%d&limit=%d&lock=0", mStart, 15);
        RequestUrl requestUrl = app.bindNewUrl(url, false);
        provider.getRecTeacherList(requestUrl).success(new NormalCallback<RecTeacherListModel>() {
            @Override
            public void success(RecTeacherListModel teacherListModel) {
                // Resolves true even when the model or its resources list is null, so the loading
                // and refresh indicators still stop.
                promise.resolve(true);
                if (teacherListModel != null && teacherListModel.resources != null) {
                    int length = teacherListModel.resources.size();
                    // The offset grows by the number of rows actually received, not by the
                    // requested limit.
                    SubscribeTeacherListActivity.this.mStart += length;
                    // a short page means there is nothing more to load
                    if (length < 15) {
                        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    mAdapter.addData(teacherListModel.resources);
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                // A failure resolves false rather than rejecting, and mStart is left unchanged, so
                // the next pull-up asks for the same offset again.
                promise.resolve(false);
            }
        });
        return promise;
    }

    /**
     * Returns true as soon as any role equals ROLE_TEACHER; a null user or a null roles list gives
     * false.
     */
    private boolean checkUserIsTeacher(User user) {
        boolean isTeacher = false;
        if (user != null && user.roles != null) {
            for (UserRole role : user.roles) {
                if (role == UserRole.ROLE_TEACHER) {
                    return true;
                }
            }
        }
        return isTeacher;
    }

    /**
     * Builds the popup once. The transparent background, together with outside-touchable and
     * focusable, lets a tap outside the popup or the back key dismiss it.
     */
    private PopupWindow createPopWindow() {
        View contentView = LayoutInflater.from(mContext).
                inflate(R.layout.subscribe_course_popwindow_layout, null, false);
        PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This call sets mPublishView, which showMorePopWindow needs right after creation.
        bindPopwindowClickListener(contentView);
        return window;
    }

    private synchronized void showMorePopWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = createPopWindow();
        }
        // Checked on every show, so a change of login or role since the last show is picked up.
        mPublishView.setVisibility(checkUserIsTeacher(app.loginUser) ? View.VISIBLE : View.GONE);
        Rect outRect = new Rect();
        View rootView = this.getWindow().getDecorView();
        // The y offset is the top of the visible frame (below the status bar) plus the action-bar
        // height; for example, 48 + 112 = 160 px places the popup just under the action bar at the
        // right edge.
        rootView.getWindowVisibleDisplayFrame(outRect);
        mPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 0, outRect.top + mActivity.getSupportActionBar().getHeight());
    }

    private void bindPopwindowClickListener(View contentView) {
        mPublishView = contentView.findViewById(R.id.item_publish);
        mPublishView.setOnClickListener(getPublishClickListener());
        contentView.findViewById(R.id.item_subscibe).setOnClickListener(getSubscribeClickListener());
    }

    private View.OnClickListener getPublishClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the next screen opens, so it does not stay on
                // screen over this activity.
                mPopupWindow.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("view_type", StudentSubscribeInfoActivity.EDIT);
                // The two popup entries differ only in source_type: FROM_TEACHER here and FROM_STUDENT
                // for the subscribe entry.
                bundle.putInt("source_type", StudentSubscribeInfoActivity.FROM_TEACHER);
                app.mEngine.runNormalPluginWithBundle("StudentSubscribeInfoActivity", mActivity, bundle);
            }
        };
    }

    private View.OnClickListener getSubscribeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("view_type", StudentSubscribeInfoActivity.EDIT);
                bundle.putInt("source_type", StudentSubscribeInfoActivity.FROM_STUDENT);
                app.mEngine.runNormalPluginWithBundle("StudentSubscribeInfoActivity", mActivity, bundle);
            }
        };
    }
}
