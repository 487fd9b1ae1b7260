package com.syribex.android.aconference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * List row with a left toggle button that shows btn_Right in place of rightSign and the time,
 * either by tapping or by a horizontal swipe.
 */
public class IListItem extends RelativeLayout {
	float touchX = 0;;
	private final static int touch_move = 50;
	long id;
	int position;
	public ImageView rightSign = null;
	private Animation rotate_right;
	private Animation rotate_left;
	/**
	 * Static, so it is shared by every item; it is set to true here and never reset in this class.
	 */
	public static boolean btn_IsShow = false;
	private boolean ismove = true; //判断视图是否移动过
	private View.OnClickListener itemClickListener;
	private View.OnClickListener notifyClickListener;
	public IListItem(Context context) {
		this(context, null);
	}

	private final ImageView imgStatus;
	private final TextView text_Name;
	private final EditText text_Num;
	private final TextView text_Time;
	public Button btn_Right;
	public RelativeLayout relativeLayout;
	private final Button btn_Left;
	

	public IListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dxwt_listitem, this, true);
		btn_Left = (Button) findViewById(R.id.btn_Left);
		relativeLayout = (RelativeLayout) findViewById(R.id.ReLayout);
		imgStatus = (ImageView) findViewById(R.id.imgStatus);
		text_Name = (TextView) findViewById(R.id.textName);
		text_Num = (EditText) findViewById(R.id.textNum);
		text_Time = (TextView) findViewById(R.id.textTime);
		btn_Right = (Button) findViewById(R.id.btn_Right);
		rightSign = (ImageView) findViewById(R.id.rightSign);
		
		rotate_right = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		rotate_left = AnimationUtils.loadAnimation(context, R.anim.rotate_left);
		
		btn_Left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Selected means btn_Right is showing. Tapping toggles it with the matching
					// rotation animation.
					if(v.isSelected()) {
						//动画 抽出right
						v.startAnimation(rotate_right);
						v.setSelected(false);
						btn_Right.setVisibility(View.INVISIBLE);
						if(rightSign.getVisibility() == View.INVISIBLE) {
							rightSign.setVisibility(View.VISIBLE);
						}
						text_Time.setVisibility(View.VISIBLE);
					}
					else {
						//动画 弹出right
						v.startAnimation(rotate_left);
						v.setSelected(true);
						btn_Right.setVisibility(View.VISIBLE);
						if(rightSign.getVisibility() == View.VISIBLE) {
							rightSign.setVisibility(View.INVISIBLE);
						}
						text_Time.setVisibility(View.INVISIBLE);
						btn_IsShow = true;	
					}
			}
		});
	}
	
	
	
	public boolean LeftHide() {
		return btn_Left.getVisibility() == View.GONE;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX_up = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			// A gesture cancelled by the parent list sends no UP, so each gesture starts afresh.
			ismove = true;
			break;
			
		case MotionEvent.ACTION_UP:
			//滑动距离小于touch_move,判断为点击
			if(itemClickListener != null && ismove && !btn_Left.isShown()) {
				itemClickListener.onClick(this);
			}
			// Resets for the next gesture.
			ismove = true;
			break;
			
		case MotionEvent.ACTION_MOVE:
			touchX_up = event.getX();
			// A horizontal drag of at least 50 px in either direction counts as a swipe. ismove
			// makes it act once per gesture.
			if((touchX_up - touchX) >= touch_move || (touchX_up - touchX) <= -touch_move) {
				if(ismove){
					ismove = false;
					// Swipes only act when the left button is GONE.
					if(LeftHide()) {
						// notifyClickListener is called without a null check, so it must be set
						// before a swipe can reach this point.
						if(btn_IsShow) {
							//点击过程中未收回的btn，直接以点击的效果跳转
							notifyClickListener.onClick(this);
						}
						else {
					
							//滑动时直接切换btn_Right的显示
							if(btn_Right.getVisibility() == View.INVISIBLE) {
								//弹出btn_Right
								btn_Right.setVisibility(View.VISIBLE);
								if(rightSign.getVisibility() == View.VISIBLE) {
									rightSign.setVisibility(View.INVISIBLE);
								}
								text_Time.setVisibility(View.INVISIBLE);
								btn_Left.setSelected(true);
								btn_IsShow = true;	
							}
							else {
								//收回btn_Right，不带动画
								btn_Right.setVisibility(View.INVISIBLE);
								if(rightSign.getVisibility() == View.INVISIBLE) {
									rightSign.setVisibility(View.VISIBLE);
								}
								text_Time.setVisibility(View.VISIBLE);
								btn_Left.setSelected(false);
							}
							
						}
					}				
				}
			}	
			break;
		default:
			break;
		}
		// Always consumes the event so this view receives MOVE and UP after DOWN.
		return true;
	}
	
	public ImageView getRightSign() {
		return rightSign;
	}

	public void setIListItemClick(OnClickListener listener) {
		itemClickListener = listener;
	}
	
	public void setIListNotifyClick(OnClickListener listener) {
		notifyClickListener = listener;
	}
	
	public void setLeftBtnGone() {
		btn_Left.setVisibility(View.GONE);
	}
	
	public void setLeftBtnInVisible() {
		btn_Left.setVisibility(View.INVISIBLE);
	}
	
	public void setLeftBtnVisible() {
		btn_Left.setVisibility(View.VISIBLE);
	}
	
	public void setRightSignVisible(int v) {
		rightSign.setVisibility(v);
	}
	
	/**
	 * Does nothing if btn_Right is already hidden; otherwise it restores rightSign and the time
	 * and clears the left button's selection.
	 */
	public void setRightBtnInvisible() {
		if(btn_Right.getVisibility() == View.VISIBLE) {
			btn_Left.setSelected(false);
			btn_Right.setVisibility(View.INVISIBLE);
			if(rightSign.getVisibility() == View.INVISIBLE) {
				rightSign.setVisibility(View.VISIBLE);
			}
			text_Time.setVisibility(View.VISIBLE);
		}
	}
	
	public void setPNumWrap() {
		text_Num.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setImgStatus(int res) {
		imgStatus.setBackgroundResource(res);
	}
	
	public void setText_Name(String string) {
		text_Name.setText(string);
	}
	public void setText_Num(String string) {
		// Example: "12" is shown as "(12)".
		string = "(" + string + ")";
		text_Num.setText(string);
	}

	public EditText getText_Num() {
		return text_Num;
	}
	
	public void setText_Num_Text(String string) {
		text_Num.setText(string);
	}
	
	public void setText_NumStatus(boolean enable) {
		text_Num.setEnabled(enable);
		text_Num.setFocusable(enable);
		text_Num.setFocusableInTouchMode(enable);
	}
	
	public void setText_RightBtn(String string) {
		btn_Right.setText(string);
	}
	
	public void setText_NamePara(LinearLayout.LayoutParams para) {
		text_Name.setLayoutParams(para);
	}
	
	public void setText_Time(String string) {
		text_Time.setText(string);
	}

}
