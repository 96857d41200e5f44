/* Stand-in for the Gensee SDK, which is not available here: a service that keeps no log here. */
package com.gensee.playerdemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LogCatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
