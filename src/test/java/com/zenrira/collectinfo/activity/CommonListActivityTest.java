/*
 * Tests the table list screen CommonListActivity on the enterprise's 从业人员 table. Rows are seeded
 * directly through the app's API before the screen opens. The first test checks paging by
 * scrolling, pictures in reused row holders, the preview, delete after confirmation, and round
 * trips to CommonAddActivity to edit and add, then reads totals back from the server. The second
 * test makes requests fail by replacing the stored token, and checks that a failed page and a
 * missing picture both end their loading. Each cell is a LinearLayout tagged with its column name:
 * its first child holds the text and its second the picture ListView.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.model.CommonRequest;
import com.zenrira.collectinfo.model.CommonResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {

    /**
     * Starts the shared stub server before the app is created.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Restores the seed, which holds two DW1001 workers (CYRY-1 and CYRY-2), before each test.
     */
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** An enterprise's table list pages, previews a picture, deletes after confirming, edits a row and adds one. */
    @Test
    public void tableListPagesPreviewsDeletesEditsAndAdds() {
        MainTabActivity home = CommonAddActivityTest.home();
        // 21 new rows plus the two seeded ones make 23, one page of 20 plus 3 more.
        for (int i = 0; i < 21; i++) {
            JSONObject row = new JSONObject();
            row.put("XM", "员工" + i);
            row.put("DWID", "DW1001");
            // The rows belong to DW1001 through their DWID value, so the list shows all of them.
            CommonRequest save = new CommonRequest("nb_cyry", "ID", "DW1001");
            save.setDataList(Collections.singletonList(row));
            BaseApplication.getApiService().saveInfoCommon(save).blockingFirst();
        }
        CommonListActivity list = CommonAddActivityTest.module(home, "从业人员", CommonListActivity.class);
        assertEquals("从业人员列表", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The first page holds 20 rows. Row 0's text carries its label prefix, "性别: 男" for the
        // seeded gender.
        AppTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20
                && rows.findViewHolderForAdapterPosition(0) != null && "性别: 男".equals(cell(rows, 0, "XB").getText().toString()), 5000);
        // Eight scrolls of 300 px make row holders be reused.
        for (int step = 0; step < 8; step++) {
            rows.scrollBy(0, 300);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Only the first row has a picture, whichever row's holder the others reuse.
                ListAdapter shown = ((ListView) ((LinearLayout) rows.getChildAt(i).findViewWithTag("ZP")).getChildAt(1)).getAdapter();
                // Any visible row other than position 0 must show no pictures. Otherwise a reused
                // holder is still showing row 0's pictures.
                assertTrue(rows.getChildAdapterPosition(rows.getChildAt(i)) == 0 || shown == null || shown.isEmpty());
            }
        }
        // Reaching the end loads the next page, bringing the count from 20 to 23.
        rows.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == 23, 5000);

        rows.scrollToPosition(0);
        // Waits until row 1 is laid out again, so both top holders exist.
        AppTestSupport.idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null, 2000);
        ListView pictures = (ListView) ((LinearLayout) rows.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("ZP")).getChildAt(1);
        pictures.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult[] preview = new ShadowActivity.IntentForResult[1];
        // Assigns into a one-element array from the lambda and skips any other started intent
        // until the preview's appears.
        AppTestSupport.idleUntil(() -> (preview[0] = shadowOf(list).getNextStartedActivityForResult()) != null
                && ImagePreviewDelActivity.class.getName().equals(preview[0].intent.getComponent().getClassName()), 5000);
        assertEquals(ImagePreviewDelActivity.class.getName(), preview[0].intent.getComponent().getClassName());
        // A stored picture is passed to the preview as a remote http path, not as a local file.
        assertTrue(((List<ImageItem>) preview[0].intent.getSerializableExtra("extra_image_items")).get(0).path.startsWith("http"));

        // A long click asks for confirmation, and the confirm button in that dialog performs the
        // delete.
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        AppTestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == 22, 5000);
        assertEquals("数据删除成功", ShadowToast.getTextOfLatestToast());
        // Page 1 of 50 covers every row, so its total counts the rows left on the server.
        assertEquals(22, BaseApplication.getApiService().getPageInfoCommon(new CommonRequest(1, 50, "nb_cyry", "DWID", "DW1001"))
                .blockingFirst().getResultInfo().getPageDataResult().getTotal());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // Edits and adds share the ADD_EDIT request code. The row travels as a CommonResponse in
        // the intent's "bundle" extra.
        assertEquals(CommonListActivity.ADD_EDIT, edit.requestCode);
        CommonResponse data = (CommonResponse) edit.intent.getBundleExtra("bundle").getSerializable("data");
        // After deleting row 1, row 0 is still the seeded CYRY-1.
        assertEquals("CYRY-1", data.getDataList().get(0).get("ID"));
        saveForm(list, edit, "XM", "陈队长");
        AppTestSupport.idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null
                && "姓名: 陈队长".equals(cell(rows, 0, "XM").getText().toString()), 5000);

        list.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // The add intent carries no "data", so the form opens empty.
        assertNull(add.intent.getBundleExtra("bundle").getSerializable("data"));
        saveForm(list, add, "XM", "新员工");
        // After the add, the total goes from 22 back to 23.
        assertEquals(23, BaseApplication.getApiService().getPageInfoCommon(new CommonRequest(1, 50, "nb_cyry", "DWID", "DW1001"))
                .blockingFirst().getResultInfo().getPageDataResult().getTotal());
    }

    /** A failed page comes on the next pull, and a picture whose file is gone leaves no loading dialog up. */
    @Test
    public void failedPageAndMissingPictureEndTheirLoading() {
        MainTabActivity home = CommonAddActivityTest.home();
        JSONObject gone = new JSONObject();
        gone.put("ID", "CYRY-2");
        // This gives row 1 (CYRY-2) a picture the server cannot supply.
        gone.put("ZP", "IMG-GONE"); // a picture file the server does not have
        save(gone);
        // 20 new rows plus the two seeded ones make 22, so a second page exists.
        for (int i = 0; i < 20; i++) {
            JSONObject row = new JSONObject();
            row.put("XM", "员工" + i);
            row.put("DWID", "DW1001");
            save(row);
        }
        CommonListActivity list = CommonAddActivityTest.module(home, "从业人员", CommonListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20
                && rows.findViewHolderForAdapterPosition(1) != null, 5000);
        ((ListView) ((LinearLayout) rows.findViewHolderForAdapterPosition(1).itemView.findViewWithTag("ZP")).getChildAt(1))
                .performItemClick(null, 0, 0);
        // Once the missing picture's request ends, the list's loading dialog must be hidden.
        AppTestSupport.idleUntil(() -> !list.getMDialog().isShowing(), 5000);

        // The page request made during the expired session fails, so the count stays at the first
        // page's 20.
        withExpiredSession(() -> rows.scrollBy(0, 100000));
        assertEquals(20, rows.getAdapter().getItemCount());
        // Scrolling up and back down to the end asks for the same page again, which now loads.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == 22, 5000);
    }

    /** Runs the action with an expired session, so its requests fail (HTTP 401), and idles until the main tabs log in again. */
    static void withExpiredSession(Runnable action) {
        // Replacing the stored token makes the next requests fail with HTTP 401.
        BaseApplication.getSharedPreferencesUtils().set("token", "expired");
        action.run();
        // The wait ends only when the app stores a new token, which shows the main tabs logged in
        // again.
        AppTestSupport.idleUntil(() -> !"expired".equals(BaseApplication.getSharedPreferencesUtils().get("token")), 5000);
    }

    private static void save(JSONObject row) {
        // Saves through the app's API with table nb_cyry and DW1001 as the ID value; it blocks
        // until the server answers.
        CommonRequest save = new CommonRequest("nb_cyry", "ID", "DW1001");
        save.setDataList(Collections.singletonList(row));
        BaseApplication.getApiService().saveInfoCommon(save).blockingFirst();
    }

    private static TextView cell(RecyclerView rows, int position, String field) {
        // Position must be a bound holder, and child 0 of the tagged cell is its text view.
        return (TextView) ((LinearLayout) rows.findViewHolderForAdapterPosition(position).itemView.findViewWithTag(field)).getChildAt(0);
    }

    /** Fills the form the list opened (name and ID number), saves it and hands its result back to the list. */
    private static void saveForm(CommonListActivity list, ShadowActivity.IntentForResult started, String field, String value) {
        CommonAddActivity form = Robolectric.buildActivity(CommonAddActivity.class, started.intent).setup().get();
        // The SFZH row appearing shows that the form's columns have loaded.
        AppTestSupport.idleUntil(() -> form.findViewById(R.id.ll_container).findViewWithTag("SFZH") != null, 5000);
        ((EditText) form.findViewById(R.id.ll_container).findViewWithTag(field).findViewById(R.id.et_value)).setText(value);
        ((EditText) form.findViewById(R.id.ll_container).findViewWithTag("SFZH").findViewById(R.id.et_value)).setText("320102199001019999");
        form.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(form::isFinishing, 5000);
        // The form's result code is handed to the list with no data, the same result the list
        // receives on a device when the form finishes.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
    }
}
