/*
 * Appointment data shaped as a discovery card: it has the same fields as Appointment, read through
 * the card interface so it can sit in one list with teacher cards. The card title is built from
 * startTime and endTime, which must look like yyyy-MM-dd HH:mm:ss, optionally with a T separator.
 * Times that fail to parse give empty text instead of an exception.
 */
package com.weldemex.bowen.model.entity;

import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryCardProperty;
import com.weldemex.kuozhi.v3.model.bal.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiscoverySutdentItem implements DiscoveryCardProperty {
    public int id;
    public int userId;
    public String title;
    public String type;
    public String context;
    public String publish;
    public String status;
    public String startTime;
    public String endTime;
    public double price;
    public double totalPrice;
    public String createdTime;
    public User createdUser;
    public List<AppointmentItem> appointmentItems;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
     */
    private static final String[] weekDays = { "日", "一", "二", "三", "四", "五", "六" };
    @Override
    public int getId() {
        // The card id is the first booked item's id, not this appointment's id; with a null or
        // empty item list it is 0.
        if (appointmentItems != null && ! appointmentItems.isEmpty()) {
            return appointmentItems.get(0).id;
        } else {
            return 0;
        }
    }

    @Override
    public String getPicture() {
        return createdUser.mediumAvatar;
    }

    @Override
    public String getTitle() {
        String startHour = getShortDateStr(startTime);
        String endHour = getShortDateStr(endTime);
        // Gives two lines: the date label from getWeek, then for example "14:00 ~ 15:30" when the
        // times end in 14:00:00 and 15:30:00.
        return String.format("%s\n%s ~ %s", getWeek(startTime), startHour, endHour);
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public int getStudentNum() {
        return 0;
    }

    @Override
    public String getType() {
        return "teacher";
    }

    @Override
    public String getTeacherAvatar() {
        return createdUser.mediumAvatar;
    }

    @Override
    public String getTeacherNickname() {
        return context;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows this appointment's own id, which differs from the item id that getId
        // returns.
        return id == 0;
    }

    private String getShortDateStr(String time) {
        String result;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The T is swapped for a space to fit the pattern; a null time throws inside the try
            // and also yields an empty string.
            Date sourceDate = simpleDateFormat.parse(time.replace("T", " "));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sourceDate);
            result = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    private String getWeek(String time) {
        String result;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date sourceDate = simpleDateFormat.parse(time.replace("T", " "));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sourceDate);
            // 是一周中的第几天
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String weekDayStr = weekDays[dayOfWeek - 1];
            // MONTH is zero-based, hence the plus one.
            result = String.format("%d月%d日 周%s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), weekDayStr);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }
}
