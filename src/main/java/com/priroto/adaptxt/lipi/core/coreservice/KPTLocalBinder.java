/*
 * Android Binder that gives local clients the core engine obtained through a static accessor.
 */
package com.priroto.adaptxt.lipi.core.coreservice;

import android.os.Binder;

public class KPTLocalBinder extends Binder{
    private KPTCoreEngineImpl coreEngine = null;

    public KPTCoreEngine getCoreEngineInterface() {

        // Fetched again on every call; the field only keeps the latest result.
        coreEngine = KPTCoreEngineImpl.getCoreEngineImpl();
        return coreEngine;
    }

}
