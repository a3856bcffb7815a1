/*
 * Cycles an AutoVerticalScrollTextView through a list of texts at a fixed interval and reports
 * clicks with the index being shown. start posts a Runnable that sends message 200 to MyHandler
 * and re-posts itself every duration milliseconds. For each message the handler picks the item at
 * rollcounts modulo the list size, advances rollcounts, calls the view's next() and sets the text.
 * reset clears the queue and drops the list; destroy also drops the handler, so the object cannot
 * be started again afterwards.
 */
package com.zenrira.collectinfo.util;

import android.os.Handler;
import android.os.Message;

import com.zenrira.collectinfo.interfaces.OnItemClickCallback;
import com.zenrira.collectinfo.view.AutoVerticalScrollTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public class AutoVerticalScrollTextViewUtil {

    private AutoVerticalScrollTextView textView;
    /**
     * Handler() binds to the Looper of the constructing thread, so this object must be built on a
     * thread with a Looper, normally the UI thread.
     */
    private MyHandler handler = new MyHandler(this);
    private OnItemClickCallback onMyClickListener;
    private ArrayList<CharSequence> mDatas;
    /**
     * Interval in milliseconds between switches; nothing in this class changes it.
     */
    private long duration = 3000L;
    private int rollcounts = 0;//将要显示的下标位置
    private int currentPos = 0;//当前显示的下标位置

    public AutoVerticalScrollTextViewUtil(AutoVerticalScrollTextView autoVerticalScrollTextView) {

        this.textView = autoVerticalScrollTextView;
        // Reports currentPos, which stays 0 until the first switch.
        textView.setOnClickListener(v -> {
            if (onMyClickListener != null) {
                Timber.i("click position = %s", currentPos);
                onMyClickListener.onItemClick(currentPos);
            }
        });
    }

    /**
     * Keeps the caller's list reference and returns this so start() can be chained.
     */
    public AutoVerticalScrollTextViewUtil setData(ArrayList<CharSequence> datas) {
        this.mDatas = datas;
        return this;
    }

    /**
     * 开始轮播，按固定间隔发送消息切换文字
     */
    public void start() {
        //暂无数据
        if (mDatas == null || mDatas.size() <= 0) return;
        //如果只有一条数据
        if (mDatas.size() == 1) {
            // A single item is shown once with no timer loop.
            textView.setText(mDatas.get(0));
            return;
        }

        // The first run happens right away, so item 0 shows at once and each later item follows
        // duration ms apart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(200);
                // Re-posting keeps the loop going until reset removes it; each extra call to start
                // adds another such loop.
                handler.postDelayed(this, duration);
            }
        });
    }

    /**
     * 重置，不再滚动
     */
    public void reset() {
        //1.移除handler
        handler.removeCallbacksAndMessages(null);
        //2.清空mList
        mDatas = null;
    }

    /**
     * 销毁Handler
     */
    public void destroy() {
        reset();
        handler = null;
    }

    public void setOnMyClickListener(OnItemClickCallback onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    private static class MyHandler extends Handler {

        /**
         * Weak reference, so a pending message does not by itself keep the util reachable.
         */
        private final WeakReference<AutoVerticalScrollTextViewUtil> mUtil;

        MyHandler(AutoVerticalScrollTextViewUtil util) {
            this.mUtil = new WeakReference<>(util);
        }

        //获取弱引用中的外部类对象
        @Override
        public void handleMessage(Message msg) {
            AutoVerticalScrollTextViewUtil util = mUtil.get();
            if (msg.what == 200) {
                //position是当前应该显示的下标 更新轮询次数
                util.currentPos = util.rollcounts % util.mDatas.size();
                // With 3 items, rollcounts 0, 1, 2, 3 give positions 0, 1, 2, 0.
                CharSequence text = util.mDatas.get(util.currentPos);
                // reset does not clear rollcounts, so a restarted loop resumes from the old count
                // modulo the new size.
                util.rollcounts++;
                //启动动画
                util.textView.next();
                util.textView.setText(text);
            }
        }
    }
}
