/*
 * Plays dial-pad tones through a ToneGenerator on the ring stream at volume 90. It plays them only
 * when the system dial-tone setting is on and the ringer is in normal mode. The array overload
 * calls the single-tone method for each id in order and does not wait between tones.
 */
package com.syribex.android.aconference.bll;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

public class DTMF {
    private boolean mDTMFToneEnabled;
    private Object mToneGeneratorLock = new Object();
    private ToneGenerator mToneGenerator;
    private static final int TONE_LENGTH_MS = 100;
    private static final int TONE_DELAY_MS = 1000;
    private Context context = null;
	public DTMF(Context context) {
		// A missing setting defaults to 1, so tones are enabled. The setting is read once here, so
		// later changes are not seen.
		mDTMFToneEnabled = Settings.System.getInt(context.getContentResolver(), 
	            Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_RING, 90);
		this.context=context;
		Activity activity=(Activity)context;
	}
	public void playTone(int[] tonelist) {
		for(int toneid:tonelist){
			this.playTone(toneid);
		}
	}
	public void playTone(int toneid) {
		if (mDTMFToneEnabled) {
			AudioManager audioManager =	(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode=audioManager.getRingerMode();
			// Both silent and vibrate modes suppress the tone.
			if(ringerMode!=AudioManager.RINGER_MODE_SILENT&&ringerMode!=AudioManager.RINGER_MODE_VIBRATE){
				// The null check and startTone run together under the lock.
				synchronized (mToneGeneratorLock) {
		            if (mToneGenerator == null) {
		                return;
		            }
		            System.out.println("发送dtmf:"+toneid);		        	
		            mToneGenerator.startTone(toneid, TONE_LENGTH_MS);
		        }
			}
        }
	}
}
