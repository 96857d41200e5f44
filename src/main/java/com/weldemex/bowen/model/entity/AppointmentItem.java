/*
 * Serializable record of one booked slot, linked to its appointment by appointmentId or by the
 * appointment reference, with its own status and times.
 */
package com.weldemex.bowen.model.entity;

import java.io.Serializable;

/**
 * @brief 描述约课项
 */

public class AppointmentItem implements Serializable {
    public int id;
    public int appointmentId;
    public int courseId;
    public int userId;
    public String status;
    public String startTime;
    public String endTime;
    public Appointment appointment;
}
