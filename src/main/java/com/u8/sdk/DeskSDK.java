/*
 * Opens in-game customer support through either Zendesk or the ELva chat service, chosen by static
 * flags on U8LoginActivity. init sets up ELvaChatServiceSdk from three SDKParams values;
 * DeskCustomService calls it when constructed. alHelp and zendesk both attach role data as tags
 * when it is available, and zendesk can also limit help articles to configured categories.
 */
package com.u8.sdk;

import android.text.TextUtils;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.u8.sdk.log.Log;
import com.u8.sdk.ui.DeviceUtil;
import com.u8.sdk.ui.U8LoginActivity;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.support.SupportActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DeskSDK {
    private static DeskSDK instance = null;
    private DeskSDK(){
    	
    }
    
    public static DeskSDK getInstance(){
    	if(instance==null){
    		instance = new DeskSDK();
    	}
    	return instance;
    }
    
    public void init(){
    	String alAppSecret = U8SDK.getInstance().getSDKParams().getString("alAppSecret");
    	String domain = U8SDK.getInstance().getSDKParams().getString("alDomain");
    	String alAppID = U8SDK.getInstance().getSDKParams().getString("alAppID");
    	ELvaChatServiceSdk.init(U8SDK.getInstance().getContext(), alAppSecret, domain, alAppID);
    }

    public void show(){
        Log.e("U8SDK","\u8c03\u7528helper\u6210\u529f\uff01");
    	
    	// "1" selects Zendesk, anything else the ELva chat service
    	if(U8LoginActivity.showDeskOrAl.equals("1")){
    		zendesk();
    	}else{
    		alHelp();
    	}
    	
    }
    
    /**
     * Tags are added only when role data exists and the VIP value is above 1. For example, VIP 3
     * at level 20 gives "vip:3" and "lv:20".
     */
    private void alHelp(){
    	List<String> tags = new ArrayList<String>();
    	RoleExtraData roleData = U8SDK.getInstance().getRoleData();
    	if(roleData != null){
    		if(U8SDK.getInstance().getRoleData().getVip().intValue()>1){
        		tags.add("vip:"+U8SDK.getInstance().getRoleData().getVip());
        		tags.add("lv:"+U8SDK.getInstance().getRoleData().getRoleLevel());
        	}
    	}
    	
    	// The tag list is nested under hs-tags inside hs-custom-metadata, and the same config is
    	// passed to both ELva entry points below.
    	HashMap<String, Object> customMetadata = new HashMap<String, Object>();
    	customMetadata.put("hs-tags", tags);
    	
    	HashMap<String, Object> config = new HashMap<String, Object>();
    	config.put("hs-custom-metadata", customMetadata);
    	ELvaChatServiceSdk.setSDKLanguage("en");
    	// When showFAQ is "1", the FAQ list is shown, and showConversationFlag is set to "1"
    	// unless showManualService is also "1". Otherwise the chat opens directly, and
    	// showManualService is passed through unchanged.
    	if(U8LoginActivity.showFAQ.equals("1")){
    		if(!U8LoginActivity.showManualService.equals("1")){
                config.put("showConversationFlag","1");
            }

            // Without role data, the device's MD5 id is used as both the user name and the user
            // id, and the server id is "unknown".
            ELvaChatServiceSdk.setUserName(roleData==null?DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()):roleData.getRoleName());
            ELvaChatServiceSdk.setUserId(roleData==null?DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()):roleData.getRoleID());
            ELvaChatServiceSdk.setServerId(roleData==null?"unknown":roleData.getServerID());
            ELvaChatServiceSdk.showFAQList(config);
    	}else{
    		ELvaChatServiceSdk.showElvaChatService("", roleData==null?DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()):roleData.getRoleName(), 
        			roleData==null?DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()):roleData.getRoleID(), "", 
        			roleData==null?"unknown":roleData.getServerID(), U8LoginActivity.showManualService, config);
    	}
    }
    
    private void zendesk(){
    	SupportActivity.Builder   builder = new SupportActivity.Builder()
		.withContactConfiguration(new ZendeskFeedbackConfiguration() {
		    private static final long serialVersionUID = 1L;
		    
		    @Override
		    public List<String> getTags() { 
		    	RoleExtraData data = U8SDK.getInstance().getRoleData();
		        return Arrays.asList("VIP:" + (data == null ? "unkown" : data.getVip()), 
		        		"Level:" + (data == null ? "unkown" : data.getRoleLevel()));
		    } 
		    
		    @Override
		    public String getRequestSubject() { return null; }
		    
		    @Override
		    public String getAdditionalInfo() { 
		    	return null; 
		    }
		
		
		}
		);
        
        // comma-separated list of help center category ids
        String categoryIds = U8SDK.getInstance().getSDKParams().getString("desk_categoryIds");
        if(!TextUtils.isEmpty(categoryIds)){
        	// Tolerates spaces around commas: " 12 , 34 " becomes ["12","34"], giving ids {12,
        	// 34}. Every entry must be a decimal number, or Long.parseLong throws.
        	String[] cs = categoryIds.trim().split("\\s*,\\s*");
            long[] ids = new long[cs.length];
            for(int i=0; i<cs.length; i++){
            	ids[i] = Long.parseLong(cs[i]);
            }
            builder.withArticlesForCategoryIds(ids);
        }
        
        
        // Launches the support screen from the current U8SDK context, with category filtering only
        // if ids were set above.
        builder.show(U8SDK.getInstance().getContext());
    }


    public void close(){
    }

}
