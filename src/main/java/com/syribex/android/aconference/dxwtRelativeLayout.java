/*
 * A layout that takes every touch itself and hides itself with a fade-out when a touch lands right
 * of and below its first child. When that child is the conference-detail guide, it also records in
 * config that the guide has been shown.
 */
package com.syribex.android.aconference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.syribex.android.aconference.bll.ConfigOperation;

public class dxwtRelativeLayout extends RelativeLayout {

	public dxwtRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public dxwtRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public dxwtRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View currentView = this.getChildAt(0);  //获得第1层View控件
		// A child's left and top are in this layout's coordinates, the same space as the event's x
		// and y.
		if (ev.getX() > currentView.getLeft()  //点击的坐标大于当前View左边坐标,　表示在它左边界的右侧
                && ev.getY() >currentView.getTop()){  //点击的坐标大于当前View顶部坐标, 表示在它顶部的下方

			switch (currentView.getId()) {
				case R.id.hideConfeDetailGuide:
							ConfigOperation.setHasShowConfeDetailGuide(true);
						break;
			}

            this.setVisibility(View.GONE);
			this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.guide_out));
		}

        // super is never called, so no child receives touch events.
        return true;
	}

}
