/*
 * Serializable bookable course: owner id, title, text, start and end times as strings, and the
 * appointment items booked against it.
 */
package com.weldemex.bowen.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @brief 约课课程
 */
public class SubscribeCourse implements Serializable {
    public int id;
    public int userId;
    public String title;
    public String context;
    public String startTime;
    public String endTime;
    public List<AppointmentItem> appointmentItems;
}
