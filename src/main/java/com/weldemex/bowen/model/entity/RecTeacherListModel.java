/*
 * Result page of recommended teachers: a total count and the DiscoveryTeacher entries.
 */
package com.weldemex.bowen.model.entity;

import java.util.List;

/**
 * @brief 管理推荐教师列表总数
 */
public class RecTeacherListModel {
    public int total;
    public List<DiscoveryTeacher> resources;
}
