/*
 * Initializes Zendesk when the application proxy is created. It reads desk_url, desk_appid and
 * desk_clientid from SDKParams, logs them, and passes them to ZendeskConfig. It then registers a
 * listener that replaces the Zendesk identity each time role data is updated. The other lifecycle
 * hooks do nothing.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.log.Log;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class DeskApplicationProxy implements IApplicationListener {


    @Override
    public void onProxyCreate() {
        SDKParams p = U8SDK.getInstance().getSDKParams();
        // An exception here, such as one from reading the params, is printed, and the role
        // listener is then never registered.
        try{
            Log.d("CS","custom service plugin init start");
            String desk_url = p.getString("desk_url");
            String desk_appid = p.getString("desk_appid");
            String desk_clientid = p.getString("desk_clientid");
            Log.d("desk_url",desk_url);
            Log.d("desk_appid",desk_appid);
            Log.d("desk_clientid",desk_clientid);
            ZendeskConfig.INSTANCE.init(U8SDK.getInstance().getApplication(), desk_url, desk_appid, desk_clientid);

            U8SDK.getInstance().setSDKListener(new DefaultU8SDKListener(){

                @Override
                public void onUpdateRole(RoleExtraData roleData) {
                    Log.d("Desk", "set role INFO");
                    Identity identity = new AnonymousIdentity.Builder().withEmailIdentifier(roleData.getRoleID()+"@"+roleData.getServerName()+".com").withNameIdentifier(roleData.getRoleName()).build();
                    ZendeskConfig.INSTANCE.setIdentity(identity);
                }

            });
        }catch(Exception e){
            e.printStackTrace();;
        }

    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTerminate() {

    }
}
