// Stand-in for cn.bingoogolapple.refreshlayout (BGARefreshLayout): wraps one scrolling content
// child; pulling it down from its top refreshes, scrolling past its end loads more. Both are
// reported to a BGARefreshListener and shown by the views of a BGANormalRefreshViewHolder.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BGARefreshLayout extends FrameLayout {

    public interface BGARefreshListener {
        /** The user pulled down far enough; end it with endRefreshing(). */
        void onBgaRefreshing(BGARefreshLayout refreshLayout);

        /** The content reached its end; return true when a load starts (end it with endLoadingMore()). */
        boolean onBgaLoadingMore(BGARefreshLayout refreshLayout);
    }

    private static final long ANIM_MS = 200;

    private final int mTouchSlop;
    private BGARefreshListener mListener;
    private BGANormalRefreshViewHolder mHolder;
    private int mState = BGANormalRefreshViewHolder.STATE_IDLE;
    private boolean mLoadingMore;
    private float mDownY;
    private boolean mPulling;
    private float mPullDistance;
    private RecyclerView mWatchedRecycler;

    private final RecyclerView.OnScrollListener mEndWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadingMore();
            }
        }
    };

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBGARefreshListener(BGARefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder holder) {
        if (mHolder != null) {
            removeView(mHolder.getHeaderView());
            removeView(mHolder.getFooterView());
        }
        mHolder = holder;
        View header = holder.getHeaderView();
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, holder.getHeaderHeight(), android.view.Gravity.TOP));
        header.setTranslationY(-holder.getHeaderHeight());
        addView(holder.getFooterView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        watchContent();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchContent();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watchContent();
    }

    public void endRefreshing() {
        if (mState == BGANormalRefreshViewHolder.STATE_REFRESHING) {
            moveTo(0, true);
        }
    }

    public void endLoadingMore() {
        mLoadingMore = false;
        if (mHolder != null) {
            mHolder.getFooterView().setVisibility(View.GONE);
        }
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    /** The first child that is neither the header nor the footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHolder == null || (child != mHolder.getHeaderView() && child != mHolder.getFooterView())) {
                return child;
            }
        }
        return null;
    }

    /** Flings that end at the bottom of a RecyclerView load more too, not only drags. */
    private void watchContent() {
        View content = getContentView();
        RecyclerView recycler = content instanceof RecyclerView ? (RecyclerView) content : null;
        if (recycler != mWatchedRecycler) {
            if (mWatchedRecycler != null) {
                mWatchedRecycler.removeOnScrollListener(mEndWatcher);
            }
            mWatchedRecycler = recycler;
            if (recycler != null) {
                recycler.addOnScrollListener(mEndWatcher);
            }
        }
    }

    private void startRefreshing() {
        moveTo(mHolder.getHeaderHeight(), true);
        mState = BGANormalRefreshViewHolder.STATE_REFRESHING;
        mHolder.updateHeader(mState);
        if (mListener != null) {
            mListener.onBgaRefreshing(this);
        }
    }

    private void startLoadingMore() {
        if (mLoadingMore || mHolder == null || !mHolder.isLoadingMoreEnabled()
                || mState == BGANormalRefreshViewHolder.STATE_REFRESHING || mListener == null) {
            return;
        }
        if (mListener.onBgaLoadingMore(this)) {
            mLoadingMore = true;
            mHolder.getFooterView().setVisibility(View.VISIBLE);
            mHolder.getFooterView().bringToFront();
        }
    }

    /** Shifts the content down by offset, with the header sitting just above it. */
    private void moveTo(float offset, boolean animate) {
        View content = getContentView();
        View header = mHolder.getHeaderView();
        float headerY = offset - mHolder.getHeaderHeight();
        if (offset == 0) {
            mState = BGANormalRefreshViewHolder.STATE_IDLE;
            mHolder.updateHeader(mState);
        }
        if (animate) {
            header.animate().translationY(headerY).setDuration(ANIM_MS).start();
            if (content != null) {
                content.animate().translationY(offset).setDuration(ANIM_MS).start();
            }
        } else {
            header.setTranslationY(headerY);
            if (content != null) {
                content.setTranslationY(offset);
            }
        }
    }

    private boolean canPull() {
        View content = getContentView();
        return mHolder != null && content != null && !content.canScrollVertically(-1)
                && mState != BGANormalRefreshViewHolder.STATE_REFRESHING;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP && !mPulling && mDownY - ev.getY() > mTouchSlop) {
            // An upward drag that leaves the content at its end asks for more.
            View content = getContentView();
            if (content != null && !content.canScrollVertically(1)) {
                startLoadingMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && canPull()) {
            mPulling = true;
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPulling = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!mPulling) {
            // Touches that no child takes (an empty list) can still pull.
            if (action == MotionEvent.ACTION_DOWN && mHolder != null) {
                return true;
            }
            if (action != MotionEvent.ACTION_MOVE || ev.getY() - mDownY <= mTouchSlop || !canPull()) {
                return super.onTouchEvent(ev);
            }
            mPulling = true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mPullDistance = Math.max(0, (ev.getY() - mDownY - mTouchSlop) / 2);
                mState = mPullDistance >= mHolder.getHeaderHeight()
                        ? BGANormalRefreshViewHolder.STATE_RELEASE : BGANormalRefreshViewHolder.STATE_PULL;
                mHolder.updateHeader(mState);
                moveTo(mPullDistance, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (mState == BGANormalRefreshViewHolder.STATE_RELEASE) {
                    startRefreshing();
                } else {
                    moveTo(0, true);
                }
                return true;
            default:
                return true;
        }
    }
}
