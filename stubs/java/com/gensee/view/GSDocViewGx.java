/* Stand-in for the Gensee SDK, which is not available here: a plain document view that shows nothing. */
package com.gensee.view;

import android.content.Context;

import com.gensee.pdu.GSDocView;

public class GSDocViewGx extends GSDocView {

    public GSDocViewGx(Context context) {
        super(context);
    }
}
