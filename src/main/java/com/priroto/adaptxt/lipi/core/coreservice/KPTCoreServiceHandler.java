package com.priroto.adaptxt.lipi.core.coreservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Binds to KPTCoreService and hands out the engine. Until the binding is made getCoreInterface
 * gives null; the listeners registered by then are each called once, on the main thread, when it
 * is made.
 */
public class KPTCoreServiceHandler {

    static KPTCoreServiceHandler sHandler;

    private final Context mContext;
    private final ArrayList<KPTCoreServiceListener> mListeners = new ArrayList<KPTCoreServiceListener>();
    private KPTCoreEngine mCoreEngine;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mCoreEngine = ((KPTLocalBinder) binder).getCoreEngineInterface();
            for (KPTCoreServiceListener listener : new ArrayList<KPTCoreServiceListener>(mListeners)) {
                listener.serviceConnected(mCoreEngine);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCoreEngine = null;
        }
    };

    private KPTCoreServiceHandler(Context context) {
        mContext = context.getApplicationContext();
        mBound = mContext.bindService(new Intent(mContext, KPTCoreService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    public static synchronized KPTCoreServiceHandler getCoreServiceInstance(Context context) {
        if (sHandler == null) {
            sHandler = new KPTCoreServiceHandler(context);
        }
        return sHandler;
    }

    public KPTCoreEngine getCoreInterface() {
        return mCoreEngine;
    }

    public void registerCallback(KPTCoreServiceListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterCallback(KPTCoreServiceListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Unbinds; the next getCoreServiceInstance binds anew. Screens that share the handler may each
     * call it: only the first call unbinds.
     */
    public void destroyCoreService() {
        synchronized (KPTCoreServiceHandler.class) {
            if (sHandler == this) {
                sHandler = null;
            }
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mCoreEngine = null;
    }
}
