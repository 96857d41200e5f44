package com.weldemex.kuozhi.v3.entity.discovery;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the discovery list: its type decides how its cards show.
 */
public class DiscoveryColumn {
    public String type;
    public String title;
    public List<DiscoveryCardProperty> data = new ArrayList<>();

    public DiscoveryColumn(String type, String title) {
        this.type = type;
        this.title = title;
    }
}
