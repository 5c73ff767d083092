/*
 * Adapts DeskSDK to ICustomService. The constructor initializes the chat service, isSupportMethod
 * reports every method as supported, and show and close delegate to the singleton.
 */
package com.u8.sdk;

import android.app.Activity;

public class DeskCustomService implements ICustomService {
    public DeskCustomService(Activity context){
    	DeskSDK.getInstance().init();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void show() {
        DeskSDK.getInstance().show();
    }

    @Override
    public void close(){
        DeskSDK.getInstance().close();
    }
}
