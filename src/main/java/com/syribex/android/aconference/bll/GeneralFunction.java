/*
 * Static checks run before web operations and when matching the owner's phone number.
 */
package com.syribex.android.aconference.bll;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.uiConferenceVerify;
import com.syribex.android.aconference.uiSmsVerify;

public class GeneralFunction {
	
	public static boolean canOperationWeb(Context context){
		// No_SimCard is rechecked against the live SIM state, so a SIM that is now ready lets the
		// call pass. No_Verify always opens a verification screen and returns false. Any other
		// status passes.
		if(ConfigOperation.getSimStatus()==ConfigOperation.No_SimCard){
				TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);	
				if(tm.getSimState()!=TelephonyManager.SIM_STATE_READY){
				    ConferenceConstant.showToast(context, "无SIM卡，请插入SIM !");
				    return false;
				}
		}else if(ConfigOperation.getSimStatus()==ConfigOperation.No_Verify){
			    Intent intent=new Intent();
			    // An empty SIM_PHONE leads to the SMS verification screen; otherwise the
			    // conference verification screen opens.
			    if(ConferenceConstant.SIM_PHONE.equals(""))
			        intent.setClass(context, uiSmsVerify.class);
			    else
			        intent.setClass(context, uiConferenceVerify.class);
			    context.startActivity(intent);
			    return false;
		}
		return true;		
	}
	public static boolean checkOwnerPhoneNo(String phone){
		if(phone.length()<11) return false;
		if(!dxwt.android.Tools.GeneralFunction.CheckPhoneNo(phone)) return false;
	    // A match by suffix in either direction accepts a number that carries a prefix against the
	    // bare number, and the reverse.
	    if(ConfigOperation.getOwnTel().endsWith(phone)||phone.endsWith(ConfigOperation.getOwnTel()))
		   return true;
	    else 
		   return false;
	}
}
