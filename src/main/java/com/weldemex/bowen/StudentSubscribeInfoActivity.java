/*
 * Shows one appointment item, or a form to create one, depending on intent extras that onCreate
 * reads and coverParamsFromPlugin may override. In edit mode the user picks a start time and an
 * hour count, and validInput checks the form. A student request then goes through subscribeCourse
 * and the pay web page, while any other source goes through publishSubscribe. In read-only mode
 * onAttachedToWindow loads the item by id, initData fills the views, and setSubmitBtnText picks
 * the button's action from the item's status. The activity is registered as a message source from
 * onCreate until onDestroy and closes when pay_success arrives in the foreground.
 */
package com.weldemex.bowen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.VolleyError;
import com.weldemex.bowen.model.SubscribeProvider;
import com.weldemex.bowen.model.UserProvider;
import com.weldemex.bowen.model.entity.Appointment;
import com.weldemex.bowen.model.entity.AppointmentItem;
import com.weldemex.bowen.model.entity.ResourceEntity;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.listener.PluginRunCallback;
import com.weldemex.kuozhi.v3.listener.PromiseCallback;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.bal.UserRole;
import com.weldemex.kuozhi.v3.model.sys.MessageType;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;
import com.weldemex.kuozhi.v3.util.AppUtil;
import com.weldemex.kuozhi.v3.util.Promise;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StudentSubscribeInfoActivity extends ActionBarBaseActivity {
    /**
     * APPOINTMENT_ID carries the appointment item id, not the parent appointment id, and is read
     * into mAppointmentItemId.
     */
    public static final String APPOINTMENT_ID = "appointmentItem_id";
    public static final String VIEW_TYPE = "view_type";
    public static final String SOURCE_TYPE = "source_type";
    private TextView mSubmitBtn;
    private EditText mSubContentEdt;
    private ImageView mSubAuthorAvatarView;
    private TextView mSubAuthorNameView;
    private TextView mSubPublishTimeView;
    private TextView mSubTimeView;
    private EditText mSubPriceView;
    private TextView mTotalTimeView;
    /**
     * Chosen start time in epoch milliseconds from the date picker; it stays 0 until a time is
     * picked, and validInput then rejects it as not an hour ahead.
     */
    private long mSubTime;
    private double mSubTotalPrice;
    private DisplayImageOptions mOptions;
    /**
     * Hour count from the number picker, set to 1 by initView. It is multiplied by 3600 for the
     * endTime sent and by the hourly price for the total-price limit.
     */
    private int mSubTotalTime;
    /**
     * Parent appointment id, filled only by initData from the loaded item. teacherAcceptSubscribe
     * puts it in its URL, and the accept listener is only attached from initData, so it is set
     * before that request runs.
     */
    protected int mAppointmentId;
    protected int mAppointmentItemId;
    /**
     * Values for mViewType; READONLY is also the result when neither the VIEW_TYPE extra nor an
     * edit extra is present.
     */
    public static final int READONLY = 0;
    public static final int EDIT = 1;
    protected int mViewType;
    protected int mSourceType;
    /**
     * Values for mSourceType. Its intent default is READONLY (0), which matches neither, so
     * initSubmitBtn sends any non-student source down the publish path.
     */
    public static final int FROM_STUDENT = 2;
    public static final int FROM_TEACHER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_student_subscribe_layout);
        this.setBackMode("返回","查看预约信息");
        mAppointmentItemId = this.getIntent().getIntExtra(APPOINTMENT_ID, 0);
        mViewType = this.getIntent().getIntExtra(VIEW_TYPE, READONLY);
        // SOURCE_TYPE defaults to 0 here; the plugin type extra read next can replace it.
        mSourceType = this.getIntent().getIntExtra(SOURCE_TYPE, READONLY);
        // Runs after the plain extras are read, so plugin-style extras take precedence when
        // present.
        coverParamsFromPlugin();

        // The title set above is replaced here once the final view type is known.
        if (mViewType == EDIT) {
            this.setBackMode("返回","发布预约");
        } else {
            this.setBackMode("返回","查看预约信息");
        }

        // Used only for the publisher's avatar in setPublisherUserInfo: disk caching, plus the
        // default avatar for an empty or failed URL.
        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .build();
        initView();
        // Registers for the types returned by getMsgTypes; onDestroy unregisters, so pay_success
        // reaches this activity only between the two.
        app.registMsgSource(this);
    }

    protected void coverParamsFromPlugin() {
        Intent intent = getIntent();
        // The hasExtra checks keep the earlier values when a plugin launch omits a key.
        if (intent.hasExtra("edit")) {
            boolean isEdit = intent.getBooleanExtra("edit", false);
            mViewType = isEdit ? EDIT : READONLY;
        }
        if (intent.hasExtra("appointmentItemId")) {
            // This id arrives as a string, unlike the int APPOINTMENT_ID extra, so it is parsed
            // with AppUtil.parseInt.
            mAppointmentItemId = AppUtil.parseInt(intent.getStringExtra("appointmentItemId"));
        }

        // Any type other than "student" or "teacher", including none, leaves mSourceType
        // unchanged.
        String type = intent.getStringExtra("type");
        if ("student".equals(type)) {
            mSourceType = FROM_STUDENT;
        } else if ("teacher".equals(type) ) {
            mSourceType = FROM_TEACHER;
        }
    }

    @Override
    public MessageType[] getMsgTypes() {
        return new MessageType[] { new MessageType("pay_success") };
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeUIMessage();
    }

    @Override
    public void invoke(WidgetMessage message) {
        super.invoke(message);
        // While the activity runs in the background, the message is passed to saveMessage instead
        // of being acted on, so finish is not called from here on a hidden screen.
        if (this.getRunStatus() == RUN_STATUS_BACKGROUND) {
            this.saveMessage(message);
        } else if ("pay_success".equals(message.type.type)) {
            Log.d("ActionBarBaseActivity", "pay_success");
            ToastUtils.show(getBaseContext(), "发布预约成功");
            // After payment the screen closes and a subscribe_course message with no payload is
            // sent through MessageEngine.
            finish();
            MessageEngine.getInstance().sendMsg("subscribe_course", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.unRegistMsgSource(this);
    }

    /**
     * Returns true when any role in the list is ROLE_TEACHER; a null user or a null role list
     * yields false.
     */
    private boolean checkUserIsTeacher(User user) {
        boolean isTeacher = false;
        if (user != null && user.roles != null) {
            for (UserRole role : user.roles) {
                if (role == UserRole.ROLE_TEACHER) {
                    isTeacher = true;
                    break;
                }
            }
        }
        return isTeacher;
    }


    private void initView() {
        mSubmitBtn = (TextView) findViewById(R.id.sub_submit);
        mSubContentEdt = (EditText) findViewById(R.id.sub_content);
        mSubAuthorAvatarView = (ImageView) findViewById(R.id.sub_author_avatar);
        mSubAuthorNameView = (TextView) findViewById(R.id.sub_author_name);
        mSubPublishTimeView = (TextView) findViewById(R.id.sub_publish_time);
        mSubTimeView = (TextView) findViewById(R.id.sub_time);
        mSubPriceView = (EditText) findViewById(R.id.sub_price);
        mTotalTimeView = (TextView) findViewById(R.id.sub_total_time);
        // Read-only mode disables every editable field and clears focus from the two EditTexts so
        // no keyboard opens. Only edit mode hides the author row and attaches the start-time
        // picker.
        if (mViewType == READONLY) {
            mSubContentEdt.setEnabled(false);
            mSubContentEdt.clearFocus();
            mSubContentEdt.setFocusableInTouchMode(false);
            mSubTimeView.setEnabled(false);
            mSubPriceView.setEnabled(false);
            mSubPriceView.clearFocus();
            mSubPriceView.setFocusableInTouchMode(false);
            mSubPublishTimeView.setEnabled(false);
            mTotalTimeView.setEnabled(false);
        } else {
            findViewById(R.id.sub_author_layout).setVisibility(View.GONE);
            mSubTimeView.setOnClickListener(getSubTimeClickListener());
        }
        // The publish time starts as now with the minutes shown as 00, so 14:37 displays as 14:00;
        // initData overwrites it for a loaded item.
        mSubPublishTimeView.setText(new SimpleDateFormat("yyyy年M月d日 HH:00").format(new Date()));
        // The listener is attached in both modes, but setEnabled(false) in read-only mode stops
        // clicks from reaching it.
        mTotalTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNumberPicker();
            }
        });

        initSubmitBtn();
        // Starts at one hour, so the end time and the total price have a value even if the picker
        // is never opened.
        setTotalTime(1);
    }

    private void initSubmitBtn() {
        // Only edit mode sets a text and action here; in read-only mode the button is configured
        // by initData after the item loads.
        if (mViewType == EDIT) {
            // A student source submits a booking; any other value, including the default 0,
            // publishes as a teacher.
            if (mSourceType == FROM_STUDENT) {
                mSubmitBtn.setText("预约");
                Log.d("sourceType", "FROM_STUDENT");
                mSubmitBtn.setOnClickListener(getSubscribeCourseClick());
            } else {
                mSubmitBtn.setText("发布");
                Log.d("sourceType", "FROM_TEACHER");
                mSubmitBtn.setOnClickListener(getPublishSubscribeClick());
            }
            mSubmitBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showNumberPicker() {
        NumberPickerDialog numberPicker = new NumberPickerDialog(this);
        numberPicker.setTitle("选择预约时间:");
        numberPicker.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each value change the dialog reports updates the stored hour count and its label
                // at once.
                setTotalTime(newVal);
            }
        });
        numberPicker.show();
    }

    private void setTotalTime(int newVal) {
        mSubTotalTime = newVal;
        mTotalTimeView.setText(String.format("%d小时", newVal));
    }


    private View.OnClickListener getSubscribeCourseClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When validInput fails it has already shown a toast, and nothing is sent.
                if (validInput()) {
                    final LoadDialog loadDialog = LoadDialog.create(StudentSubscribeInfoActivity.this);
                    loadDialog.show();
                    // The null check covers the failure and empty paths. Any non-null value already
                    // has a non-empty appointmentItems list.
                    subscribeCourse().then(new PromiseCallback<Appointment>() {
                        @Override
                        public Promise invoke(Appointment appointment) {
                            loadDialog.dismiss();
                            // a failed request or an empty answer resolves with null
                            if (appointment == null) {
                                return null;
                            }
                            // The first item's course id opens the pay page; invoke later finishes
                            // this screen when pay_success arrives in the foreground.
                            AppointmentItem item = appointment.appointmentItems.get(0);
                            showPayView(item.courseId);
                            return null;
                        }
                    });
                }
            }
        };


    }

    private View.OnClickListener getPublishSubscribeClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validInput()) {
                    final LoadDialog loadDialog = LoadDialog.create(StudentSubscribeInfoActivity.this);
                    loadDialog.show();
                    publishSubscribe().then(new PromiseCallback<Appointment>() {
                        @Override
                        public Promise invoke(Appointment resp) {
                            loadDialog.dismiss();
                            // a failed request or an empty answer resolves with null
                            if (resp == null) {
                                return null;
                            }
                            // Success needs both fields: status "noappointment" and publish
                            // "published". A non-empty status that doesn't match shows no message
                            // and keeps the screen open.
                            if ("noappointment".equals(resp.status) && "published".equals(resp.publish)) {
                                ToastUtils.show(getBaseContext(), "发布预约成功");
                                finish();
                                // Other listeners are told through MessageEngine with a
                                // publish_subscribe message that carries no payload.
                                MessageEngine.getInstance().sendMsg("publish_subscribe", null);
                            } else if (TextUtils.isEmpty(resp.status)) {
                                ToastUtils.show(getBaseContext(), "发布预约失败");
                            }
                            return null;
                        }
                    });
                }
            }
        };
    }


    private View.OnClickListener getAcceptSubscribeClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No validInput call here: accepting uses only mAppointmentId, not the form
                // fields.
                final LoadDialog loadDialog = LoadDialog.create(StudentSubscribeInfoActivity.this);
                loadDialog.show();
                teacherAcceptSubscribe().then(new PromiseCallback<Appointment>() {
                    @Override
                    public Promise invoke(Appointment appointment) {
                        loadDialog.dismiss();
                        // a failed request or an empty answer resolves with null
                        if (appointment == null) {
                            return null;
                        }
                        // Status "appointment" marks the item as booked, and the button becomes
                        // the same disabled label that setSubmitBtnText shows for that status.
                        if ("appointment".equals(appointment.status))  {
                            mSubmitBtn.setText("已预约");
                            mSubmitBtn.setEnabled(false);
                        } else {
                            ToastUtils.show(getBaseContext(), "预约失败!");
                        }
                        return null;
                    }
                });
            }
        };
    }

    /**
     * Captures the course id when setSubmitBtnText runs, so the pay page opens for the loaded
     * item's course.
     */
    private View.OnClickListener continueSubscribeClick(final int courseId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayView(courseId);
            }
        };
    }

    protected void showPayView(final int courseId) {
        // Opens WebViewActivity through the plugin engine with request code 0. The URL is built
        // from app.host, so courseId 42 gives the host followed by
        // /mapi_v2/mobile/main#/coursepay/42/course.
        app.mEngine.runNormalPluginForResult("WebViewActivity", mActivity, 0, new PluginRunCallback() {
            @Override
            public void setIntentDate(Intent startIntent) {
                startIntent.putExtra(
                        "web_url",
                        String.format("%s/mapi_v2/mobile/main#/coursepay/%d/course",
                                app.host, courseId));
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: content of at least 4
     * characters, an hourly price of at least 0.01, hours times price not above 10000, and a start
     * at least one hour after the current hour. For example, 5 hours at 2000.5 gives 10002.5 and
     * is rejected.
     */
    private boolean validInput() {
        boolean isValid = false;
        String content = mSubContentEdt.getText().toString();
        if (TextUtils.isEmpty(content) || content.length() < 4) {
            ToastUtils.show(getBaseContext(), "预约内容不能少于4个字符!");
        } else {
            float price = AppUtil.parseFloat(mSubPriceView.getEditableText().toString());
            if (price < 0.01f) {
                ToastUtils.show(getBaseContext(), "时薪不能小于0.01元!");
            } else if (mSubTotalTime * price > 10000) {
                ToastUtils.show(getBaseContext(), "总价不能大于一万元!");
            } else {
                // Both dates get minutes and seconds zeroed, so whole hours are compared. At 14:37
                // now becomes 14:00, and a start at 15:10 becomes 15:00, a gap of exactly 3600
                // seconds, which passes.
                Date nowDate = new Date();
                nowDate.setMinutes(0);
                nowDate.setSeconds(0);

                long nowTime = nowDate.getTime() / 1000;

                // An mSubTime of 0, meaning no time was picked, becomes the epoch here and fails
                // the one-hour check.
                Date subDate = new Date(mSubTime);

                subDate.setMinutes(0);
                subDate.setSeconds(0);
                long subTime = subDate.getTime() / 1000;

                if (subTime - nowTime < 3600) {
                    ToastUtils.show(getBaseContext(), "预约时间必须大于当前时间一小时");
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Sends times as Unix seconds. endTime is startTime plus the hour count times 3600, so 3 hours
     * adds 10800. A failed request resolves the promise with null. A null success body shows a
     * toast and also resolves with null.
     */
    protected Promise publishSubscribe() {
        final Promise promise = new Promise();
        SubscribeProvider subscribeProvider = new SubscribeProvider(mContext);
        // The price text is parsed again for the request, after validInput has checked it.
        double price = AppUtil.parseFloat(mSubPriceView.getEditableText().toString());
        RequestUrl requestUrl = app.bindNewUrl("/api/appointments", true);
        // Params are flat key and value pairs; the content text goes under "context", and the
        // start is converted from milliseconds to seconds, so 3600000 becomes 3600.
        requestUrl.setParams(new String[]{
                "type", "teacher",
                "startTime", String.valueOf(mSubTime / 1000),
                "endTime", String.valueOf(mSubTime / 1000 + mSubTotalTime * 3600),
                "context", mSubContentEdt.getText().toString(),
                "price", String.valueOf(price)
        });
        // Teacher publishing and student booking both go through publishSubscribeByStudent; only
        // the type parameter differs.
        subscribeProvider.publishSubscribeByStudent(requestUrl).success(new NormalCallback<Appointment>() {
            @Override
            public void success(Appointment appointment) {
                if (appointment == null) {
                    ToastUtils.show(getBaseContext(), "发布预约失败");
                    promise.resolve(null);
                } else {
                    promise.resolve(appointment);
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                // A network failure resolves with null and shows no toast of its own, unlike a
                // null success body.
                promise.resolve(null);
            }
        });
        return promise;
    }


    /**
     * Same request as publishSubscribe but with type "student". The promise resolves with an
     * appointment that has at least one item, or else with null. getSubscribeCourseClick relies on
     * this when it calls get(0).
     */
    protected Promise subscribeCourse() {
        final Promise promise = new Promise();
        SubscribeProvider subscribeProvider = new SubscribeProvider(mContext);
        double price = AppUtil.parseFloat(mSubPriceView.getEditableText().toString());
        RequestUrl requestUrl = app.bindNewUrl("/api/appointments", true);
        requestUrl.setParams(new String[]{
                "type", "student",
                "startTime", String.valueOf(mSubTime / 1000),
                "endTime", String.valueOf(mSubTime / 1000 + mSubTotalTime * 3600),
                "context", mSubContentEdt.getText().toString(),
                "price", String.valueOf(price)
        });
        subscribeProvider.publishSubscribeByStudent(requestUrl).success(new NormalCallback<Appointment>() {
            @Override
            public void success(Appointment appointment) {
                // A null list and an empty list both count as failure, alongside a null body.
                if (appointment == null || appointment.appointmentItems == null || appointment.appointmentItems.isEmpty()) {
                    ToastUtils.show(getBaseContext(), "预约失败");
                    promise.resolve(null);
                } else {
                    promise.resolve(appointment);
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                promise.resolve(null);
            }
        });
        return promise;
    }

    protected Promise teacherAcceptSubscribe() {
        final Promise promise = new Promise();
        SubscribeProvider subscribeProvider = new SubscribeProvider(mContext);

        // The URL uses the parent appointment id, not the item id that loaded the page.
        String url = String.format("/api/appointments/teacher/get/student/appointment/%d", mAppointmentId);
        RequestUrl requestUrl = app.bindNewUrl(url, true);
        subscribeProvider.teacherAcceptSubscribe(requestUrl).success(new NormalCallback<Appointment>() {
            @Override
            public void success(Appointment appointment) {
                // A null body shows a toast before resolving with null; the click handler then
                // returns without changing the button.
                if (appointment == null) {
                    ToastUtils.show(getBaseContext(), "预约失败");
                    promise.resolve(null);
                } else {
                    promise.resolve(appointment);
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                promise.resolve(null);
            }
        });
        return promise;
    }


    private View.OnClickListener getSubTimeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(StudentSubscribeInfoActivity.this);
                // The picker starts at the next whole hour, so at 14:37 it presets 15:00, the
                // earliest start validInput accepts.
                dateTimePicker.setTime(new Date().getHours() + 1, 0);
                dateTimePicker.setOnSettingClickListener(new DateTimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(Calendar dateTime) {
                        // Stores the full picked time in milliseconds; the label always shows 00
                        // for the minutes, while mSubTime keeps whatever minutes the calendar
                        // carries.
                        mSubTime = dateTime.getTimeInMillis();
                        mSubTimeView.setText(
                                new SimpleDateFormat("yyyy年M月d日 HH:00").format(dateTime.getTimeInMillis()));
                    }
                });
                dateTimePicker.show();
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads only when an item id was supplied; a new form with id 0 makes no request.
        if (mAppointmentItemId > 0) {
            final LoadDialog loadDialog = LoadDialog.create(this);
            loadDialog.show();
            // The dialog is dismissed on either outcome, because both the success and the failure
            // callbacks resolve the promise.
            getAppointmentItem().then(new PromiseCallback() {
                @Override
                public Promise invoke(Object o) {
                    loadDialog.dismiss();
                    return null;
                }
            });
        }
    }

    protected Promise getAppointmentItem() {
        final Promise promise = new Promise();
        SubscribeProvider subscribeProvider = new SubscribeProvider(this.mContext);

        if (mSourceType == FROM_STUDENT) {

        }
        String url = String.format("/api/appointmentItems?id=%d", mAppointmentItemId);
        RequestUrl requestUrl = this.app.bindNewUrl(url, true);
        subscribeProvider.getAppointmentItems(requestUrl).success(new NormalCallback<ResourceEntity<AppointmentItem>>() {
            @Override
            public void success(ResourceEntity<AppointmentItem> appointmentItemResourceEntity) {
                // Resolves with the raw entity, possibly null, before initData runs.
                promise.resolve(appointmentItemResourceEntity);
                // A null or empty resource list leaves the views as initView set them.
                if (appointmentItemResourceEntity == null || appointmentItemResourceEntity.resources == null || appointmentItemResourceEntity.resources.isEmpty()) {
                } else {
                    // Only the first resource is shown.
                    initData(appointmentItemResourceEntity.resources.get(0));
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                promise.resolve(null);
            }
        });

        return promise;
    }

    /**
     * Hidden when logged out and shown in edit mode. Otherwise it is shown to the item's owner
     * while the status is "appointmenting", or to a teacher who didn't create the appointment, and
     * hidden for everyone else.
     */
    private void setSubmitBtnShowStatus(AppointmentItem item) {
        User user = app.loginUser;
        if (user == null) {
            mSubmitBtn.setVisibility(View.GONE);
        } else if (mViewType == EDIT) {
            mSubmitBtn.setVisibility(View.VISIBLE);
        } else {
            if (user.id == item.userId && ("appointmenting".equals(item.status))) {
                mSubmitBtn.setVisibility(View.VISIBLE);
            } else if (user.id != item.appointment.userId && checkUserIsTeacher(user)) {
                mSubmitBtn.setVisibility(View.VISIBLE);
            } else {
                mSubmitBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the views from the item and its parent appointment, then sets the button's text and
     * action from the item's status.
     */
    private void initData(AppointmentItem item) {
        mAppointmentId = item.appointmentId;
        setSubmitBtnShowStatus(item);
        mSubContentEdt.setText(item.appointment.context);
        String timeFormat = "M月d日HH:00";
        // The start and end are joined with "~"; the year comes from the start only and is placed
        // in front.
        String subTime = String.format("%s~%s", TimeUtil.formatTime(item.startTime, timeFormat),
                TimeUtil.formatTime(item.endTime, timeFormat));
        String subYearTime = TimeUtil.formatTime(item.startTime, "yyyy年");
        mSubTimeView.setText(String.format("%s %s", subYearTime, subTime));
        // The price is shown with a currency suffix, so the field holds more than a number.
        mSubPriceView.setText(item.appointment.price + "元");

        mSubPublishTimeView.setText(TimeUtil.formatTime(item.appointment.createdTime, "yyyy年M月d日 HH:00"));
        if (mViewType == READONLY) {
            long timeSpace = TimeUtil.getTimeSpace(item.startTime, item.endTime);
            // The span is divided by 3600000, treating it as milliseconds: 7200000 shows 2 hours,
            // and a part hour is dropped by integer division.
            mTotalTimeView.setText(String.format("%d小时", timeSpace / (3600 * 1000)));
            // Only read-only mode fetches the publisher; edit mode shows the logged-in user
            // instead.
            setPublisherUserInfo(item.appointment.userId);
        }
        if (mViewType == EDIT && app.loginUser != null) {
            mSubAuthorNameView.setText(app.loginUser.nickname);
            ImageLoader.getInstance().displayImage(app.loginUser.mediumAvatar, mSubAuthorAvatarView);
        }

        setSubmitBtnText(item);
    }

    /**
     * Closed and refunded disable the button, noappointment offers acceptance, appointmenting
     * opens payment for the item's course, and appointment shows booked. Any other status leaves
     * the text, enabled state and listener as they were.
     */
    protected void setSubmitBtnText(AppointmentItem item) {
        if ("closed".equals(item.status)) {
            mSubmitBtn.setText("已关闭");
            mSubmitBtn.setEnabled(false);
        } else if ("refunded".equals(item.status)) {
            mSubmitBtn.setText("已过期");
            mSubmitBtn.setEnabled(false);
        } else if ("noappointment".equals(item.status)) {
            mSubmitBtn.setText("接受预约");
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setOnClickListener(getAcceptSubscribeClick());
        } else if ("appointmenting".equals(item.status)) {
            mSubmitBtn.setText("去支付");
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setOnClickListener(continueSubscribeClick(item.courseId));
        } else if ("appointment".equals(item.status)) {
            mSubmitBtn.setText("已预约");
            mSubmitBtn.setEnabled(false);
        }
    }

    /**
     * Fetches the publisher by id and fills the author row; only the success callback is set, so a
     * failed request leaves the row unchanged.
     */
    private void setPublisherUserInfo(int userId) {
        RequestUrl url = this.app.bindNewUrl(String.format("/api/user/%d", userId), true);
        new UserProvider(mContext).getUserInfo(url).success(new NormalCallback<User>() {
            @Override
            public void success(User user) {
                // An empty body leaves the name and avatar as they are.
                if (user == null) {
                    return;
                }
                mSubAuthorNameView.setText(user.nickname);
                ImageLoader.getInstance().displayImage(user.mediumAvatar, mSubAuthorAvatarView, mOptions);
            }
        });
    }
}
