package com.syribex.android.aconference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/** A button whose text scrolls when it is too long, without needing focus. */
public class MarqueeButton extends Button {

	public MarqueeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee only scrolls on a focused view, so always reporting focus keeps it scrolling.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
