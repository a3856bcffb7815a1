package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseListActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** E3: a policeman picks an industry, opens one of its units (view only) and starts an inspection of the chosen type. */
    @Test
    public void policemanOpensAUnitOfAnIndustryAndStartsAnInspection() {
        CommonAddActivityTest.logIn("jingcha");
        AllIndustryActivity industries = Robolectric.buildActivity(AllIndustryActivity.class).setup().get();
        RecyclerView grid = industries.findViewById(R.id.recycleView);
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null
                && grid.findViewHolderForAdapterPosition(1).itemView.getHeight() > 0, 5000);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent units = shadowOf(industries).getNextStartedActivity();

        EnterpriseListActivity list = Robolectric.buildActivity(EnterpriseListActivity.class, units).setup().get();
        assertEquals("内保单位列表", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3
                && rows.findViewHolderForAdapterPosition(0) != null, 5000);
        assertEquals("东城商贸有限公司", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();

        CommonAddActivity form = Robolectric.buildActivity(CommonAddActivity.class, open.intent).setup().get();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tv_confirm).getVisibility());
        assertEquals("东城商贸有限公司", ((TextView) form.findViewById(R.id.ll_container).findViewWithTag("DWMC")
                .findViewById(R.id.et_value)).getText().toString());
        form.findViewById(R.id.tv_add).performClick();
        for (TextView item : CommonAddActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if ("治安检查".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        Intent inspect = shadowOf(form).getNextStartedActivity();
        Bundle bundle = inspect.getBundleExtra("bundle");
        assertEquals(1, bundle.getInt("formType"));
        assertEquals("DW1001", bundle.getString("placeId"));
        assertEquals("nb", bundle.getString("placeType"));
        QuestionListActivity questions = Robolectric.buildActivity(QuestionListActivity.class, inspect).setup().get();
        AppTestSupport.idleUntil(() -> true, 500);
        assertFalse(questions.isFinishing());
    }
}
