/*
 * A list row view whose left edit button, when tapped, rotates and switches the row into edit
 * mode: the right action button shows while the arrow sign and time text hide. Tapping it again
 * reverses this. A horizontal swipe of at least 50 pixels does the same toggle, but only while the
 * left button is GONE. A touch that does not swipe goes to the item click listener. The static
 * btn_IsShow is shared by every row, so once any row has shown its right button, later swipes on
 * any row go to the notify listener instead of toggling.
 */
package com.syribex.android.aconference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TxtIListItem extends RelativeLayout{
/**
 * Static, so one flag covers every row; code in this class only ever sets it to true.
 */
public static boolean btn_IsShow = false;	//右侧的按钮是否已显示
float touchX = 0.0f;
/**
 * Minimum horizontal travel in pixels, in either direction, for a MOVE to count as a swipe.
 */
private static final int touch_move = 50;
private OnClickListener itemClickListener,notifyClickListener;
private final Button btn_Left;
private final ImageView imgStatus;
private final TextView text_Name,text_Num,text_Time;
public Button btn_Right;
private ImageView rightSign = null;	//群组每个item的右侧箭头
public RelativeLayout relativeLayout;
/**
 * Stays true until the current gesture has produced a swipe; it limits a gesture to one toggle and
 * suppresses the item click on UP.
 */
private boolean ismove = true;
private Animation rotate_right, rotate_left;
long id; int position;

public TxtIListItem(final Context context, final AttributeSet attrs){
	super(context, attrs);
	LayoutInflater.from(context).inflate(R.layout.dxwt_txtlistitem, this, true);

	btn_Left = (Button)findViewById(R.id.btn_Left);
	relativeLayout = (RelativeLayout) findViewById(R.id.ReLayout);
	imgStatus = (ImageView)findViewById(R.id.imgStatus);
	text_Name = (TextView)findViewById(R.id.textName);
	text_Num = (TextView)findViewById(R.id.textNum);
	text_Time = (TextView)findViewById(R.id.textTime);
	btn_Right = (Button)findViewById(R.id.btn_Right);
	rightSign = (ImageView)findViewById(R.id.rightSign);

	rotate_right = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
	rotate_left = AnimationUtils.loadAnimation(context, R.anim.rotate_left);

	btn_Left.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The left button's selected state records which mode the row is in, so it must change
			// together with the right button's visibility.
			if (v.isSelected()) {
				v.startAnimation(rotate_right);
				v.setSelected(false);

				btn_Right.setVisibility(View.INVISIBLE);
				if (rightSign.getVisibility() == View.INVISIBLE) {
					rightSign.setVisibility(View.VISIBLE);
				}
				text_Time.setVisibility(View.VISIBLE);
			}  else {
				v.startAnimation(rotate_left);
				v.setSelected(true);

				btn_Right.setVisibility(View.VISIBLE);
				if (rightSign.getVisibility() == View.VISIBLE) {
					rightSign.setVisibility(View.INVISIBLE);
				}
				text_Time.setVisibility(View.INVISIBLE);
				TxtIListItem.btn_IsShow = true;
			}
		}
	});
}

public TxtIListItem(final Context context){
	this(context, null);
}

public boolean LeftHide() {
	if (btn_Left.getVisibility() == View.GONE) {
		return true;
	} else {
		return false;
	}
}


@Override
public boolean onTouchEvent(MotionEvent event) {
	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			// A gesture cancelled by the parent list sends no UP, so each gesture starts afresh.
			ismove = true;
			break;
		case MotionEvent.ACTION_UP:
			// isShown is false when the left button is GONE or INVISIBLE, so a touch reaches the
			// item listener only outside edit mode and only if this gesture did not swipe.
			if (this.itemClickListener != null && ismove && !btn_Left.isShown()) {
				this.itemClickListener.onClick(TxtIListItem.this);
			}
			ismove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float touchX_up = event.getX();
			// Example: DOWN at x=100 and MOVE to 140 gives 40, which is ignored; MOVE to 160 gives
			// 60, so the toggle runs once and the later UP sends no item click.
			if ((touchX_up - touchX >= touch_move || touchX_up - touchX <= -touch_move) && ismove) {
				ismove = false;

				if (LeftHide()) {
					if (TxtIListItem.btn_IsShow) {
						// Once any row has shown its right button, swipes are handed to this
						// listener rather than toggling this row; it must have been set through
						// setIListNotifyClick.
						this.notifyClickListener.onClick(TxtIListItem.this);
					} else {
						if (btn_Right.getVisibility() == View.INVISIBLE) {
							btn_Right.setVisibility(View.VISIBLE);
							if (rightSign.getVisibility() == View.VISIBLE) {
								rightSign.setVisibility(View.INVISIBLE);
							}
							text_Time.setVisibility(View.INVISIBLE);
							btn_Left.setSelected(true);
							TxtIListItem.btn_IsShow = true;
						} else {
							btn_Right.setVisibility(View.INVISIBLE);
							if (rightSign.getVisibility() == View.INVISIBLE) {
								rightSign.setVisibility(View.VISIBLE);
							}
							text_Time.setVisibility(View.VISIBLE);
							btn_Left.setSelected(false);
						}
					}
				}
			}
			break;
	}
	// Consuming every event keeps the DOWN, MOVE and UP of a gesture coming to this row.
	return true;
}

public void setIListItemClick(final OnClickListener listener){
	this.itemClickListener = listener;
}

public void setIListNotifyClick(final OnClickListener listener){
	this.notifyClickListener = listener;
}

public void setLeftBtnGone(){
	btn_Left.setVisibility(View.GONE);
}

public void setLeftBtnInVisible(){
	btn_Left.setVisibility(View.INVISIBLE);
}

public void setLeftBtnVisible(){
	btn_Left.setVisibility(View.VISIBLE);
}

//以上函数均与左侧的编辑图标相关

public void setRightSignVisible(int status){
	rightSign.setVisibility(status);
}

public void setRightBtnInvisible(){
	if (btn_Right.getVisibility() == View.VISIBLE) {
		// Acts only when the right button is showing; it restores the normal row but leaves
		// btn_IsShow as it was.
		btn_Left.setSelected(false);
		btn_Right.setVisibility(View.INVISIBLE);
		if (rightSign.getVisibility() == View.INVISIBLE) {
			rightSign.setVisibility(View.VISIBLE);
		}
		text_Time.setVisibility(View.VISIBLE);
	}
}

public void setPNumWrap () {
	 text_Num.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
}

public void setImgStatus(int icoId){
	imgStatus.setBackgroundResource(icoId);
}

public void setText_Name(String strName){
	text_Name.setText(strName);
}

public void setText_Num(String strNum){
	// Wraps the value in parentheses, so "3" shows as "(3)"; setText_Num_Text sets the value
	// without them.
	text_Num.setText("(" + strNum + ")");
}

public TextView getText_Num(){
	return text_Num;
}

public void setText_Num_Text(String strNum){
	text_Num.setText(strNum);
}

public String getText_Num_Text(){
	return text_Num.getText().toString();
}

public void setText_NumStatus(boolean status){
	text_Num.setEnabled(status);
}

public void setText_RightBtn(String strName){
	btn_Right.setText(strName);
}

public void setText_NamePara(LinearLayout.LayoutParams para){
	text_Name.setLayoutParams(para);
}

public void setText_Time(String strTime){
	text_Time.setText(strTime);
}

}
