/*
 * The picker is the dialog's whole content and there is no confirm button, so the choice reaches
 * callers only through the listener from setOnValueChangeListener, which fires on every scroll
 * step.
 */
package com.weldemex.bowen;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

/**
 * Picks the number of hours of an appointment, 1 to 12.
 */
public class NumberPickerDialog extends Dialog {
    private NumberPicker mNumberPicker;

    public NumberPickerDialog(Context context) {
        super(context);
        mNumberPicker = new NumberPicker(context);
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(12);
        setContentView(mNumberPicker);
    }

    public void setOnValueChangeListener(NumberPicker.OnValueChangeListener listener) {
        mNumberPicker.setOnValueChangedListener(listener);
    }
}
