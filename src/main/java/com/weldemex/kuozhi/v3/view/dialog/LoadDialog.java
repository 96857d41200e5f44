/*
 * A plain Dialog whose only content is a ProgressBar; the private constructor leaves create as the
 * only way to get one.
 */
package com.weldemex.kuozhi.v3.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class LoadDialog extends Dialog {
    private LoadDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }

    public static LoadDialog create(Context context) {
        return new LoadDialog(context);
    }
}
