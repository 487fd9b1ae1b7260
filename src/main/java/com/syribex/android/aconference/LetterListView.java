package com.syribex.android.aconference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syribex.android.aconference.entity.acApplication;

import java.util.ArrayList;

/**
 * Vertical index bar. When the full letterList does not fit, it shows a thinned list with "•"
 * separators.
 */
public class LetterListView extends View {
	OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Static and shared by all instances. onDraw returns early while it is empty, and its first
	 * entry sets the row height.
	 */
	public static final ArrayList<String> letterList = new ArrayList<String>();//字母列表顺序
	private Paint paint = new Paint();

	int choose = -1;
	boolean isTouchDown = false;
	private TextView overlay;
	private Activity activity;
	private Runnable overlayRunnable = new Runnable() {
		public void run() {
		    if (null != overlay) {
		        overlay.setVisibility(View.GONE);
		    }
		}
	};
	/**
	 * Requires acApplication to be initialised before this view is created.
	 */
	private Handler handler = new Handler(acApplication.getInstance().getMainLooper());
	private int spanChar = 2;//   每行字符距离
	private Bitmap bitmapSearch = null;
	private boolean searchIconVisable = true;
	private float singleHeight;//每行高度
	private float charHeight;//每个字符的高度
	private ArrayList<String> showLetters = null;//显示的字母
	private int canShow;//一次显示多少字母（字符长度）

	
	
