/*
 * Plugin contract for a customer-service view that can be shown and closed.
 */
package com.u8.sdk;

public interface ICustomService extends IPlugin {
    int PLUGIN_TYPE = Constants.PLUGIN_TYPE_CUSTOMSERVICE;

    void show();

    void close();
}
