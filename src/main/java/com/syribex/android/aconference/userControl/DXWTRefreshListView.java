/*
 * Builds a pull-to-refresh list: a header row above an inner list, plus a footer "more" button and
 * a notice that slides in after each refresh. The header is kept off-screen by scrolling this
 * layout down by its measured height. dispatchTouchEvent reveals it by half the finger's travel
 * and moves refreshState through the pull and release states. Releasing past the header height
 * calls prepareForRefresh, which fires the listener. Callers must then call refreshComplete, which
 * hides the header, shows how many rows were added and stores the update time in shared
 * preferences.
 */
package com.syribex.android.aconference.userControl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syribex.android.aconference.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * a custom listview
 * 
 * can refresh content when pull it down
 */
public class DXWTRefreshListView extends LinearLayout {
	/**
	 * Idle state set by resetHeader; refreshState starts at 0, which matches none of these states.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	/**
	 * REFRESHING_PULL and REFRESHING_MORE block further header pulls until refreshComplete returns
	 * the state to TAP_TO_REFRESH.
	 */
	private static final int REFRESHING_PULL = 4;
	private static final int REFRESHING_MORE = 5;
	/**
	 * Milliseconds each slide of the notice takes.
	 */
	private static final int Notify_Animation_Duration = 800;

	private Context context;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	private TextView mRefreshViewLastUpdated;
	private TextView mNotifyTextView;
	private OnRefreshListener mOnRefreshListener;

	private RelativeLayout mRefreshView = null;
	private RelativeLayout mNotifyView = null;
	private RelativeLayout mRelativeLayout = null;
	private RelativeLayout mMoreView = null;
	private ProgressBar mMoreProgress = null;

	private BaseAdapter listViewAdapter = null;
	private ListView listView;

	private boolean showMoreView = false;

	private int startY = 0;
	private int distance = 0;

	private int headerHeight;
	private int refreshState;

	/**
	 * Set once a move goes more than 4 units of distance (over 8 pixels of finger travel) from the
	 * touch-down point, and reset on each touch-down.
	 */
	public boolean isMoved = false;

	/**
	 * List count taken when a refresh starts; refreshComplete subtracts it from the new count to
	 * report the added rows.
	 */
	private int previousDataCount = 0;

	Handler handler = new Handler();
	TranslateAnimation amDown;
	TranslateAnimation amUp;

	/**
	 * Chains the notice animations. When the slide-down ends, it waits 1500 ms and then slides the
	 * notice up by 30 pixels. When any other animation it listens to ends, it hides the notice.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == amDown) {
				handler.postDelayed(new Runnable() {
					public void run() {
						amUp = new TranslateAnimation(0, 0, 0, -30);
						amUp.setDuration(Notify_Animation_Duration);
						amUp.setAnimationListener(animationListener);

						mNotifyView.startAnimation(amUp);
					}
				}, 1500);
			} else {
				mNotifyView.setVisibility(View.GONE);
			}
		}
	};

	public DXWTRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化HeaderView
	 */
	private void initHeaderView() {
		//获取显示HeaderView时标题区的View
		mRefreshView = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pull_to_refresh_header, this, false);

