/*
 * A draggable floating ball that positions itself by margins inside a RelativeLayout. After three
 * seconds idle it tucks half off the screen, and after a drag it snaps to the nearer side. A tap
 * opens a navigation dialog, and dragging it into the screen centre hides its whole parent
 * container. The screen size fields are set at construction and refreshed from the parent's parent
 * on touch-down and in autoEdge. The handler's message 0 reads these sizes and the margins to pick
 * which edge to tuck into, and the touch and autoEdge casts assume that view nesting.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuBallMoveListener;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.listener.XPSensorEventListener;

public class MenuRedBagBall extends ImageView implements
		ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Set only by setNavigationListener, which also registers the global layout callback, so
   * onGlobalLayout reaches it only after it is assigned.
   */
  private NavigationListener navigationListener;

  public interface NavigationListener {
    void onGlobalLayout();
  }

  Drawable drawableLeft;
  Drawable drawableRight;
  private LinearLayout mMenuLayout;

  private Context mContext;
  private int mScreenWidth;
  private int mScreenHeight;
  /**
   * Width and height of the ball in pixels (50dp); every clamp and tuck offset is derived from it.
   */
  private int mBallsize = 0;
  protected int mMenuLayoutWidth;

  /**
   * The margins are the ball's current position; mMarginRight becomes minus half the ball while it
   * is tucked on the right.
   */
  private int mMarginLeft = 0;
  private int mMarginTop = 0;
  private int mMarginRight = 0;
  /**
   * Raw touch-down point and the margins at that moment; each move is computed as one offset from
   * these, not added step by step.
   */
  private int mFirstY;
  private int mLastX;
  private int mLastY;
  private int mFirstX;
  private int mLastMarginLeft = 0;
  private int mLastMarginTop = 0;
  private Paint mPaint;
  private float mRadius = 12f;
  private float pointX = mRadius;
  private float pointY = mRadius;

  private int mBadgeCount = 0;

  /**
   * Lets sayGoodbye run only once.
   */
  private boolean isSay = true;
  private boolean isDraw = true;
  private XPSensorEventListener mXPSEListener;

  private XiPuBallMoveListener mOnBallMoveListener;
  int xp_bubble_normal, xp_bubble_press;

  @SuppressLint("HandlerLeak")
  private Handler ghostViewHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mMarginLeft <= mScreenWidth / 2) {
          mMarginLeft = 0 - mBallsize / 2;
          params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
          setLayoutParams(params);
          setBackgroundResource(SOCommonUtil.getRes4Mip(mContext,
                  "xp_cicle_red_bag"));
        } else {
          // The flag set by updateLocation decides whether the right tuck is measured from
          // mScreenWidth or from realTotalWidth.
          if (isShowVirtualToolBar) {
            mMarginLeft = mScreenWidth - mBallsize / 2;
          } else {
            mMarginLeft = realTotalWidth - mBallsize / 2;
          }
          mMarginRight = 0 - mBallsize / 2;
          params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
          setLayoutParams(params);
          setBackgroundResource(SOCommonUtil.getRes4Mip(mContext,
                  "xp_right"));
        }
      }

      super.handleMessage(msg);
    };
  };

  private XiPuRedNavigateDialog mRedNavigateDialog;
  
  /**
   * Starts false, so until updateLocation is called the right tuck uses realTotalWidth.
   */
  private Boolean isShowVirtualToolBar = false;
  public MenuRedBagBall(Context context, int position,
							XiPuBallMoveListener onBallMoveListener) {
    super(context);
    initViews(context, position);
    isSay = true;
    mOnBallMoveListener = onBallMoveListener;
  }
  
  private DisplayMetrics metrics;

  /**
   * The order matters: realTotalWidth must exist before obtainScreenValue may copy it, screen
   * sizes before initCoordinate, and margins before setLocation applies them.
   */
  private void initViews(Context context, int position) {
    this.mContext = context;
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setColor(Color.TRANSPARENT);
    mBallsize = SODensityUtil.dip2px(mContext, 50);
    realTotalWidth = SODensityUtil.getRealWidth(mContext);
    obtainScreenValue();
    initCoordinate(position);
    setLocation();
    xp_bubble_normal=SOCommonUtil.getRes4Mip(mContext,"xp_icon_bubble_normal_redbag");
    setBackgroundResource(xp_bubble_normal);
    // 3秒后贴边半隐藏
    ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
  }

  private int mVirtualBarHeigh;
  private boolean mIsScreenLandscape;
  private int realTotalWidth;

  private void obtainScreenValue() {
    mIsScreenLandscape = SODensityUtil
        .isScreenLandscape(mContext);
    mVirtualBarHeigh = SODensityUtil.getVirtualBarHeigh(mContext);
    // Sizes are filled only while still zero; touch-down and autoEdge overwrite them later from
    // the live parent size.
    if (mScreenHeight == 0 || mScreenWidth == 0) {
      metrics = mContext.getResources()
          .getDisplayMetrics();
      // With a virtual bar the width comes from getScreenWidth, otherwise from realTotalWidth.
      if (mVirtualBarHeigh>0) {
    	mScreenWidth = SODensityUtil.getScreenWidth(mContext);
      } else {
    	  mScreenWidth = realTotalWidth;
      }
      mScreenHeight = metrics.heightPixels;
    }
  }

  /**
   * Maps the start position to margins. For example, with height 1920 and ball 150, LEFT_CENTER
   * gives a top margin of 960 - 75 = 885.
   */
  private void initCoordinate(int position) {
    switch (position) {
      case MenuBallImageView.LEFT_CENTER:
      	this.mMarginLeft = 0;
        this.mMarginTop = mScreenHeight / 2 - mBallsize / 2;
        break;
      case MenuBallImageView.LEFT_TOP:
      	this.mMarginLeft = 0;
        this.mMarginTop = 0;
        break;
      case MenuBallImageView.LEFT_BOTTOM:
	      this.mMarginLeft = 0;
        this.mMarginTop = mScreenHeight - mBallsize;
        break;
      case MenuBallImageView.RIGHT_TOP:
      	this.mMarginTop = 0;
        this.mMarginLeft = mScreenWidth - mBallsize;
        this.mMarginRight = 0;
        break;
      case MenuBallImageView.RIGHT_CENTER:
	    this.mMarginTop=mScreenHeight/2-mBallsize/2;   	    
	    this.mMarginLeft=mScreenWidth-mBallsize;
	    this.mMarginRight = 0;
        break;
      case MenuBallImageView.RIGHT_BOTTOM:
      	this.mMarginTop = mScreenHeight - mBallsize;
        this.mMarginLeft = mScreenWidth - mBallsize;
        this.mMarginRight = 0;
        break;
      default:
        // Any position value other than the six listed ones aborts construction.
        throw new RuntimeException("Params Error in position");
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Cancels a pending tuck so the ball does not jump under the finger.
        ghostViewHandler.removeMessages(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Un-tucks to a fully visible spot on the nearer edge before the drag begins.
        if (mMarginLeft <= mScreenWidth / 2) {
          mMarginLeft = 0;
        } else {
          mMarginLeft = mScreenWidth - mBallsize;
        }
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(params);
        setBackgroundResource(xp_bubble_normal);

		// Refreshes the bounds from the container's parent so clamping uses the live layout size.
		RelativeLayout rootView = (RelativeLayout) getParent();
		if (rootView != null) {
		  ViewGroup parent = (ViewGroup) rootView.getParent();
		  mScreenWidth = parent.getWidth();
		  mScreenHeight = parent.getHeight();
		}
		mFirstX =(int) event.getRawX();
		mFirstY =(int) event.getRawY();
        // Saved after the un-tuck, so drag offsets start from the visible position.
        mLastMarginLeft = mMarginLeft;
        mLastMarginTop = mMarginTop;
        break;
      case MotionEvent.ACTION_MOVE:
	      	// For example, a touch-down at margin 0 followed by a 300-pixel move right gives
	      	// margin 300, then clamping keeps the ball between 0 and width minus ball.
	      	int distanceX = (int) event.getRawX() - mFirstX;
				  int distanceY = (int) event.getRawY() - mFirstY;
					mMarginLeft = mLastMarginLeft + distanceX;
					mMarginTop = mLastMarginTop + distanceY;
					if (mMarginLeft <= 0) {
						mMarginLeft = 0;
					} else if (mMarginLeft + mBallsize >= mScreenWidth) {
						mMarginLeft = mScreenWidth - mBallsize;
					}
				
					if (mMarginTop <= 0) {
						mMarginTop = 0;
					} else if (mMarginTop + mBallsize >= mScreenHeight) {
						mMarginTop = mScreenHeight - mBallsize;
					}
				
					params = (RelativeLayout.LayoutParams) getLayoutParams();
					params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
					setLayoutParams(params);
	
					mLastX =(int) event.getRawX();
					mLastY =(int) event.getRawY();
					// Defines a centre square 80dp wide. With width 1080 and 40dp = 120 pixels, x
					// must fall strictly between 420 and 660.
					int mLength=SODensityUtil.dip2px(mContext,40);
					int leftx=mScreenWidth/2-mLength;
					int rightx=mScreenWidth/2+mLength;
					int topy=mScreenHeight/2-mLength;
					int bottomy=mScreenHeight/2+mLength;
					// 拖到屏幕中央区域时隐藏悬浮球
					if(mLastX>leftx&&mLastX<rightx&&mLastY>topy&&mLastY<bottomy){
					  	sayGoodbye();
					}
					
					// Tips show only when both axes moved more than 8 pixels, so a purely
					// horizontal drag shows none.
					if(Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8){
						if(mOnBallMoveListener != null){
							mOnBallMoveListener.showTips();
						}
					}
					isDraw = true;
        break;
      case MotionEvent.ACTION_UP:
        // mLastX and mLastY are taken again here, so a tap with no move events is still judged
        // correctly.
        isDraw = false;
        mLastX=(int) event.getRawX();
        mLastY=(int) event.getRawY();
        // A tap needs both axes under 8 pixels. A 100-pixel vertical drag fails this test and is
        // snapped by autoEdge instead.
        if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
          showNavigateDialog();
          setBackgroundResource(SOCommonUtil.getRes4Mip(mContext,
              "xp_icon_bubble_normal_redbag"));
          // Re-arms the tuck that was cancelled on touch-down.
          ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
          // 拖动结束后，设置定时以便执行UI样式切换
          ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
          // 最终停留在左边和右边
          autoEdge();
        }
        // Tips are hidden on every release, whether or not they were shown.
        if (mOnBallMoveListener != null) {
          mOnBallMoveListener.hideTips();
        }
        break;
    }
    // Returning true consumes every event, so this view keeps receiving the move and up events of
    // the gesture.
    return true;
  }

  /**
   * 显示导航界面
   */
  private void showNavigateDialog() {
    // The dialog is created once and reused; on later taps its web view is reloaded before
    // showing.
    if (mRedNavigateDialog == null) {
      mRedNavigateDialog = new XiPuRedNavigateDialog(mContext);
    } else {
      if (mRedNavigateDialog.getWebView() != null) {
        mRedNavigateDialog.getWebView().reload(); // 刷新
      }
    }
    mRedNavigateDialog.show();
  }

  private void sayGoodbye() {
    if (!isSay) return;
    Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
	// Any exception from vibration is caught, so the container is still hidden.
	try {
	  Vibrator vibrator = (Vibrator) mContext
        .getSystemService(Context.VIBRATOR_SERVICE);
	  vibrator.vibrate(1000);
	} catch (Exception e) {
	  e.printStackTrace();
	} 
	RelativeLayout rootView=(RelativeLayout)getParent();      
	// Hides the whole parent container, not just the ball.
	rootView.setVisibility(GONE);
	rootView.clearFocus();
	rootView.setFocusable(false);
	isSay = false;
    // After hiding, a shake callback is registered so the listener can be told of a shake.
    onMenuBallDismissing();
  }

  /**
   * Fixed size and anchored to the parent's top-left, so the margins act as absolute x and y
   * offsets.
   */
  private void setLocation() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBallsize,
        mBallsize);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
    setLayoutParams(params);
  }

  /**
   * 自动贴边
   */
  public void autoEdge() {
	// Snaps only horizontally; mMarginTop keeps the dragged height.
	RelativeLayout rootView=(RelativeLayout)getParent();      
	ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent == null) return;
    mScreenWidth = parent.getWidth();
    mScreenHeight = parent.getHeight();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
    if (mMarginLeft <= mScreenWidth / 2) {
      mMarginLeft = 0;
    } else {
      mMarginLeft = mScreenWidth - mBallsize;
    }
    params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
    setLayoutParams(params);
  }

  private void onMenuBallDismissing() {
    // Fetched lazily and reused; the null check after it guards a null instance.
    if (mXPSEListener == null) mXPSEListener = XPSensorEventListener
        .getInstance(mContext);
    if (mXPSEListener != null) {
      mXPSEListener.setOnShakeListener(new XPSensorEventListener.OnShakeListener() {
        @Override
        public void onShake() {
          if (mOnBallMoveListener != null) {
            mOnBallMoveListener.onShake();
          }
        }
      });
    }
  }

