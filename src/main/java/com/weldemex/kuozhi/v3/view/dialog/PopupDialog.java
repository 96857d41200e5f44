/*
 * Keeps an AlertDialog.Builder that gets its title and message at construction but its buttons
 * only in show. setOkText therefore takes effect only if called before show. setCancelable(false)
 * keeps the back key from closing it, so it closes only through its buttons.
 */
package com.weldemex.kuozhi.v3.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a cancel button (1) and an OK button (2).
 */
public class PopupDialog {
    public static final int CANCEL = 1;
    public static final int OK = 2;

    private AlertDialog.Builder mBuilder;
    private PopupClickListener mClickListener;
    private String mOkText = "确定";

    private PopupDialog(Context context, String title, String message, PopupClickListener clickListener) {
        mBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
        mClickListener = clickListener;
    }

    public static PopupDialog createMuilt(Context context, String title, String message, PopupClickListener clickListener) {
        return new PopupDialog(context, title, message, clickListener);
    }

    public void setOkText(String okText) {
        mOkText = okText;
    }

    public void show() {
        mBuilder.setNegativeButton("取消", getClickListener(CANCEL))
                .setPositiveButton(mOkText, getClickListener(OK))
                .show();
    }

    /**
     * The anonymous listener captures the final button value, so the cancel and OK listeners
     * differ only in the constant they report.
     */
    private DialogInterface.OnClickListener getClickListener(final int button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The platform's which argument is ignored and the caller receives CANCEL or OK
                // instead.
                mClickListener.onClick(button);
            }
        };
    }

    public interface PopupClickListener {
        void onClick(int button);
    }
}
