/*
 * A ViewPager that reports single taps as item clicks. A touch listener feeds each touch to a
 * GestureDetector while the adapter has pages, and a confirmed single tap hands the current page
 * index to the registered OnItemClickListener. Interception is turned off entirely while there is
 * no adapter or it is empty.
 */
package io.lanrilix.video.browser.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BaseClickableViewPager extends ViewPager {
    OnItemClickListener mOnItemClickListener;
    Context context;
    public  BaseClickableViewPager(Context context){
        super(context);
        init();
    }
    public BaseClickableViewPager(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }
    private  void init() {
        final GestureDetector detector = new GestureDetector(context, new TapGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getAdapter()!= null && getAdapter().getCount() != 0)
                detector.onTouchEvent(event);
                // Returning false lets the pager's own handling still receive the event, so tap
                // detection runs alongside swiping.
                return false;
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no pages the pager never intercepts, which leaves touches to its children.
        if(getAdapter() != null && getAdapter().getCount()!= 0)
        return super.onInterceptTouchEvent(event);
        else
            return false;
    }
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){
            if(mOnItemClickListener != null){
                // The index reported is the page currently shown, not a child found under the tap
                // point.
                mOnItemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    public void setOnItemClickLIstener(OnItemClickListener clickListener){
        this.mOnItemClickListener = clickListener;
    }


    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return super.getChildDrawingOrder(childCount, i);
    }
}
