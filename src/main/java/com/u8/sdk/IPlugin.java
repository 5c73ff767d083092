/*
 * Lets a caller ask a plugin, by method name, whether it supports that method.
 */
package com.u8.sdk;

public interface IPlugin {

    public boolean isSupportMethod(String methodName);
}
