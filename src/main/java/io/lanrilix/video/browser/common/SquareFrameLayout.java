/*
 * A FrameLayout that measures its height with the width's spec, so it comes out square when the
 * width is exact.
 */
package io.lanrilix.video.browser.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 정사각형 프레임 레이아웃
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec twice means the parent's height spec is never used.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
