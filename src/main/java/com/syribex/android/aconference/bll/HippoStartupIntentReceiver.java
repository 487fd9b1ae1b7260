/*
 * Starts the message box service for the owner's stored number on every broadcast it receives,
 * without checking the intent's action.
 */
package com.syribex.android.aconference.bll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dxwt.android.service.MessageBoxService;

public class HippoStartupIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	MessageBoxService.startService(context, ConfigOperation.getOwnTel());
    }

}
