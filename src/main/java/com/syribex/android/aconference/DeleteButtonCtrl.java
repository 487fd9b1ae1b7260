/*
 * Compound view that inflates deletebuttonstyle into itself, giving a text button and a delete
 * image. Both route clicks to one listener, which reports a delete to the
 * OnDeleteButtonClickListener. A tap on the text button counts only while the image is visible.
 */
package com.syribex.android.aconference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DeleteButtonCtrl extends LinearLayout{
	private OnDeleteButtonClickListener onButtonClickListener = null;

	private ImageView imgDelete;

	private Button btn;

	OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btnWithDelete:
				// 删除图标不可见时点击按钮不触发删除
				if (imgDelete.getVisibility() != View.VISIBLE) {
					return;
				}
				
			case R.id.deleteImage:
				if (onButtonClickListener != null)
					onButtonClickListener.onDeleteImgButtonClicked(DeleteButtonCtrl.this);
				break;
			}

		}
	};

	public DeleteButtonCtrl (Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated views become this layout's children and
		// findViewById works immediately.
		LayoutInflater.from(context).inflate(R.layout.deletebuttonstyle, this,true);
		imgDelete = (ImageView) findViewById(R.id.deleteImage);
		imgDelete.setOnClickListener(clickListener);

		btn = (Button) findViewById(R.id.btnWithDelete);
		btn.setOnClickListener(clickListener);
	}

	public void setOnButtonClickListener(OnDeleteButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	public DeleteButtonCtrl(Context context) {
		this(context, null);
	}
	
	public void setImageResource(int resId){
		imgDelete.setImageResource(resId);
	}
	
	public void setText(String text){
		btn.setText(text);
	}
	
	public String getText(){
		return btn.getText().toString();
	}
	
	public float getWidthEx() {
		// Adds a fixed 15 px to the measured width of the button text.
		return 15 + btn.getPaint().measureText(getText());
	}
	
	public  void setImageVisable(boolean isVisable){
		// INVISIBLE keeps the image's space in the layout, so the width does not change when it is
		// hidden.
		imgDelete.setVisibility(isVisable ? View.VISIBLE :View.INVISIBLE);
	}
	
	public void setImgDeleteTag(Object tag){
		imgDelete.setTag(tag);
	}
	
	public ImageView getImageView(){
		return imgDelete;
	}
	
	public Button getButton() {
		return btn;
	}
	
	public interface OnDeleteButtonClickListener {
		
		void onDeleteImgButtonClicked(View view);
	}
}
