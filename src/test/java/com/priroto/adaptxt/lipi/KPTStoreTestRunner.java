package com.priroto.adaptxt.lipi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for code that builds the add-on store's S3 client: the client needs httpclient's
 * org.apache.http classes, not the older copy inside android-all.
 */
public class KPTStoreTestRunner extends RobolectricTestRunner {

    public KPTStoreTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class named as well makes the configuration differ (packages do not count in its
        // equality), so these tests get their own sandbox rather than one made before.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLConnectionSocketFactory").build();
    }
}
