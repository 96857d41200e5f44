/* Stand-in for the Gensee SDK, which is not available here: a plain view that shows no document. */
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocView extends View {

    public GSDocView(Context context) {
        super(context);
    }

    public GSDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDocViewEventListener {
        boolean onDoubleClicked(GSDocView docView);

        boolean onEndHDirection(GSDocView docView, int var2, int var3);

        boolean onSingleClicked(GSDocView docView);
    }
}
