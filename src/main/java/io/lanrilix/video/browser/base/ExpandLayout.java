package io.lanrilix.video.browser.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.lanrilix.video.browser.R;

/**
 * FrameLayout that opens and closes: its height (expandVertical) and/or width (expandHorizontal)
 * runs between minimumHeight/minimumWidth and the size its content measures to. Children keep
 * their full size and are clipped while the layout is smaller.
 */
public class ExpandLayout extends FrameLayout {
    private int duration;
    private boolean expandHorizontal;
    private boolean expandVertical;
    private int minimumHeight;
    private int minimumWidth;

    private boolean expanded = true;
    /**
     * 0 is fully collapsed and 1 fully expanded; values between are animation steps.
     */
    private float fraction = 1f;
    private ValueAnimator animator;

    public ExpandLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandLayout);
        duration = a.getInt(R.styleable.ExpandLayout_android_duration, 300);
        expandHorizontal = a.getBoolean(R.styleable.ExpandLayout_expandHorizontal, false);
        expandVertical = a.getBoolean(R.styleable.ExpandLayout_expandVertical, true);
        minimumHeight = a.getDimensionPixelSize(R.styleable.ExpandLayout_minimumHeight, 0);
        minimumWidth = a.getDimensionPixelSize(R.styleable.ExpandLayout_minimumWidth, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content size is measured first, then scaled between the minimum and that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (expandHorizontal) {
            width = minimumWidth + Math.round((width - minimumWidth) * fraction);
        }
        if (expandVertical) {
            height = minimumHeight + Math.round((height - minimumHeight) * fraction);
        }
        setMeasuredDimension(width, height);
    }

    public void expand(boolean animate) {
        expanded = true;
        moveTo(1f, animate);
    }

    public void collapse(boolean animate) {
        expanded = false;
        moveTo(0f, animate);
    }

    /**
     * Reports the state last asked for, even while the animation towards it is still running.
     */
    public boolean isExpanded() {
        return expanded;
    }

    private void moveTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> {
                fraction = (float) animation.getAnimatedValue();
                requestLayout();
            });
            animator.start();
        } else {
            fraction = target;
            requestLayout();
        }
    }
}
