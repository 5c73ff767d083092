package com.u8.sdk;

public interface ICustomService extends IPlugin {
    int PLUGIN_TYPE = 8;

    void show();

    void close();
}