		mRefreshViewText = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView
				.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_updated_at);

		addView(mRefreshView);

		// Measures the header before layout so headerHeight is known, and scrolling by it hides
		// the header at once.
		measureView(mRefreshView);
		
		headerHeight = mRefreshView.getMeasuredHeight();
		scrollTo(0, headerHeight);

		// The pivot is relative to self, so the arrow turns about its own centre.
		mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		// setFillAfter keeps the arrow turned after the animation ends, so it stays pointing up
		// while in the release state.
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		getLastUpdateTime();
	}

	/**
	 * 初始化listviewView
	 */
	private void initListView() {
		listView = new NoScrollListView(context);
		listView.setCacheColorHint(0);
		listView.setMinimumHeight(300);
		mRelativeLayout.addView(listView);

		// Add Footer to ListView
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer gets its id from the layout resource id, which lets clickListener recognise
		// it in its switch.
		mMoreView = (RelativeLayout) mInflater.inflate(
				R.layout.pull_to_refresh_more, listView, false);
		listView.addFooterView(mMoreView);

		mMoreProgress = (ProgressBar) mMoreView
				.findViewById(R.id.pull_to_refresh_more_progress);
		mMoreView.setOnClickListener(clickListener);
		mMoreView.setId(R.layout.pull_to_refresh_more);

		// 默认不显示
		mMoreView.setVisibility(View.INVISIBLE);
		
		//延时将控件高度增加headerHeight
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Grows this view by headerHeight after one second. Because the header is scrolled
				// out of sight, this keeps the list filling the original space.
				ViewGroup.LayoutParams lParams = getLayoutParams() ;
				lParams.height = getHeight()+headerHeight ;
				setLayoutParams(lParams) ;
			}
		}, 1000);
	}

	/**
	 * 初始化提醒框
	 */
	private void initNotifyView() {
		// 获取显示最新动态条数的View
		mNotifyView = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pull_to_refresh_notify, this, false);

		mNotifyTextView = (TextView) mNotifyView
				.findViewById(R.id.pull_to_refresh_notify_text);
		mNotifyView.setVisibility(View.GONE);
		mRelativeLayout.addView(mNotifyView);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		this.listViewAdapter = adapter;
	}

	private void init() {
		initHeaderView();

		mRelativeLayout = new RelativeLayout(context);
		addView(mRelativeLayout);

		initListView();
		initNotifyView();
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden footer takes no room.
	 */
	public void showMoreView(boolean isShow) {
		mshowMoreView = isShow ;
		mMoreView.setVisibility(isShow ? View.VISIBLE : View.GONE) ;
	}
	
	boolean mshowMoreView ;
	
	/**
	 * Height is left unspecified unless the layout params give a positive fixed height, so the
	 * child measures to its natural height.
	 */
	private void measureView(View child) {  
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
  
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,  
                0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,  
                    MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }  

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Taken before the switch, so every branch sees the list's first visible position at the
		// time of this event.
		int first = listView.getFirstVisiblePosition();

		switch (event.getAction()) {

		// when down, remember start position and reset the pull state
		case MotionEvent.ACTION_DOWN:
			startY = (int) event.getY();
			distance = 0;
			mRefreshViewImage.setVisibility(View.VISIBLE);
			mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			isMoved = false;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (refreshState == RELEASE_TO_REFRESH) {
				prepareForRefresh();
			} else {
				// pulled not far enough: hide the header again, unless it shows a running refresh
				if (first == 0 && distance > 0 && distance <= headerHeight && refreshState != REFRESHING_PULL) {
					scrollTo(0, headerHeight) ;
				}
			}
			break;

		// when moving, distance calc ,and chang state
		case MotionEvent.ACTION_MOVE:
			// Halving makes the header move at half the finger's speed. With headerHeight 60, a
			// 150-pixel drag gives distance 75 and a scroll of -15, so the header is fully shown
			// with 15 pixels to spare.
			distance = ((int) event.getY() - startY) / 2;
			// Only pull the header when the list is at its first item and not scrolled, and no
			// refresh is running; otherwise the gesture belongs to the list. A finger back above
			// its start after a pull hides the header and leaves no refresh to start.
			if ((first == 0) && (distance > 0 || refreshState == RELEASE_TO_REFRESH || refreshState == PULL_TO_REFRESH) && (listView.getScrollY() == 0)
					&& refreshState != REFRESHING_PULL && refreshState != REFRESHING_MORE) {
				// move the header
				scrollTo(0, headerHeight - Math.max(distance, 0));
				// decide what state to show
				if (distance > headerHeight && refreshState != RELEASE_TO_REFRESH) {
					mRefreshViewImage.clearAnimation();
					mRefreshViewImage.startAnimation(mFlipAnimation);
					mRefreshViewText
							.setText(R.string.pull_to_refresh_release_label);
					refreshState = RELEASE_TO_REFRESH;
					break;
				}
				// When distance equals headerHeight exactly, neither branch runs, so the current
				// state and arrow stay as they are.
				if (distance < headerHeight && refreshState != PULL_TO_REFRESH) {
					mRefreshViewImage.clearAnimation();
					mRefreshViewImage.startAnimation(mReverseFlipAnimation);
					mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
					refreshState = PULL_TO_REFRESH;
					break;
				}
			}
			if (Math.abs(distance) > 4) {
				isMoved = true;
			}
			break;
		}
		// The event is always passed on, so the inner list still receives every touch.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Does nothing when already idle, so repeated calls do not restart the arrow or its text.
	 */
	private void resetHeader() {
		if (refreshState != TAP_TO_REFRESH) {
			refreshState = TAP_TO_REFRESH;
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			mRefreshViewImage
					.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mRefreshViewImage.clearAnimation();
			mRefreshViewImage.setVisibility(View.INVISIBLE);
			mRefreshViewProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 开始更新
	 */
	public void prepareForRefresh() {
		// Scroll 0 shows the whole header while the refresh runs. The state change below stops
		// dispatchTouchEvent from moving it.
		scrollTo(0, 0);
		mRefreshViewImage.setVisibility(View.INVISIBLE);
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);

		refreshState = REFRESHING_PULL;

		// Both counts include the footer, so it cancels out of the difference.
		previousDataCount = listView.getCount();
		
		if(mOnRefreshListener != null){
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * 更新结束，必须执行
	 */
	public void refreshComplete() {
		
		// Calls made when no refresh is running are ignored, so a second call shows no extra
		// notice.
		if (refreshState == REFRESHING_PULL || refreshState == REFRESHING_MORE) {
			switch (refreshState) {
			case REFRESHING_PULL:
				scrollTo(0, headerHeight);
				resetHeader();
				break;
			case REFRESHING_MORE:
				mMoreProgress.setVisibility(View.INVISIBLE);
				break ;
			default:
				break;
			}
			// The notice reports the count of rows added, for example 25 - 20 = 5. A shrinking
			// list gives a negative number.
			showNofiyText("您有" + (listView.getCount() - previousDataCount)
					+ "条数据更新");
			setLastUpdateTime();
		}
	}

	private void showNofiyText(final String text) {
		// Waits 500 ms and then slides the notice down from 30 pixels above. amDown is replaced
		// each time so animationListener can tell the slide-down apart from the slide-up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNotifyTextView.setText(text);
				mNotifyView.setVisibility(View.VISIBLE);
				amDown = new TranslateAnimation(0, 0, -30, 0);
				amDown.setDuration(Notify_Animation_Duration);
				amDown.setAnimationListener(animationListener);

				mNotifyView.startAnimation(amDown);
			}
		}, 500);
	}

	public interface OnRefreshListener {
		/**
		 * 下拉更新
		 */
		public void onRefresh();
		
		/**
		 * 点击“更多”进行刷新
		 */
		public void onMoreRefresh() ;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 获取最近上次更新的时间
	 */
	private void getLastUpdateTime() {
		SharedPreferences config = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A stored 0 means no time has been saved yet, so the current time is shown instead.
		long lastUpdatedTime = config.getLong("lastUpdateTime", 0);

		setLastUpdateString(lastUpdatedTime == 0 ? new Date() : new Date(
				lastUpdatedTime));
	}

	/**
	 * 设置最近上次更新的时间
	 */
	private void setLastUpdateTime() {
		SharedPreferences config = PreferenceManager
				.getDefaultSharedPreferences(context);
		Date date = new Date();
		// commit writes the value synchronously, so the next getLastUpdateTime sees it.
		config.edit().putLong("lastUpdateTime", date.getTime()).commit();

		setLastUpdateString(date);
	}

	private void setLastUpdateString(Date date) {
		// Month-day and hour:minute only; the year is not shown.
		SimpleDateFormat m_SimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String prefix = "更新于：";
		String lastUpdatedAt = prefix + m_SimpleDateFormat.format(date);
		mRefreshViewLastUpdated.setText(lastUpdatedAt);
	}

	//将条目点击监听器设置到内部的listview上
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
		listView.setOnItemClickListener(itemClickListener) ;
	}
	
	/**
	 * 监听器
	 */
	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {

			// Only the footer is registered with this listener; other ids fall through to default
			// and do nothing.
			switch (v.getId()) {
			case R.layout.pull_to_refresh_more:
				System.out.println("DXWTRefreshListView控件“更多”按钮点击");
				mMoreProgress.setVisibility(View.VISIBLE);

				// Records the count so refreshComplete can report the rows that onMoreRefresh
				// adds.
				previousDataCount = listView.getCount();

				refreshState = REFRESHING_MORE;
				
				if(mOnRefreshListener != null){
					mOnRefreshListener.onMoreRefresh();
				}
				break;

			default:
				break;
			}
		}
	};

	public Object getItemAtPosition(int position){
		return listView.getItemAtPosition(position) ;
	}
	
	/**
	 * 禁止listView滚动
	 */
	private class NoScrollListView extends ListView {
		private float startY = 0;

		public NoScrollListView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = false;

			// ACTION_DOWN has no break, so it records startY and then runs the ACTION_MOVE check
			// on the same event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY();
			case MotionEvent.ACTION_MOVE:
				// A downward move is swallowed without scrolling the list while the outer layout
				// is scrolled less than headerHeight, that is, while the header is partly showing.
				// This leaves the gesture to the header pull. Upward moves always reach the list.
				if (event.getY() > startY) {
					if (DXWTRefreshListView.this.getScrollY() < headerHeight) {
						result = true;
					} else {
						result = super.onTouchEvent(event);
					}
				} else {
					result = super.onTouchEvent(event);
				}
				break;
			default:
				result = super.onTouchEvent(event);
				break;
			}

			return result;
		}
	}
}
