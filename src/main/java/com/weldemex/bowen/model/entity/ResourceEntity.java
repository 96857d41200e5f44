/*
 * Generic result page: a total count and a list of resources of type T.
 */
package com.weldemex.bowen.model.entity;

import java.util.List;

public class ResourceEntity<T> {
    public int total;
    public List<T> resources;
}
