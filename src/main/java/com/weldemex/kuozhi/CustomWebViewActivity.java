/*
 * Web page screen that, besides the base messages, listens for publish_subscribe and
 * subscribe_course and reloads its page when either arrives.
 */
package com.weldemex.kuozhi;

import com.weldemex.kuozhi.v3.model.sys.MessageType;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;
import com.weldemex.kuozhi.v3.ui.WebViewActivity;

import java.util.Arrays;

public class CustomWebViewActivity extends WebViewActivity {
    // 通过Invoke来控制Activity的行为
    @Override
    public void invoke(WidgetMessage message) {
        super.invoke(message);

        String type = message.type.type;
        if ("publish_subscribe".equals(type)) {
            // 发布了约课之后, 去更新页面;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            });
        }else if ("subscribe_course".equals(type)){
            //订阅了课程需要更新页面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            });
        }
    }

    // 消息队列控制
    @Override
    public MessageType[] getMsgTypes() {
        MessageType[] messageTypes = super.getMsgTypes();

        // The two types are appended after the base ones: with 3 base types the array grows to 5
        // and the new ones sit at indexes 3 and 4.
        final int baseOffset = messageTypes.length;
        messageTypes = Arrays.copyOf(messageTypes, baseOffset+2);
        messageTypes[baseOffset] = new MessageType("publish_subscribe");
        messageTypes[baseOffset+1] = new MessageType("subscribe_course");

        return messageTypes;
    }
}
