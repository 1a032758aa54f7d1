package com.priroto.adaptxt.lipi.core.coreservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host set-up for tests that reach the engine through KPTCoreServiceHandler, and the tear-down.
 */
public final class KPTEngineTestSupport {

    private KPTEngineTestSupport() {
    }

    /**
     * Does the host's part of binding: a bindService to KPTCoreService connects with the binder of
     * the real service. The connection comes when the main looper is idled.
     */
    public static void prepareBinding() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, KPTCoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPTCoreService.class),
                Robolectric.buildService(KPTCoreService.class, intent).create().get().onBind(intent));
    }

    /**
     * The engine as the screens get it from the core service, licensed by the test's own call and
     * started. The binding must be prepared first.
     */
    public static KPTCoreEngine licensedEngine() {
        ShadowKPTDispatcherNative.markLicensed();
        Application app = RuntimeEnvironment.getApplication();
        KPTCoreServiceHandler handler = KPTCoreServiceHandler.getCoreServiceInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        if (!handler.getCoreInterface().initializeCore(app)) {
            throw new AssertionError("the engine did not start");
        }
        return handler.getCoreInterface();
    }

    /**
     * For @After: the stand-in forgets everything, and the handler's and engine's singletons go.
     */
    public static void reset() {
        ShadowKPTDispatcherNative.reset();
        KPTCoreServiceHandler.sHandler = null;
        KPTCoreEngineImpl.sCoreEngine = null;
    }
}