	public LetterListView(Context context) {
		super(context);
	}
	

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Must be called before the first draw or touch, because it creates the overlay and loads
	 * bitmapSearch, which onDraw dereferences while the search icon is visible.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		initOverlay();		
		bitmapSearch = ((BitmapDrawable)getResources().getDrawable(R.drawable.search)).getBitmap();
	}
	
	public void setSearchIconVisable(boolean visable)
	{
		this.searchIconVisable = visable;
	}
	
	@SuppressWarnings("deprecation")
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
		
	}
	
	public void releaseOverlay()
	{
	    if (null != overlay && null != activity)
	    {
    		WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
    		windowManager.removeView(overlay);
    		overlay = null;
    		activity = null;
	    }
	}
	
	private float measureTextHeight(String s)
	{
		Rect bounds = new Rect();   
		// Measures only the first character of s.
		paint.getTextBounds(s, 0, 1, bounds);   
		return bounds.height();
	}

	private void addLetterList(int front, int after, boolean isfront)
	{
		if(showLetters.size() >= canShow || after - front < 2)
			return ;
		
		int i=(front + after)/2;
		showLetters.add(letterList.get(i));
		
		if(isfront)
		{
			addLetterList(front, i, !isfront);
			addLetterList(i,after, !isfront?true:false);
		}
		else
		{
			addLetterList(i,after, !isfront);
			addLetterList(front, i, !isfront?true:false);
		}
	}
	
	/**
	 * Removes two entries per step, picking positions from alternating ends depending on whether i
	 * is odd or even, until the size is at most canShow or an index bound stops it.
	 */
	private void removeLetterList(ArrayList<String> letters, int i)
	{
		if(i%2 == 1)
		{
			int n = i/2+1;
			// Stops if removing at n and n+1 would reach the last two entries.
			if(n > letters.size()-3)
			{
				return ;
			}
			else
			{
				letters.remove(n);
				letters.remove(n);
			}
		}
		else
		{
			// Mirrors the odd step from the end: the pair just before the last entry first, so the
			// final letter stays.
			int n = (letters.size()-2)-i/2;
			
			if(n < 0)
				n=0;
			
			if(n > letters.size()-1)
			{
				return ;
			}
			else
			{
				letters.remove(n);
				letters.remove(n);
			}
		}
		
		if(canShow < letters.size())
			removeLetterList(letters, i+1);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(letterList.size() == 0)
			return;
		
		if (isTouchDown) {
		    setBackgroundResource(R.drawable.letterlistview_clicked);
		} else {
		    setBackgroundResource(R.drawable.letterlistview_bg);
		}
		
		int height = 0;
		if(searchIconVisable)
			height = getHeight() - bitmapSearch.getHeight();
		else
			height = getHeight();
		
		int width = getWidth();
		
		// Row pitch is the height of the first letter plus 2 px spacing. Example: with a 10 px
		// glyph and a 240 px bar, canShow is 20.
		charHeight = measureTextHeight(letterList.get(0)) + spanChar;
		
		//一次显示多少字母（字符长度）
		canShow =(int)(height/charHeight);
		//竖条容纳不下全部字母时，用分隔符替换部分字母并删减到可显示的数量；否则直接显示
		if(canShow < letterList.size())
		{			
			// Replaces every odd index, except the last entry, with "•" before trimming.
			showLetters = (ArrayList<String>) letterList.clone();
			for(int i=1;i<showLetters.size()-1;i+=2)
			{
				showLetters.set(i, "•");
			}
			//从中间向前后交替删掉多余的项
			removeLetterList(showLetters, 1);
		}
		else
		{
			// Shares the static list itself, not a copy.
			showLetters = letterList;
		}
		
		//绘制search图标
		if(searchIconVisable)
		{
			canvas.drawBitmap(bitmapSearch, width/2.0f-bitmapSearch.getWidth()/2.0f, 0, paint);
		}
		
		//每行高度
		singleHeight = height/(float)showLetters.size();
		for (int i = 0; i < showLetters.size(); i++) {
			//求出字符串显示的横向起始坐标，即需要求出字符串长度，以使可以准确的居中显示
			float xPos = width / 2 - paint.measureText(showLetters.get(i)) / 2;
			float yPos = singleHeight*(i+1);
			if(searchIconVisable)
				yPos += bitmapSearch.getHeight();
			
			if (i == choose) {
				float rx = 2;
				float textHeight = measureTextHeight(showLetters.get(i));
				float textTop = yPos - textHeight;
				
				paint.setColor(Color.parseColor("#aaffffff"));
				RectF rect = new RectF(rx,textTop-1,getWidth()-2, yPos+1);
				canvas.drawRoundRect(rect,2,2, paint);
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}else
				paint.setColor(Color.parseColor("#BB4B5873"));
			
			
			paint.setTextSize(13);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// 设置字符显示的横向起始坐标和竖向最下方的坐标
			canvas.drawText(showLetters.get(i), xPos, yPos, paint);
			
			// Reset after every row, so color, size and bold are set again for each one.
			paint.reset();// 重置画笔
		}
	}

	private void showAndNotify(int c)
	{
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Notifies only when the index changes, so dragging within a single row fires once.
		if (choose != c && listener != null) {
			listener.onTouchingLetterChanged(showLetters.get(c));
			
			choose = c;
			invalidate();
		}
		System.out.println("showAndNotify函数响应");
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(showLetters == null || showLetters.size() == 0)
			return true;
		
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		int c = -1;
		

		//被触屏幕显示竖条外区域
		if (y < 0) {
			choose = -1;
			isTouchDown = false;
			invalidate();// 重画
			
			return true;
		}
		
		if(searchIconVisable)
		{
			// Maps y below the icon to a row index proportionally. Touches on the icon give c < 0
			// and are ignored below.
			c = (int) ((y - bitmapSearch.getHeight())/(getHeight() - bitmapSearch.getHeight()) * showLetters.size());// 点击y坐标所占总高度的比例*showLetters的长度就等于点击的位置
		}
		else
		{
			c = (int) (y / getHeight() * showLetters.size());
		}
		
		//越界就指向最大
		if(c > showLetters.size()-1)
		{
			c = showLetters.size()-1;
		}
		

		//点在搜索图标区域
		if(c < 0)
		    return true ;

		//如果处于没有字母的区域 就跳走到最近的有字母的位置
		if(showLetters.size()-1>c)
		{
			// Compares references; this only matches separators set from the same "•" literal. It
			// advances to the next letter.
			while(showLetters.get(c) == "•")
			{
				c++;
				if(c > showLetters.size())
				{
					c = showLetters.size()-1;
					break;
				}
			}
		}
		// The last entry is always a letter, so a touch on it (or below the bar) is handled as is.
		
		switch (action) {
    		case MotionEvent.ACTION_DOWN:
    			// 改变背景颜色
    			isTouchDown = true;
    			showAndNotify(c);
    			
    			System.out.println("MotionEvent.ACTION_DOWN");
    			break;
    	
    		case MotionEvent.ACTION_MOVE:
    			// 更新索引
    			showAndNotify(c);
    			System.out.println("MotionEvent.ACTION_MOVE");
    			break;
    			
    		case MotionEvent.ACTION_UP:
    			choose = -1;
    			isTouchDown = false;
    			invalidate();
    			
    			System.out.println("MotionEvent.ACTION_UP");
    			break;
    		default:
    			System.out.println("MotionEvent");
    			break;
		}

		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
	
	public void showOverlay(String s)
	{
	    overlay.setText(s);
        overlay.setVisibility(View.VISIBLE);
        handler.removeCallbacks(overlayRunnable);
        // Hides the overlay 1.5 s after the last call; each call restarts the delay.
        handler.postDelayed(overlayRunnable, 1500);		
	}

	@Override
	protected void finalize() throws Throwable
	{
		showLetters = null;
		paint = null;
		
		// Removes the overlay window if it was not released earlier.
		releaseOverlay();
		
		
		overlayRunnable = null;
		handler = null;
		super.finalize();
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
