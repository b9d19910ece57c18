/*
 * Scrolls one line of text from just past the right edge until it is fully off the left edge, then
 * calls onStop once. Each step moves a fixed distance and reposts itself on the view's own message
 * queue. startScroll measures the text and restarts the run, and stopScroll cancels it and resets
 * the scroll position.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixtano.util.device.SODensityUtil;

/**
 * 跑马灯文字：从右向左滚动一遍，滚出后回调 onStop
 */
public class MarqueeTextView extends TextView {

    /**
     * Delay between steps in milliseconds, about sixty steps per second.
     */
    private static final long FRAME_TIME = 16;
    private final int mStep;
    private int mOffset;
    private float mTextWidth;
    private boolean isScrolling;
    private onMarqueeStatusListener mMarqueeListener;

    public interface onMarqueeStatusListener {
        void onStop();
    }

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isScrolling) {
                return;
            }
            mOffset += mStep;
            scrollTo(mOffset, 0);
            // The run ends when the offset reaches the text width, so the text's right end has
            // passed the left edge. Example: with a 300 px view, 600 px of text and 3 px steps,
            // the offset goes from -300 to 600, which takes 300 frames.
            if (mOffset >= mTextWidth) {
                isScrolling = false;
                if (mMarqueeListener != null) {
                    mMarqueeListener.onStop();
                }
            } else {
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
        // 1.5 dp in pixels, but at least 1 so the offset always advances; at density 2 this is
        // about 3 px per frame.
        mStep = Math.max(1, SODensityUtil.dip2px(context, 1.5f));
    }

    public void setContext(String content) {
        setText(content);
    }

    public void setMarqueeListener(onMarqueeStatusListener listener) {
        mMarqueeListener = listener;
    }

    /**
     * 从控件右边开始滚动
     */
    public void startScroll() {
        // Cancels any pending step so a restart does not run two loops at once.
        removeCallbacks(mScrollRunnable);
        CharSequence text = getText();
        // Empty text measures as width 0, so the run ends once the offset climbs back to 0.
        mTextWidth = TextUtils.isEmpty(text) ? 0 : getPaint().measureText(text.toString());
        // A negative offset puts the text just past the right edge. Before layout, getWidth is 0,
        // so the text then starts at the left edge.
        mOffset = -getWidth();
        isScrolling = true;
        post(mScrollRunnable);
    }

    public void stopScroll() {
        isScrolling = false;
        removeCallbacks(mScrollRunnable);
        scrollTo(0, 0);
    }
}
