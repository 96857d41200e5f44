/*
 * Shows a teacher's published appointment days as swipeable pages, each listing its time slots as
 * check boxes, and books a contiguous range of slots. The teacher id and title come from the
 * intent, and onAttachedToWindow loads the days into mSubscribeCourseList, which the pager adapter
 * reads for its page count and content. The submit button follows the selected page: it is
 * disabled within 30 minutes of that day's end time, and it is hidden for guests and for the
 * teacher's own schedule. Submitting reads the range from the visible fragment, posts it and opens
 * the payment web page for the first returned item's courseId. A "pay_success" message empties the
 * list, swaps in a fresh adapter and loads again.
 */
package com.weldemex.bowen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.VolleyError;
import com.weldemex.bowen.model.SubscribeProvider;
import com.weldemex.bowen.model.entity.AppointmentItem;
import com.weldemex.bowen.model.entity.ResourceEntity;
import com.weldemex.bowen.model.entity.SubscribeCourse;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.listener.PluginRunCallback;
import com.weldemex.kuozhi.v3.listener.PromiseCallback;
import com.weldemex.kuozhi.v3.model.sys.MessageType;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;
import com.weldemex.kuozhi.v3.util.Promise;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SubscribeTeacherCourseActivity extends ActionBarBaseActivity {

    /**
     * Intent extra keys that initIntentData reads; the caller must supply both.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private int mId;
    private String mTitle;

    /**
     * List shared by the pager adapter, the submit-button check and the submit handler; its index
     * matches the page position.
     */
    private List<SubscribeCourse> mSubscribeCourseList;
    private ViewPager mViewPager;
    private View mRightSwitchBtn;
    private View mLeftSwitchBtn;
    private TextView mSubmitBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setBackMode, which takes its title from the intent.
        initIntentData();
        setBackMode("返回", mTitle );
        setContentView(R.layout.activity_subscribe_teacher_course);

        mSubscribeCourseList = new ArrayList<>();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mSubmitBtn = (TextView) findViewById(R.id.sub_submit);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mRightSwitchBtn = findViewById(R.id.subscribe_right_btn);
        mLeftSwitchBtn = findViewById(R.id.subscribe_left_btn);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the submit button for the day that was just swiped to.
                initSubmitBtnStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bindListener();
        // Guests cannot book; the button can also be hidden later, once the courses are loaded.
        if (app.loginUser == null) {
            mSubmitBtn.setVisibility(View.GONE);
        }
        // Registers this activity so invoke receives the message types that getMsgTypes returns.
        app.registMsgSource(this);
    }

    private void initSubmitBtnStatus(int position) {
        // Precondition: position is inside the list; it is first called with 0 only after the list
        // is known to be non-empty.
        SubscribeCourse subscribeCourse = mSubscribeCourseList.get(position);

        // Booking closes 30 minutes (1,800,000 ms) before the day's end time; with an end of 18:00
        // the cutoff is 17:30, so at 17:31 the button reads as expired and is disabled.
        long endTimeLong = TimeUtil.getTimeInMillis(subscribeCourse.endTime) - 30 * 60 *1000;
        long nowTime = (new Date()).getTime();
        if (endTimeLong < nowTime) {
            mSubmitBtn.setText("预约已过期");
            mSubmitBtn.setEnabled(false);
        } else {
            mSubmitBtn.setText("预 约");
            mSubmitBtn.setEnabled(true);
        }
    }

    @Override
    public void invoke(final WidgetMessage message) {
        super.invoke(message);
        if ("pay_success".equals(message.type.type)) {
            Log.d("", "pay_success");
            ToastUtils.show(getBaseContext(), "预约成功");
            // The list is replaced before the UI work runs, so the new adapter starts with no
            // pages and the reload fills it.
            mSubscribeCourseList = new ArrayList<>();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh adapter makes the pager drop the pages built from the old list
                    // before the new data arrives.
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    loadSubscribeTeacherCourseList();
                }
            });


        }
    }

    @Override
    public MessageType[] getMsgTypes() {
        // pay_success is the only type requested, which matches the single check in invoke.
        return new MessageType[]{new MessageType("pay_success")};
    }

    private void bindListener() {
        mLeftSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so pressing left on the first page (or right on the
                // last) leaves the page unchanged.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });
        mRightSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSubscribeCourseList != null && !mSubscribeCourseList.isEmpty()) {
                    // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already
                    // attached at that position, so this reads the check boxes on the visible
                    // page.
                    PlaceholderFragment fragment = (PlaceholderFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    if (fragment != null) {
                        final String[] selectTime = fragment.getSelectedTime();
                        // Null means no slot is checked or the checked slots are not adjacent.
                        if (selectTime == null) {
                            ToastUtils.show(getBaseContext(), "请选择连续的时间段");
                        } else {
                            String startTime = selectTime[0];
                            String endTime = selectTime[1];
                            final LoadDialog loadDialog = LoadDialog.create(SubscribeTeacherCourseActivity.this);
                            loadDialog.show();
                            // The course on the visible page supplies the id that the booking is
                            // posted against.
                            SubscribeCourse subscribeCourse = mSubscribeCourseList.get(mViewPager.getCurrentItem());
                            subscribeTeacher(subscribeCourse.id, startTime, endTime)
                                    .then(new PromiseCallback<List<AppointmentItem>>() {
                                        @Override
                                        public Promise invoke(List<AppointmentItem> appointmentItems) {
                                            loadDialog.dismiss();
                                            // subscribeTeacher resolves with null when the request
                                            // fails or returns no items.
                                            if (appointmentItems == null) {
                                                ToastUtils.show(getBaseContext(), "预约失败");
                                                return null;
                                            }
                                            // Only the first returned item's courseId is used to
                                            // open payment.
                                            AppointmentItem item = appointmentItems.get(0);
                                            showPayView(item.courseId);
                                            return null;
                                        }
                                    });
                        }
                    }
                } else {
                    ToastUtils.show(getBaseContext(), "没有预约数据!");
                }
            }
        });
    }

    protected void showPayView(final int courseId) {
        app.mEngine.runNormalPlugin("WebViewActivity", mActivity, new PluginRunCallback() {
            @Override
            public void setIntentDate(Intent startIntent) {
                // With courseId 42 the URL is the host followed by
                // /mapi_v2/mobile/main#/coursepay/42/course.
                startIntent.putExtra("web_url", String.format("%s/mapi_v2/mobile/main#/coursepay/%d/course", app.host, courseId));
            }
        });
    }

    protected Promise subscribeTeacher(int itemId, String startTime, String endTime) {
        final Promise promise = new Promise();
        SubscribeProvider provider = new SubscribeProvider(mContext);
        String url = String.format("/api/appointments/student/get/teacher/appointment/%d", itemId);
        RequestUrl requestUrl = app.bindNewUrl(url, true);
        // Parameters are given as alternating key/value pairs, and the values are the HH:mm
        // strings taken from the check-box labels.
        requestUrl.setParams(new String[]{
                "startTime", startTime,
                "endTime", endTime
        });
        provider.subscribeTeacher(requestUrl)
                .success(new NormalCallback<List<AppointmentItem>>() {
                    @Override
                    public void success(List<AppointmentItem> appointmentItems) {
                        // The promise resolves with a non-empty list. An empty response or a
                        // failure resolves it with null.
                        if (appointmentItems != null && !appointmentItems.isEmpty()) {
                            promise.resolve(appointmentItems);
                        } else {
                            promise.resolve(null);
                        }
                    }
                })
                .fail(new NormalCallback<VolleyError>() {
                    @Override
                    public void success(VolleyError volleyError) {
                        // The error is only logged; resolving null makes the caller show the
                        // failure toast.
                        Log.d("", "" + volleyError);
                        promise.resolve(null);
                    }
                });
        return promise;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading waits until the window is attached, by which point onCreate has set up the
        // pager, the adapter and the buttons.
        loadSubscribeTeacherCourseList();
    }

    protected void loadSubscribeTeacherCourseList() {
        final LoadDialog loadDialog = LoadDialog.create(this);
        loadDialog.show();
        // Both paths in getSubscribeTeacherCourseList resolve, so the dialog is dismissed after a
        // failure as well.
        getSubscribeTeacherCourseList().then(new PromiseCallback() {
            @Override
            public Promise invoke(Object o) {
                loadDialog.dismiss();
                return null;
            }
        });
    }

    protected void initIntentData() {
        mTitle = getIntent().getStringExtra(TITLE);
        // Defaults to 0 when the extra is missing, and that value then goes into the userId query.
        mId = getIntent().getIntExtra(ID, 0);
    }

    protected Promise getSubscribeTeacherCourseList() {
        final Promise promise = new Promise();
        SubscribeProvider provider = new SubscribeProvider(mContext);
        String url = String.format("/api/appointments?type=%s&publish=published&userId=%d&withItem=1", "teacher", mId);
        RequestUrl requestUrl = app.bindNewUrl(url, false);
        provider.getTeacherCourseList(requestUrl)
                .success(new NormalCallback<ResourceEntity<SubscribeCourse>>() {
                    @Override
                    public void success(ResourceEntity<SubscribeCourse> subscribeCourseResourceEntity) {
                        // Resolves before the list is updated; the only caller uses the promise
                        // just to dismiss its dialog.
                        promise.resolve(subscribeCourseResourceEntity);
                        if (subscribeCourseResourceEntity != null && subscribeCourseResourceEntity.resources != null && !subscribeCourseResourceEntity.resources.isEmpty()) {
                            SubscribeCourse subscribeCourse = subscribeCourseResourceEntity.resources.get(0);
                            // Only the first course's owner is compared with the logged-in user:
                            // if they match, the submit button is hidden.
                            if (app.loginUser != null && subscribeCourse.userId == app.loginUser.id) {
                                mSubmitBtn.setVisibility(View.GONE);
                            }
                            // Appends and then notifies the adapter; because getItemPosition
                            // returns POSITION_NONE, every page is rebuilt from the updated list.
                            mSubscribeCourseList.addAll(subscribeCourseResourceEntity.resources);
                            mSectionsPagerAdapter.notifyDataSetChanged();
                            // Sets the button state for page 0, the page shown once the data
                            // arrives.
                            initSubmitBtnStatus(0);
                        } else {
                            ToastUtils.show(mContext, "没有可以预约的课程");
                        }
                    }
                })
                .fail(new NormalCallback<VolleyError>() {
                    @Override
                    public void success(VolleyError volleyError) {
                        promise.resolve(null);
                    }
                });
        return promise;
    }

    private void filterSubscribeCourseList(List<SubscribeCourse> subscribeCourseList) {
    }

    /**
     * A {@link PagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            SubscribeCourse subscribeCourse = mSubscribeCourseList.get(position);
            // Each page is built from the course at the same index in the shared list.
            return PlaceholderFragment.newInstance(subscribeCourse);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate all pages, so the
            // pages never show a stale course.
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public int getCount() {
            // The count is zero until the first load, so the pager shows no pages before that.
            return mSubscribeCourseList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SubscribeCourse subscribeCourse = mSubscribeCourseList.get(position);
            return subscribeCourse.title;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Argument key under which newInstance stores the serialized course and onCreateView reads
         * it.
         */
        private static final String ARG_COURSE = "course";
        private SubscribeCourse mSubscribeCourse;
        /**
         * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1, since SUNDAY is 1.
         */
        private static final String weekDays[] = {"日", "一", "二", "三", "四", "五", "六"};

        /**
         * Holds the slot check boxes, or just the empty-state text; when items exist, the child
         * index equals the index in mAppointmentItems.
         */
        private RadioGroup mLinearLayout;
        private List<AppointmentItem> mAppointmentItems;
        /**
         * Maps child index to checked box in insertion order; the scan adds indexes in ascending
         * order, which validSelect relies on, and each getSelectedTime call clears the map.
         */
        private LinkedHashMap<Integer, CheckBox> mSelectMap;


        public PlaceholderFragment() {
            mSelectMap = new LinkedHashMap<>();
        }

        /**
         * newInstance also puts the course in the fragment arguments, where a fragment that the
         * system recreates through the no-argument constructor finds it again.
         */
        public PlaceholderFragment(SubscribeCourse subscribeCourse) {
            this();
            mSubscribeCourse = subscribeCourse;
        }

        /**
         * Returns a new instance of this fragment for the given course.
         */
        public static PlaceholderFragment newInstance(final SubscribeCourse subscribeCourse) {
            PlaceholderFragment fragment = new PlaceholderFragment(subscribeCourse);
            Bundle args = new Bundle();
            args.putSerializable(ARG_COURSE, subscribeCourse);
            fragment.setArguments(args);
            return fragment;
        }

        public int getSelectedId() {
            // Maps the group's checked id to its child index and returns the item at that same
            // index, which relies on each child lining up with its item.
            int selectedId = mLinearLayout.getCheckedRadioButtonId();
            int index = mLinearLayout.indexOfChild(mLinearLayout.findViewById(selectedId));
            return mAppointmentItems.get(index).id;
        }

        /**
         * 选择的时间互相连贯并且是空闲时间才返回
         */
        public String[] getSelectedTime() {
            // Example: if children 1 and 2 ("09:00~09:30", "09:30~10:00") are checked, the result
            // is {"09:00", "10:00"}; if children 1 and 3 are checked, the result is null because
            // of the gap.
            String[] result = null;
            int count = mLinearLayout.getChildCount();
            ArrayList<String> selectArray = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                // A day without slots holds only the empty-state text.
                if (!(mLinearLayout.getChildAt(i) instanceof CheckBox)) {
                    continue;
                }
                CheckBox checkBox = (CheckBox) mLinearLayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    selectArray.add(checkBox.getText().toString());
                    mSelectMap.put(i, checkBox);
                }
            }

            if (!selectArray.isEmpty()) {
                int size = selectArray.size();
                if (size == 1) {
                    mSelectMap.clear();
                    // A single slot yields its own start and end, split from its "~" label.
                    result = selectArray.get(0).split("~");

                } else {
                    boolean validResult = validSelect(mSelectMap.keySet());
                    // The map is cleared before the result is used, so the next call starts from
                    // nothing.
                    mSelectMap.clear();
                    if (validResult) {
                        String[] firstTime = selectArray.get(0).split("~");
                        String[] endTime = selectArray.get(selectArray.size() - 1).split("~");
                        // The range runs from the first checked slot's start to the last checked
                        // slot's end, which works because the labels were added in ascending child
                        // order.
                        result = new String[]{firstTime[0], endTime[1]};
                    }
                }
            }
            return result;
        }

        /**
         * Fails when any two consecutive keys differ by more than 1; for {2,3,5}, the step 3-2
         * passes and the step 5-3=2 fails.
         */
        private boolean validSelect(Set<Integer> keySet) {
            boolean isValid = true;
            // -1 marks "no previous key", since child indexes are never negative.
            int lastIndex = -1;
            for (int index : keySet) {
                if (lastIndex == -1 ) {
                    lastIndex = index;
                } else {
                    if (index - lastIndex > 1) {
                        isValid = false;
                        break;
                    }
                    lastIndex = index;
                }
            }
            return isValid;
        }

        private void setItemData(List<AppointmentItem> appointmentItems) {
            mAppointmentItems = appointmentItems;
            // Requires the fragment to be attached, because it uses getActivity.
            Context context = getActivity().getBaseContext();
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 16;
            lp.topMargin = 16;
            lp.leftMargin = 16;
            lp.rightMargin = 16;
            // A day with no slots gets a single text child, which getSelectedTime skips because it
            // is not a CheckBox.
            if (appointmentItems == null || appointmentItems.isEmpty()) {
                TextView tvEmpty = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.item_subscribe_course_empty_layout, null);
                tvEmpty.setText("暂无约课");
                mLinearLayout.addView(tvEmpty, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            for (AppointmentItem appointmentItem : appointmentItems) {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(context)
                        .inflate(R.layout.item_subscribe_course_layout, null);
                // The label is "HH:mm~HH:mm", and getSelectedTime splits it on "~" to recover the
                // times that are submitted.
                checkBox.setText(String.format("%s~%s", getShortDateStr(appointmentItem.startTime), getShortDateStr(appointmentItem.endTime)));
                // Only slots whose status is "noappointment" stay selectable; every other status
                // is shown disabled.
                if (!"noappointment".equals(appointmentItem.status)) {
                    checkBox.setEnabled(false);
                }
                mLinearLayout.addView(checkBox, lp);
            }
        }

        private String getShortDateStr(String dateStr) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            String timeStr = "";
            try {
                // Replacing "T" lets values such as "...T14:30:00" parse with the space pattern;
                // the result here would be "14:30".
                date = sdf.parse(dateStr.replace("T", " "));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                SimpleDateFormat f = new SimpleDateFormat("HH:mm");
                timeStr = f.format(calendar.getTime());
            } catch (Exception e) {
                // Any failure, including a null input, falls through to return the empty string.
                e.printStackTrace();
            }
            return timeStr;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_subscribe_teacher_course, container, false);
            // The course is read from the arguments rather than from the constructor field, so a
            // fragment recreated through the no-argument constructor still gets it.
            mSubscribeCourse = (SubscribeCourse) getArguments().getSerializable(ARG_COURSE);
            mLinearLayout = (RadioGroup) rootView.findViewById(R.id.subscribe_course_item_view);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = sdf.parse(mSubscribeCourse.startTime.replace("T", " "));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String weekDay = weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                // MONTH is zero-based, so a value of 2 is shown as 3月; DAY_OF_WEEK 2 selects
                // weekDays[1].
                String dateText = String.format("%d月%d日 周%s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), weekDay);
                textView.setText(dateText);
                // The slots are built inside the try, so a date that fails to parse leaves the
                // page without both its label and its slots.
                if (mSubscribeCourse.appointmentItems != null) {
                    setItemData(mSubscribeCourse.appointmentItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }
    }


}
