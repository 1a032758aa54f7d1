package com.priroto.adaptxt.lipi.core.coreservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The in-app core service. Binding to it gives a KPTLocalBinder, which hands out the engine.
 */
public class KPTCoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new KPTLocalBinder();
    }
}
