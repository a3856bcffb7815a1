// Stand-in for com.tmall.ultraviewpager (UltraViewPager): a layout holding a ViewPager whose pages
// can loop without end, turn by themselves every few seconds (paused while touched), and show a
// row of dots for the pages (UltraViewPagerIndicator, set up through getIndicator()).
package com.tmall.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class UltraViewPager extends FrameLayout {

    /**
     * Only HORIZONTAL is defined here, while UltraViewPager's Orientation also has VERTICAL.
     */
    public enum Orientation {
        HORIZONTAL
    }

    /**
     * Only HORIZONTAL is defined here, while UltraViewPager also pages vertically with
     * ScrollMode.VERTICAL.
     */
    public enum ScrollMode {
        HORIZONTAL
    }

    /** Pages the looping pager offers per real page; it starts in the middle. */
    private static final int LOOP_COPIES = 400;

    private final ViewPager viewPager;
    private final LoopAdapter loopAdapter = new LoopAdapter();
    private PagerAdapter adapter;
    private boolean infiniteLoop;
    private int autoScrollMs;
    private UltraViewPagerIndicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = loopAdapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < count ? next : 0, true);
            }
            scheduleTurn();
        }
    };
    private final DataSetObserver innerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.invalidate();
                }
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(innerObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(innerObserver);
        }
        viewPager.setAdapter(adapter == null ? null : loopAdapter);
        goToLoopMiddle();
        if (indicator != null) {
            indicator.requestLayout();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Re-reads the adapter's pages after its data changed. */
    public void refresh() {
        loopAdapter.notifyDataSetChanged();
        goToLoopMiddle();
        if (indicator != null) {
            indicator.requestLayout();
            indicator.invalidate();
        }
    }

    /**
     * The argument has no effect, unlike UltraViewPager, which switches to vertical paging when
     * given VERTICAL.
     */
    public void setScrollMode(ScrollMode scrollMode) {
        // Only horizontal paging exists, which the ViewPager does.
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        if (this.infiniteLoop != infiniteLoop) {
            this.infiniteLoop = infiniteLoop;
            refresh();
        }
    }

    /** Turns to the next page every intervalMs milliseconds. */
    public void setAutoScroll(int intervalMs) {
        autoScrollMs = intervalMs;
        scheduleTurn();
    }

    public void disableAutoScroll() {
        autoScrollMs = 0;
        handler.removeCallbacks(turnPage);
    }

    /** Adds the dots (once); style them through getIndicator() and end with build(). */
    public UltraViewPagerIndicator initIndicator() {
        if (indicator == null) {
            indicator = new UltraViewPagerIndicator(this);
        }
        return indicator;
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    public void disableIndicator() {
        if (indicator != null) {
            removeView(indicator);
            indicator = null;
        }
    }

    /** Number of the adapter's own pages. */
    int getRealCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The adapter's own index of the page shown. */
    int getRealCurrent() {
        int real = getRealCount();
        return real == 0 ? 0 : viewPager.getCurrentItem() % real;
    }

    private void goToLoopMiddle() {
        int real = getRealCount();
        if (real > 1 && infiniteLoop) {
            int current = viewPager.getCurrentItem() % real;
            viewPager.setCurrentItem(real * (LOOP_COPIES / 2) + current, false);
        }
    }

    private void scheduleTurn() {
        handler.removeCallbacks(turnPage);
        if (autoScrollMs > 0 && isAttachedToWindow()) {
            handler.postDelayed(turnPage, autoScrollMs);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turnPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleTurn();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    /** Repeats the adapter's pages LOOP_COPIES times when looping; page p is the adapter's p % count. */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int real = getRealCount();
            return infiniteLoop && real > 1 ? real * LOOP_COPIES : real;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, position % getRealCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position % Math.max(1, getRealCount()), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again after each change of the data.
            return POSITION_NONE;
        }
    }
}
