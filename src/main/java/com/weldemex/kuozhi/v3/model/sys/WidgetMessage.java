/*
 * What MessageEngine delivers: the receiver's matching MessageType and the sender's Bundle,
 * possibly null.
 */
package com.weldemex.kuozhi.v3.model.sys;

import android.os.Bundle;

public class WidgetMessage {
    public MessageType type;
    public Bundle data;

    public WidgetMessage(MessageType type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}
