package com.bp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the keep-alive services: binding one of them hands out a BindStatusCallback.
 */
public class BGBaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new BindStatusCallback();
    }
}
