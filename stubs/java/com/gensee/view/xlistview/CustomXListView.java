/* Stand-in for the Gensee SDK, which is not available here: a plain ListView. */
package com.gensee.view.xlistview;

import android.content.Context;

public class CustomXListView extends XListView {

    public CustomXListView(Context context) {
        super(context);
    }
}
