/*
 * Shows one bitmap scaled to the view's width and decodes only the visible slice on each frame
 * through a BitmapRegionDecoder, letting tall images be dragged and flung vertically.
 * setImageBitmap re-encodes the bitmap, builds the decoder, and in a posted step computes the
 * scale, the on-screen destination rect and the first visible region. Dragging moves mRegionRect
 * in bitmap rows, found as screen distance divided by mScale. A fling runs the OverScroller in
 * screen pixels, which computeScroll converts back to rows, and onDraw decodes mRegionRect into
 * mScaleRect. Changes of drag direction reach the listener through a Handler, and releases without
 * a fling that moved no more sideways than vertically are reported as clicks.
 */
package com.welvitec.app.comic.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ComicView extends View {

    private static final String TAG = "ComicView";
    private int mHeight;
    private int mWidth;
    private DisplayMetrics mDisplayMetrics;
    private BitmapFactory.Options mOptions;
    /**
     * Canvas rectangle that receives the decoded slice.
     */
    private Rect mScaleRect;
    private BitmapRegionDecoder mRegionDecoder;
    /**
     * Visible part of the bitmap, in bitmap pixels; scrolling moves it vertically and keeps its
     * height.
     */
    private Rect mRegionRect;
    private OverScroller mScroller;

    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mMaxFlingVelocity;
    private int mMinFlingVelocity;
    private int mTouchSlop;
    private VelocityTracker mTracker;
    /**
     * Set by computeOption when the scaled bitmap is taller than the view.
     */
    private boolean mNeedScroll;

    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxHeight = Integer.MAX_VALUE;
    /**
     * View width divided by bitmap width; it stays 0 until onMeasure or computeOption sets it.
     */
    private float mScale = 0;
    /**
     * Last reported drag direction; a listener message is sent only when it changes.
     */
    private int mScrollState = OnScrollHelperListener.SCROLL_STATE_IDEL;
    private final static int SCROLL_UP = 1;
    private final static int SCROLL_DOWN = 2;
    private OnScrollHelperListener mListener;
    private boolean mScrollChange = false;

    public ComicView(Context context) {
        super(context);
        init();
    }

    public ComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRegionRect = new Rect();
        mDisplayMetrics = getResources().getDisplayMetrics();
        mOptions = new BitmapFactory.Options();
        mScaleRect = new Rect();
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mScroller = new OverScroller(getContext(), new DecelerateInterpolator());
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Dimensions are scaled to the display density, and every later region and scale
        // calculation uses these scaled values.
        mBitmapHeight = bitmap.getScaledHeight(mDisplayMetrics);
        mBitmapWidth = bitmap.getScaledWidth(mDisplayMetrics);
        System.out.println(mBitmapHeight + "---" + mBitmapWidth);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The decoder reads from bytes, so the bitmap is re-encoded as JPEG at quality 100, and
        // any previous decoder is recycled first.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        if (mRegionDecoder != null) {
            mRegionDecoder.recycle();
        }
        try {
            // If creation throws, the field keeps the recycled old decoder, and onDraw skips it
            // through its isRecycled check.
            mRegionDecoder = BitmapRegionDecoder.newInstance(bos.toByteArray(), 0, bos.size(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Layout is requested for the new size, and the geometry is worked out in a posted
        // runnable from the mWidth and mHeight that onMeasure last set.
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                if (mBitmapHeight != 0 && mBitmapWidth != 0) {
                    computeOption(mOptions, mWidth, mHeight);
                    // 设置缩放大小
                    if (!mNeedScroll) {
                        // A short image fills the width, is outHeight tall, and is centred
                        // vertically. For example, a 1080x1920 view and a 540x600 bitmap give
                        // scale 2 and outHeight 1200, so it shifts down (1920 - 1200) / 2 = 360.
                        mScaleRect.set(getPaddingLeft(), getPaddingTop(),
                                mWidth - getPaddingRight(), mOptions.outHeight);
                        mScaleRect.offset(0, (int) ((mHeight - mBitmapHeight * mScale) / 2));
                    } else {
                        // 设置显示区域范围
                        mScaleRect.set(getPaddingLeft(), getPaddingTop(),
                                mWidth - getPaddingRight(), mHeight - getPaddingBottom());
                    }
                    // 开始时区域范围为0
                    mRegionRect.left = 0;
                    mRegionRect.right = mBitmapWidth;
                    mRegionRect.top = 0;
                    // 长bitmap明显偏高 设置一个mBitmapWidth*mHeight/mWidth 为最大显示高度 方便canvas 显示
                    mRegionRect.bottom = Math.min(mBitmapHeight, mBitmapWidth * mHeight / mWidth);
                }
                invalidate();
            }
        });
    }

    public void setOnScrollHelperListener(OnScrollHelperListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRegionDecoder != null && !mRegionRect.isEmpty() && !mRegionDecoder.isRecycled()) {
            // 局部解析 获取指定矩形获取局部图片解析
            final Bitmap bitmap = mRegionDecoder.decodeRegion(mRegionRect, mOptions);
            mOptions.inBitmap = bitmap;
            canvas.save();
            if (!mNeedScroll) {
                // 图片高度小于控件高度 则绘制黑色背景
                canvas.drawColor(Color.BLACK);
            }
            // A null source stretches the whole decoded slice into mScaleRect.
            canvas.drawBitmap(bitmap, null, mScaleRect, null);
            canvas.restore();
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // When the height is unconstrained, the view takes the scaled bitmap height capped at the
        // offered size; for example, width 1080 and a 540x600 bitmap give scale 2 and a height of
        // up to 1200.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            mWidth = measureWidth;
            if (mBitmapWidth != 0) {
                mScale = ((float) mWidth) / mBitmapWidth;
            }
            mHeight = (int) Math.min(mBitmapHeight * mScale, measureHeight);
        } else {
            mWidth = measureWidth;
            mHeight = measureHeight;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        // The visible region is saved so the scroll position survives a state restore.
        bundle.putParcelable("region", mRegionRect);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        mRegionRect = bundle.getParcelable("region");
    }

    int lastX = 0;
    int lastY = 0;
    int downX = 0;
    int downY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                downY = lastY;
                downX = lastX;
                // A new touch stops any running fling and starts a fresh velocity tracker.
                mScroller.forceFinished(true);
                mTracker = VelocityTracker.obtain();
                mTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the system's maximum fling speed.
                mTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                // A fling needs a scrollable tall image, a drag past the touch slop and a speed
                // above the minimum fling velocity.
                if (canMove() && mNeedScroll && Math.abs(lastY - downY) > mTouchSlop &&
                        Math.abs(mTracker.getYVelocity()) > mMinFlingVelocity) {
                    // maxDy is the largest valid region top. For example, bitmap 3000 with region
                    // 0 to 960 gives 2040, which scale 2 turns into a fling range of 0 to 4080
                    // screen pixels. The velocity is negated because an upward swipe moves further
                    // down the bitmap.
                    int maxDy = mRegionRect.top + mBitmapHeight - mRegionRect.bottom;
                    mScroller.fling(0, (int) (mRegionRect.top * mScale), 0, -(int) mTracker.getYVelocity(),
                            0, 0, 0, (int) (maxDy * mScale));
                } else {
                    // Any other release counts as a click when vertical travel is at least
                    // horizontal travel, so a touch that never moved (0 <= 0) also counts.
                    if (Math.abs(lastX - downX) <= Math.abs(lastY - downY) && mListener != null) {
                        mListener.onClickView();
                    }
                }
                mTracker.recycle();
                downY = 0;
                lastX = 0;
                lastY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mTracker.addMovement(event);
                //bitmap没有滚动的必要
                if (!canMove())
                    break;
                //mRegionRect 未做初始化 直接返回
                if (mRegionRect.isEmpty())
                    break;
                int curY = (int) event.getY();
                // Scrolling only starts once the finger has moved past the touch slop from where
                // it went down.
                if (Math.abs(curY - downY) > mTouchSlop) {
                    int distance;
                    if (curY >= lastY) {
                        //不能滚动到bitmap的顶部 mRegionRect.top bitmap能滚动的最大值
                        distance = Math.min((int) ((curY - lastY) / mScale), mRegionRect.top);
                        mScrollChange = mScrollState != OnScrollHelperListener.SCROLL_STATE_UP;
                        if (mScrollChange) {
                            mScrollState = OnScrollHelperListener.SCROLL_STATE_UP;
                            handler.obtainMessage(SCROLL_UP).sendToTarget();
                        }
                    } else {
                        //不能滚动到bitmap的底部 mRegionRect.bottom往下滑动。 mBitmapHeight-mRegionRect.bottom:底部的缓冲区域
                        //Math.min(0, mRegionRect.bottom - mBitmapHeight) 能滚动的最小值
                        distance = Math.max((int) ((curY - lastY) / mScale), Math.min(0, mRegionRect.bottom - mBitmapHeight));
                        // Only a change of direction sends a message, so the listener hears one
                        // callback per direction change rather than one per move event.
                        mScrollChange = mScrollState != OnScrollHelperListener.SCROLL_STATE_DOWN;
                        if (mScrollChange) {
                            mScrollState = OnScrollHelperListener.SCROLL_STATE_DOWN;
                            handler.obtainMessage(SCROLL_DOWN).sendToTarget();
                        }
                    }
                    //屏幕的滚动mRegionRect往反方向滚
                    mRegionRect.offset(0, -distance);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                // The last position is updated only on moves that pass the two early checks above.
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Created without a looper argument, it uses the creating thread's looper, so direction
     * callbacks run later on that thread rather than inside touch dispatch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_UP:
                    if (mListener != null) {
                        mListener.onScrollUp();
                    }
                    break;
                case SCROLL_DOWN:
                    if (mListener != null) {
                        mListener.onScrollDown();
                    }
                    break;
            }
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // y * scale = scroll y
            mRegionRect.offsetTo(0, (int) (Math.abs(mScroller.getCurrY()) / mScale));
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean canMove() {
        return mBitmapHeight >= mOptions.outHeight || mRegionRect.top >= 0;
    }

    /**
     * 根据区域宽度计算缩放比例，以及缩放后的显示高度和是否需要滚动
     */
    private void computeOption(BitmapFactory.Options options, int width, int height) {
        // For example, width 1080, height 1920 and a 540x3000 bitmap give scale 2, outHeight
        // min(6000, 1920) = 1920 and mNeedScroll true.
        mScale = ((float) width) / mBitmapWidth;
        options.outWidth = width;
        options.outHeight = (int) Math.min(mBitmapHeight * mScale, height);
        mNeedScroll  =(int) (mBitmapHeight * mScale) > height;
    }

    public interface OnScrollHelperListener {
        /**
         * The state values ComicView stores in mScrollState.
         */
        int SCROLL_STATE_UP = 0;
        int SCROLL_STATE_DOWN = 1;
        int SCROLL_STATE_IDEL = 2;

        void onScrollUp();

        void onScrollDown();

        void onReachBottom();

        void onClickView();
    }

}
