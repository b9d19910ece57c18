/*
 * A draggable floating ball that sits inside a RelativeLayout and takes its position entirely from
 * its left, top and right margins. The parent's parent supplies the screen size. The constructor
 * picks the bubble images, places the ball at one of six edge positions and builds a popup menu
 * from ParamUtil's menu models. Touches drive everything. A drag moves the ball within bounds.
 * Releasing near the screen centre hides the container and arms a shake listener. A short tap
 * opens the menu beside the ball, and any other release snaps it to the nearer side edge. A
 * delayed Handler message tucks the ball half off the edge; each touch-down cancels it, while
 * release, menu dismissal and updateLocation schedule it again.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.device.SODensityUtil;
import com.ixtano.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuBallMoveListener;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.List;

/**
 * description：悬浮球View类
 */
public class MenuBallImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Full class name, passed as the log tag to SOLogUtil together with ParamUtil.isDebug.
     */
    private static final String TAG = MenuBallImageView.class.getName();
    /**
     * The six accepted values for the constructor's initPosition; initCoordinate throws a
     * RuntimeException for any other value.
     */
    public static final int LEFT_TOP = 100;
    public static final int LEFT_CENTER = 101;
    public static final int LEFT_BOTTOM = 102;
    public static final int RIGHT_TOP = 103;
    public static final int RIGHT_CENTER = 104;
    public static final int RIGHT_BOTTOM = 105;

    private Paint mPaint;

    private DisplayMetrics metrics;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * When positive, obtainScreenValue takes the width from getScreenWidth instead of
     * realTotalWidth.
     */
    private int mVirtualBarHeigh;
    /**
     * Full real display width; used as the right edge for tucking when isShowVirtualToolBar is
     * false.
     */
    private int realTotalWidth;
    int xp_bubble_normal;
    int xp_bubble_press;
    Drawable drawableLeft;
    Drawable drawableRight;
    private boolean mIsScreenLandscape;
    private LinearLayout mMenuLayout;
    private Context mContext;
    public PopupWindow popupWindow = null;
    /**
     * Side of the square ball in px, 42dp. It serves as the layout width and height and in every
     * clamp and edge calculation.
     */
    private int mBallsize = 0;
    /**
     * The margins are the ball's position. setLocation aligns the ball to the parent's top-left,
     * so left and top margins are absolute offsets. mMarginRight only becomes negative when the
     * ball is tucked on the right side.
     */
    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    /**
     * Estimated menu width in px, used by showBallMenu while the menu layout has not been measured
     * yet.
     */
    protected int mMenuLayoutWidth;
    // 按下时的左边距
    private int mLastMarginLeft = 0;
    // 按下时的上边距
    private int mLastMarginTop = 0;

    private float mRadius = 12.0f;
    private float pointX = mRadius;
    private float pointY = pointX;
    // 最后触摸的X坐标
    private int mLastX;
    // 最后触摸的Y坐标
    private int mLastY;
    /**
     * Raw screen coordinates at ACTION_DOWN. ACTION_MOVE measures the total delta from these, not
     * from the previous move event.
     */
    private int mFirstX;
    private int mFirstY;
    private int mBadgeCount = 0;
    /**
     * Ensures sayGoodbye runs only once. The constructor sets it true, sayGoodbye sets it false,
     * and nothing else in this class resets it.
     */
    private boolean isSay = true;
    private boolean isDraw = true;
    /**
     * Written by updateLocation; decides whether the right-edge tuck uses mScreenWidth or
     * realTotalWidth.
     */
    private Boolean isShowVirtualToolBar = false;
    private XiPuBallMoveListener mOnBallMoveListener;
    private XPSensorEventListener mXPSEListener;
    private MenuBallImageView mMenuBallImageView;

    /**
     * All setup happens in initView. The move listener is stored afterwards and is only called
     * from touch handling, where each call is null-checked.
     */
    public MenuBallImageView(Context context, int initPosition, XiPuBallMoveListener listener) {
        super(context);
        initView(context, initPosition);
        isSay = true;
        mOnBallMoveListener = listener;
    }


    /*
     * 对悬浮球进行初始设置
     */
    private void initView(Context context, int initPosition) {
        mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);

        // Order matters here. Ball size and real width must exist before obtainScreenValue and
        // initCoordinate use them, and setLocation then applies the resulting margins.
        mBallsize = SODensityUtil.dip2px(mContext, 42f);
        realTotalWidth = SODensityUtil.getRealWidth(mContext);

        obtainScreenValue();
        initCoordinate(initPosition);
        setLocation();
        setMenuLayout();

        // Default images are loaded first and replaced when ParamUtil.getSdkType() is "rw" or
        // "yw". mutate() gives these drawables their own state, so it is not shared with other
        // users of the same resource.
        xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal");
        drawableLeft = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left")).mutate();
        drawableRight = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right")).mutate();
        xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press");

        if (ParamUtil.getSdkType().equals("rw")) {
            xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_rw");
            xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_rw");
            drawableLeft = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left_rw")).mutate();
            drawableRight = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right_rw")).mutate();
        } else if (ParamUtil.getSdkType().equals("yw")) {
            xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_yw");
            xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_yw");
            drawableLeft = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left_yw")).mutate();
            drawableRight = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right_yw")).mutate();
        }
        setBackgroundResource(xp_bubble_normal);

        // Starts the 5-second timer for message 0, which tucks the ball half off the edge.
        ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
    }

    private void setLocation() {
        // Square params with a zero bottom margin. Because the ball is anchored top-left, the
        // margins alone place it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBallsize, mBallsize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        this.setLayoutParams(params);
    }

    /**
     * 获得屏幕相关数据
     */
    private void obtainScreenValue() {
        //是否横屏
        mIsScreenLandscape = SODensityUtil.isScreenLandscape(mContext);
        //虚拟导航栏的高度
        mVirtualBarHeigh = SODensityUtil.getVirtualBarHeigh(mContext);

        // Only fills the size while a dimension is still 0, i.e. on first use. Later sizes come
        // from the grandparent layout in onTouchEvent and autoEdge.
        if (mScreenHeight == 0 || mScreenWidth == 0) {
            metrics = mContext.getResources().getDisplayMetrics();
            if (mVirtualBarHeigh > 0) {
                mScreenWidth = SODensityUtil.getScreenWidth(mContext);
            } else {
                mScreenWidth = realTotalWidth;
            }
            mScreenHeight = metrics.heightPixels;
        }
    }

    /*
     * 初始化悬浮球的位置坐标
     */
    private void initCoordinate(int arg) {
        // Each case puts the ball at a corner or at the vertical centre of a side. Example:
        // RIGHT_CENTER on 1080x1920 with a 126px ball gives left 1080-126=954 and top 960-63=897.
        switch (arg) {
            case LEFT_TOP:
                mMarginTop = 0;
                mMarginLeft = 0;

                break;
            case LEFT_CENTER:
                mMarginLeft = 0;
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;

                break;
            case LEFT_BOTTOM:
                mMarginLeft = 0;
                mMarginTop = mScreenHeight - mBallsize;

                break;
            case RIGHT_TOP:
                mMarginTop = 0;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;

                break;
            case RIGHT_CENTER:
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;

                break;
            case RIGHT_BOTTOM:
                mMarginTop = mScreenHeight - mBallsize;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;

                break;

            default:
                throw new RuntimeException("Params Error in position");
        }
    }

    /**
     * 本函数实现悬浮球拖动变化效果，并在松开时实现自动贴边
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending tuck so the ball does not jump while being dragged.
                ghostViewHandler.removeMessages(0);

                /**
                 * 获取到父布局，再获取到屏幕的宽高
                 */
                RelativeLayout parentLayout = (RelativeLayout) getParent();
                // The grandparent's size is treated as the screen size. If the view is detached,
                // the previous values are kept.
                if (parentLayout != null) {
                    ViewGroup grandpaLayout = (ViewGroup) parentLayout.getParent();
                    mScreenWidth = grandpaLayout.getWidth();
                    mScreenHeight = grandpaLayout.getHeight();
                }
                // Saves the finger position and margins at touch-down; the move math is relative
                // to both.
                mFirstX = (int) event.getRawX();
                mFirstY = (int) event.getRawY();
                mLastMarginLeft = mMarginLeft;
                mLastMarginTop = mMarginTop;

                break;
            case MotionEvent.ACTION_MOVE:// getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标

                // Example: margins at down are (0,500) and the finger is now 30px right and 20px
                // down, so the margins become (30,520) before clamping.
                int moveX = (int) event.getRawX() - mFirstX;
                int moveY = (int) event.getRawY() - mFirstY;

                mMarginLeft = mLastMarginLeft + moveX;
                mMarginTop = mLastMarginTop + moveY;

                // Clamps the ball fully inside the grandparent: left stays in [0, width-ball] and
                // top in [0, height-ball].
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

                // Reuses the current params object; setLayoutParams makes the parent lay the ball
                // out at the new margins.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                setLayoutParams(params);

                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                /**
                 * 拖动到屏幕中心区域时隐藏悬浮球
                 */
                int screenTouchRange = SODensityUtil.dip2px(mContext, 40);
                // The hide zone is an 80dp square centred on the screen, tested against the raw
                // finger position rather than the ball. Example: width 1080 with 40dp = 120px
                // gives x strictly between 420 and 660.
                int minWidthScreenX = mScreenWidth / 2 - screenTouchRange;
                int maxWidthScreenX = mScreenWidth / 2 + screenTouchRange;
                int minHeightScreenY = mScreenHeight / 2 - screenTouchRange;
                int maxHeightScreenY = mScreenHeight / 2 + screenTouchRange;

                if (mLastX > minWidthScreenX && mLastX < maxWidthScreenX && mLastY > minHeightScreenY && mLastY < maxHeightScreenY) {
                    sayGoodbye();
                }

                // Tips are shown only when both axes have moved more than 8px, so a purely
                // horizontal drag never triggers them.
                if (Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8) {
                    if (mOnBallMoveListener != null) {
                        mOnBallMoveListener.showTips();
                    }
                }
                isDraw = true;
                break;
            case MotionEvent.ACTION_UP:
                isDraw = false;

                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // A tap means both axes moved under 8px, and it opens the menu. Any other release
                // restarts the 5-second tuck timer and snaps to an edge. hideTips runs in both
                // cases.
                if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
                    showBallMenu();
                } else {
                    ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
                    autoEdge();
                }
                if (mOnBallMoveListener != null) {
                    mOnBallMoveListener.hideTips();
                }
                break;
        }
        // Consumes every event so this view keeps receiving the MOVE and UP events of the gesture.
        return true;
    }

    /**
     * 拖到屏幕中心时隐藏悬浮球并提示.
     * 1、更新标记位isSay防止多次执行.
     * 2、使手机振动.
     * 3、并将悬浮球从主屏幕隐去.
     * 4、设置摇一摇监听.
     */
    private void sayGoodbye() {
        // Guard so repeated moves inside the centre zone do not repeat the toast, vibration and
        // hide.
        if (!isSay) {
            return;
        }
        Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();

        try {
            // Any exception while getting or running the vibrator is caught and printed, so the
            // hide still happens.
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides the whole parent container, not just the ball, and removes its focus.
        RelativeLayout parentLayout = (RelativeLayout) getParent();
        parentLayout.setVisibility(View.GONE);
        parentLayout.clearFocus();
        parentLayout.setFocusable(false);
        isSay = false;

        onMenuBallDismissing();
    }

    /**
     * 设置摇一摇监听，再次开启悬浮球
     */
    private void onMenuBallDismissing() {
        // The shake listener is fetched once and reused. A shake is only forwarded to
        // mOnBallMoveListener, which decides what happens next.
        if (mXPSEListener == null)
            mXPSEListener = XPSensorEventListener.getInstance(mContext);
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

    /*
     *使离开屏幕的悬浮球自动贴边
     */
    public void autoEdge() {
        // Re-reads the screen size from the grandparent on each call and does nothing while
        // detached.
        RelativeLayout parentLayout = (RelativeLayout) getParent();
        // 处理父布局为空的情况
        if (parentLayout == null) {
            return;
        }
        // 处理祖父布局为空的情况
        ViewGroup grandpaLayout = (ViewGroup) parentLayout.getParent();
        if (grandpaLayout == null) {
            return;
        }
        mScreenWidth = grandpaLayout.getWidth();
        mScreenHeight = grandpaLayout.getHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // 当悬浮球的MARGINLEFT小于等于屏幕宽度的一半时，悬浮球堵在左侧
        if (mMarginLeft <= mScreenWidth / 2) {
            mMarginLeft = 0;
        } else {// 否则堵在右侧
            mMarginLeft = mScreenWidth - mBallsize;
        }

        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(params);
    }


    /**
     * 显示悬浮球菜单
     */
    @SuppressLint("NewApi")
    private void showBallMenu() {
        // Without a menu layout a tap does nothing.
        if (mMenuLayout == null) {
            return;
        }

        // Created lazily and focusable (last argument true). onDismiss clears popupWindow, so
        // every opening builds a new window.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mMenuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setAnimationStyle(SOCommonUtil.getRes4Sty(mContext, "xp_ball_style"));
        }

        // 先将自身隐藏
        this.setVisibility(View.GONE);

        // 然后将自身移动到边界处
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
        // Same half-width rule as autoEdge. The right side resets mMarginRight to 0, undoing the
        // negative tuck margin.
        if (mMarginLeft <= mScreenWidth / 2) {
            this.mMarginLeft = 0;
        } else {
            this.mMarginLeft = mScreenWidth - mBallsize;
            this.mMarginRight = 0;
        }

        p.setMargins(this.mMarginLeft, mMarginTop, this.mMarginRight, 0);
        this.setLayoutParams(p);


        // 在悬浮球所在的一侧弹出菜单

        int[] location = new int[2];
        // The ball's screen position anchors the popup. On the left, the popup starts at the ball;
        // on the right, its right edge is placed at mScreenWidth.
        getLocationOnScreen(location);
        SOLogUtil.e(TAG, location[0] + "," + location[1], ParamUtil.isDebug);
        SOLogUtil.e(TAG, mMenuLayoutWidth + "," + getWidth(), ParamUtil.isDebug);
        // Uses the measured width once the menu has been laid out, otherwise the estimate.
        // Example: 4 shown items give (4*38+69)=221dp.
        int offsetWidth = mMenuLayout.getWidth();
        if (mMenuLayout.getWidth() == 0)
            offsetWidth = mMenuLayoutWidth;
        SOLogUtil.e(TAG, offsetWidth + "," + getWidth(), ParamUtil.isDebug);

        // setBackground needs API 16; older versions use setBackgroundDrawable instead.
        int sdk = Build.VERSION.SDK_INT;
        if (mMarginLeft <= mScreenWidth / 2) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mMenuLayout.setBackgroundDrawable(drawableLeft);
            } else {
                mMenuLayout.setBackground(drawableLeft);
            }
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0], location[1]);
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mMenuLayout.setBackgroundDrawable(drawableRight);
            } else {
                mMenuLayout.setBackground(drawableRight);
            }
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, mScreenWidth - offsetWidth, location[1]);
        }

        // Pressed look while the menu is open.
        setBackgroundResource(xp_bubble_press);

        // 菜单关闭时将所有复原
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismissal the ball reappears and the 5-second timer runs; the handler later
                // restores the normal image and tucks the ball.
                setBackgroundResource(xp_bubble_press);
                popupWindow = null;
                ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
                setVisibility(View.VISIBLE);
            }
        });
    }

    /*
    *为悬浮球设置二级菜单视图
     */
    public void setMenuLayout() {
        // Runs during initView, so XiPuUtil.mActivity must already be set when this view is
        // constructed. Clicking the menu container itself dismisses the popup.
        List<BallMenuModel> menuModelList = ParamUtil.getMenuModelList();

        mMenuLayout = setupMenuItem(XiPuUtil.mActivity, menuModelList);
        // Width estimate: 38dp per shown item plus 69dp, converted to px.
        mMenuLayoutWidth = SODensityUtil.dip2px(XiPuUtil.mActivity, obtainShowIndex(menuModelList) * 38 + 69);
        mMenuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Counts models whose getIs_show() is exactly 1; an empty list gives 0.
     */
    private int obtainShowIndex(List<BallMenuModel> ballMenuModelList) {
        int mBallMenuCount = 0;
        for (int index = 0; index < ballMenuModelList.size(); index++) {
            BallMenuModel ballMenuModel = ballMenuModelList.get(index);
            mBallMenuCount += ballMenuModel.getIs_show() == 1 ? 1 : 0;
        }
        return mBallMenuCount;
    }

    /**
     * 动态创建悬浮球二级菜单
     *
     * @param activity
     * @param menuModelList
     */
    @SuppressLint("NewApi")
    private RadioGroup setupMenuItem(final Activity activity, List<BallMenuModel> menuModelList) {
        // 主容器，横向线性布局
        RadioGroup mMenuLayout = new RadioGroup(activity);
        // Items are laid out in one horizontal row.
        mMenuLayout.setOrientation(RadioGroup.HORIZONTAL);

        // The row height is fixed at 40dp and centred vertically.
        RadioGroup.LayoutParams rg_Params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, SODensityUtil.dip2px(activity, 40f));
        rg_Params.gravity = Gravity.CENTER_VERTICAL;
        mMenuLayout.setLayoutParams(rg_Params);

        for (int index = 0; index < menuModelList.size(); index++) {
            final BallMenuModel menuModel = menuModelList.get(index);
            // Only models with getIs_show() == 1 become buttons. The captured index is the
            // position in the full list, hidden models included.
            if (menuModel.getIs_show() == 1) {
                final HintRadioButton mBtn = (HintRadioButton) LayoutInflater.from(activity).inflate(SOCommonUtil.getRes4Lay(activity, "xp_bubble_item"), null);

                // The remote icon is requested only for a non-empty URL and a live activity.
                // isDestroyed exists from API 17, so older versions skip that check.
                if (!TextUtils.isEmpty(menuModel.getIcon()) && activity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                    final int finalIndex = index;
                    // Only two of the target's callbacks act. onLoadStarted sets one of five
                    // bundled icons, and onResourceReady swaps in the loaded drawable; both use
                    // 50x50px bounds.
                    Glide.with(activity).load(menuModel.getIcon()).into(new Target<GlideDrawable>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onDestroy() {

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // The placeholder is picked by index modulo 5. Example: index 7 uses
                            // "xp_icon_bubble_2".
                            Drawable mDrawable = activity.getResources().getDrawable(SOCommonUtil.getRes4Mip(activity, "xp_icon_bubble_" + finalIndex % 5));
                            mDrawable.setBounds(0, 0, 50, 50);
                            mBtn.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (resource != null) {
                                resource.setBounds(0, 0, 50, 50);
                                mBtn.setCompoundDrawables(null, resource, null, null);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {

                        }

                        @Override
                        public void setRequest(Request request) {

                        }

                        @Override
                        public Request getRequest() {
                            return null;
                        }
                    });
                }
                // A click opens the model's base URL through XiPuUtil.openUrl, then dismisses the
                // popup if it is showing.
                mBtn.setText(menuModel.getMenu_name());
                mBtn.setOnClickListener(MenuItemOnClickListen(activity, menuModel, mBtn));
                mBtn.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                mMenuLayout.addView(mBtn);
            }
        }
        return mMenuLayout;
    }

    private OnClickListener MenuItemOnClickListen(final Activity activity, final BallMenuModel menuModel, final HintRadioButton mBtn) {
        return new OnClickListener() {

            @Override
            public void onClick(final View v) {
                XiPuUtil.openUrl(activity, menuModel.getBase_url(), true);
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        };
    }


    /**
     * 延时将悬浮球半隐藏到屏幕边缘
     */
    @SuppressLint("HandlerLeak")
    private Handler ghostViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 tucks the ball. On the left the margin becomes -ball/2; on the right the
            // left margin becomes edge-ball/2 and the right margin -ball/2. Example: edge 1080
            // with a 126px ball gives 1017.
            if (msg.what == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

                if (mMarginLeft <= mScreenWidth / 2) {
                    mMarginLeft = 0 - mBallsize / 2;
                } else {
                    if (isShowVirtualToolBar)
                        mMarginLeft = mScreenWidth - mBallsize / 2;
                    else
                        mMarginLeft = realTotalWidth - mBallsize / 2;
                    mMarginRight = 0 - mBallsize / 2;
                }
                params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                MenuBallImageView.this.setLayoutParams(params);
                // Restores the normal image, undoing the pressed look left after the menu.
                setBackgroundResource(xp_bubble_normal);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onGlobalLayout() {
        // Forwards each global layout pass to the listener set through setNavigationListener.
        navigationListener.onGlobalLayout();
    }

    private NavigationListener navigationListener;

    /**
     * Each call stores the listener and registers this view with the tree observer;
     * removeNavigationListener unregisters it.
     */
    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public interface NavigationListener {
        /**
         * 全局布局变化时调用
         */
        void onGlobalLayout();
    }

    public void removeNavigationListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Always records hasNav. Only for a ball on the right half does it cancel the pending tuck and
     * show the ball fully at the chosen edge. It then tucks again after 3 seconds, with the edge
     * picked by the same flag.
     */
    public void updateLocation(Boolean hasNav) {
        isShowVirtualToolBar = hasNav;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mMarginLeft > mScreenWidth / 2) {
            ghostViewHandler.removeMessages(0);
            setBackgroundResource(xp_bubble_normal);
            params.setMargins((hasNav ? mScreenWidth : realTotalWidth) - mBallsize, mMarginTop, 0 - mBallsize / 2, 0);
            this.setLayoutParams(params);
            ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
        }

    }
}
