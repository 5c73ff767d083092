/*
 * Integer codes for the plugin categories, one distinct value each, numbered 1 through 8.
 */
package com.u8.sdk;

public class Constants {
    
    public static final int PLUGIN_TYPE_USER = 1;
    
    public static final int PLUGIN_TYPE_PAY = 2;
    
    public static final int PLUGIN_TYPE_PUSH = 3;
    
    public static final int PLUGIN_TYPE_SHARE = 4;
    
    public static final int PLUGIN_TYPE_ANALYTICS = 5;

    public static final int PLUGIN_TYPE_DOWNLOAD = 6;
    
    public static final int PLUGIN_TYPE_ANALYTICSPLUS = 7;
    
    public static final int PLUGIN_TYPE_CUSTOMSERVICE = 8;
    
    
}
