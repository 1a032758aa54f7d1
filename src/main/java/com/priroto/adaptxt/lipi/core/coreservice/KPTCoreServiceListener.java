/*
 * Callback that receives the core engine once a service connects.
 */
package com.priroto.adaptxt.lipi.core.coreservice;

public interface KPTCoreServiceListener {
    public void serviceConnected(KPTCoreEngine coreEngine);
}
