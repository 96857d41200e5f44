/*
 * Serializable data holder for one appointment: creator, title and text, status flags, start and
 * end times kept as strings, unit and total price, and the items booked under it.
 */
package com.weldemex.bowen.model.entity;

import com.weldemex.kuozhi.v3.model.bal.User;

import java.io.Serializable;
import java.util.List;

/**
 * @brief 描述约课信息
 */
public class Appointment implements Serializable {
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
}
