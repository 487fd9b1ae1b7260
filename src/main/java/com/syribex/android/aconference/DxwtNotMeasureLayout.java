package com.syribex.android.aconference;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Like DxwtMeasureLayout, but when the height shrinks it keeps the new size without measuring
 * children.
 */
public class DxwtNotMeasureLayout extends FrameLayout {
	
	private MeasureCallBack measureCallBack = null;
	private Runnable onMeasureSmall = null;
	private Runnable onMeasureBig = null;

	public DxwtNotMeasureLayout(Activity activity, int res) {
		super(activity);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		LayoutInflater.from(activity).inflate(res, this);
	}
	
	public DxwtNotMeasureLayout(Context context) {
		super(context);
	}

	public DxwtNotMeasureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DxwtNotMeasureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		
		// Compares against the previous measured height, which is 0 before the first measure, so
		// the first pass never reports a change.
		int height = getMeasuredHeight();
		if(height > 0 && height != measuredHeight) {
			if(measureCallBack != null)
				measureCallBack.processMeasure(measuredWidth, measuredHeight);
			
			if(getMeasuredHeight() > measuredHeight) {
				if(onMeasureSmall != null)
					onMeasureSmall.run();
				// Sets only this view's size; children keep their earlier measurements while the
				// height is smaller.
				setMeasuredDimension(measuredWidth, measuredHeight);
			}else {
				if(onMeasureBig!= null)
					onMeasureBig.run();
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	
	public interface MeasureCallBack {
		void processMeasure(int width, int height);
	}
	
}
