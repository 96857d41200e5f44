/*
 * Declares the appointment-related requests, each of which only chooses how the response is
 * parsed; the caller builds the complete RequestUrl, including any query or form data. Four
 * methods read through addRequest and four write through addPostRequest. Most responses are parsed
 * as a ResourceEntity wrapper, while publishSubscribeByStudent and teacherAcceptSubscribe expect a
 * bare Appointment and subscribeTeacher expects a JSON array of AppointmentItem. Every method puts
 * the same listener in both listener positions and returns it, so callbacks are attached to the
 * returned object.
 */
package com.weldemex.bowen.model;

import android.content.Context;

import com.weldemex.bowen.model.entity.Appointment;
import com.weldemex.bowen.model.entity.AppointmentItem;
import com.weldemex.bowen.model.entity.DiscoverySutdentItem;
import com.weldemex.bowen.model.entity.ResourceEntity;
import com.weldemex.bowen.model.entity.SubscribeCourse;
import com.weldemex.kuozhi.v3.model.provider.ModelProvider;
import com.weldemex.kuozhi.v3.model.provider.ProviderListener;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SubscribeProvider extends ModelProvider {

    public SubscribeProvider(Context context) {
        super(context);
    }

    /**
     * Parses the response as a ResourceEntity wrapper holding SubscribeCourse entries.
     */
    public ProviderListener<ResourceEntity<SubscribeCourse>> getTeacherCourseList(RequestUrl requestUrl) {
        final ProviderListener<ResourceEntity<SubscribeCourse>> listener = new ProviderListener<ResourceEntity<SubscribeCourse>>() {

        };
        addRequest(requestUrl, new TypeToken<ResourceEntity<SubscribeCourse>>() {
        }, listener, listener);
        return listener;
    }

    public ProviderListener<ResourceEntity<DiscoverySutdentItem>> getStudentSubscribeList(RequestUrl requestUrl) {
        final ProviderListener<ResourceEntity<DiscoverySutdentItem>> listener = new ProviderListener<ResourceEntity<DiscoverySutdentItem>>() {

        };
        addRequest(requestUrl, new TypeToken<ResourceEntity<DiscoverySutdentItem>>() {
        }, listener, listener);
        return listener;
    }

    /**
     * Despite the singular name, the response is read as a ResourceEntity of Appointment, the same
     * shape that subscribeCourse returns.
     */
    public ProviderListener<ResourceEntity<Appointment>> getAppointmentItem(RequestUrl requestUrl) {
        final ProviderListener<ResourceEntity<Appointment>> listener = new ProviderListener<ResourceEntity<Appointment>>() {

        };
        addRequest(requestUrl, new TypeToken<ResourceEntity<Appointment>>() {
        }, listener, listener);
        return listener;
    }

    /**
     * Differs from getAppointmentItem only in the element type, AppointmentItem.
     */
    public ProviderListener<ResourceEntity<AppointmentItem>> getAppointmentItems(RequestUrl requestUrl) {
        final ProviderListener<ResourceEntity<AppointmentItem>> listener = new ProviderListener<ResourceEntity<AppointmentItem>>() {

        };
        addRequest(requestUrl, new TypeToken<ResourceEntity<AppointmentItem>>() {
        }, listener, listener);
        return listener;
    }

    /**
     * 预约老师课程
     */
    public ProviderListener<ResourceEntity<Appointment>> subscribeCourse(RequestUrl requestUrl) {
        final ProviderListener<ResourceEntity<Appointment>> listener = new ProviderListener<ResourceEntity<Appointment>>(){

        };
        addPostRequest(requestUrl,new TypeToken<ResourceEntity<Appointment>>() {
        },listener,listener);
        return listener;
    }

    /**
     * 学生发起预约
     */
    public ProviderListener<Appointment> publishSubscribeByStudent(RequestUrl requestUrl){
        final ProviderListener<Appointment> listener = new ProviderListener<Appointment>() {

        };
        addPostRequest(requestUrl,new TypeToken<Appointment>() {
        },listener,listener);
        return listener;
    }

    /**
     * Uses the same POST request and Appointment parsing as publishSubscribeByStudent; only the
     * URL the caller passes differs.
     */
    public ProviderListener<Appointment> teacherAcceptSubscribe(RequestUrl requestUrl){
        final ProviderListener<Appointment> listener = new ProviderListener<Appointment>() {

        };
        addPostRequest(requestUrl,new TypeToken<Appointment>() {
        },listener,listener);
        return listener;
    }

    /**
     * The only method here whose response is parsed as a top-level JSON array, not a wrapped or
     * single object.
     */
    public ProviderListener<List<AppointmentItem>> subscribeTeacher(RequestUrl requestUrl) {
        final ProviderListener<List<AppointmentItem>> listener = new ProviderListener<List<AppointmentItem>>(){

        };
        addPostRequest(requestUrl,new TypeToken<List<AppointmentItem>>(){

        },listener,listener);
        return listener;
    }
}
