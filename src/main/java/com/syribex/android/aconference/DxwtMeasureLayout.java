package com.syribex.android.aconference;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Inflates a layout into itself and reports height changes between measure passes, for example
 * when the window shrinks for the soft keyboard.
 */
public class DxwtMeasureLayout extends LinearLayout {
	
	private Activity activity = null;
	private MeasureCallBack measureCallBack = null;
	private Runnable onMeasureSmall = null;
	private Runnable onMeasureBig = null;

	public DxwtMeasureLayout(Activity activity, int res) {
		super(activity);
		this.activity = activity;
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		LayoutInflater.from(activity).inflate(res, this);
	}
	
	public void setMeasureCallBack(MeasureCallBack measureCallBack) {
		this.measureCallBack = measureCallBack;
	}
	
	public void setOnMeasureSmall(Runnable onMeasureSmall) {
		this.onMeasureSmall = onMeasureSmall;
	}
	
	public void setOnMeasureBig(Runnable onMeasureBig) {
		this.onMeasureBig = onMeasureBig;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
		try{
			// getHeight() is 0 until the first layout, so callbacks only fire on a change after
			// that. Example: 800 then 500 runs onMeasureSmall, and 500 then 800 runs onMeasureBig.
			if(getHeight() > 0 && getHeight() != measuredHeight) {
				if(measureCallBack != null)
					measureCallBack.processMeasure(measuredWidth, measuredHeight);
				
				if(getHeight() > measuredHeight) {
					if(onMeasureSmall != null)
						onMeasureSmall.run();
				}else {
					if(onMeasureBig!= null)
						onMeasureBig.run();
				}
			}
		}
		finally{
			// Runs even if a callback throws, so children are always measured and the final
			// dimensions come from the superclass.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public interface MeasureCallBack {
		void processMeasure(int width, int height);
	}
	
}