public void setNavigationListener(NavigationListener navigationListener) {
	this.navigationListener = navigationListener;
	ViewTreeObserver vto = getViewTreeObserver();
	vto.addOnGlobalLayoutListener(this);
}

@Override
public void onGlobalLayout() {
	navigationListener.onGlobalLayout();
}

public void removeNavigationListener(){
	ViewTreeObserver vto = getViewTreeObserver();
	vto.removeOnGlobalLayoutListener(this);
}

/**
 * Acts only on a ball in the right half. It shows it fully at the edge computed for the new flag,
 * then re-arms the tuck, which reads the same flag three seconds later.
 */
public void updateLocation(Boolean isShowVirtualToolBar){
	this.isShowVirtualToolBar = isShowVirtualToolBar;
	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
	if (mMarginLeft > mScreenWidth / 2) {
        ghostViewHandler.removeMessages(0);
        setBackgroundResource(xp_bubble_normal);
	    int left;
	    if (isShowVirtualToolBar) {
	    	left = mScreenWidth-mBallsize;
	    } else {
	    	left = realTotalWidth - mBallsize;
	    }
	    // A negative right margin of half the ball, matching the value the tuck sets.
	    int right=(0-mBallsize/2);
	    params.setMargins(left, mMarginTop, right, 0);
	    setLayoutParams(params);
	    ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
	}
}
}
