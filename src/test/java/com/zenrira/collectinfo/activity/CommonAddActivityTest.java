/*
 * Exercises the generic form screen CommonAddActivity. It reaches the form from the enterprise
 * home grid, or through the 从业人员 list for the worker's form. Each column becomes a row in
 * ll_container tagged with the column name. The helpers at the end find that row and its value
 * field, spinner or picture grid, drive the date dialog and feed picker results back with
 * receiveResult. Saved values are checked by fetching the row from the stub server through the
 * app's own API service. Saving and uploads finish asynchronously, so every check after a tap
 * first waits with idleUntil.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest;
import com.zenrira.collectinfo.model.CommonRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CommonAddActivityTest {

    /**
     * Starts the shared stub server before the app is created.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Reloads the seed, so each test sees DW1001 and CYRY-2 with their stored values.
     */
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** An enterprise's unit form shows every control type with the stored values, takes edits of each and saves them. */
    @Test
    public void unitFormShowsEditsAndSavesEveryControlType() throws IOException {
        CommonAddActivity form = module(home(), "单位基本信息", CommonAddActivity.class);
        assertEquals("单位基本信息", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        // The form is ready once the MTZP grid holds 3 cells (two stored pictures plus the add
        // tile) and each cascading spinner shows its stored second-level name. This takes longer
        // than other waits because every spinner level loads its own options.
        AppTestSupport.idleUntil(() -> row(form, "MTZP") != null && grid(form, "MTZP").getCount() == 3 && "东门派出所".equals(spinner(form, "SSPCS", R.id.sp_2).getText().toString())
                && "南京市".equals(spinner(form, "SSQY", R.id.sp_2).getText().toString()) && "国有".equals(spinner(form, "JJLX", R.id.sp_select).getText().toString()), 8000);
        assertEquals("张经理", value(form, "FDDBRXM").getText().toString());
        // The required marker is a separate view in the row, shown only for required columns.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_container).findViewWithTag("FDDBRXM").findViewById(R.id.iv_necessary).getVisibility());
        assertEquals("城东区和平路1号", value(form, "YYDZ").getText().toString());
        assertTrue(((RadioButton) row(form, "SFZDDW").findViewById(R.id.rb_yes)).isChecked());
        assertEquals("2015-06-01", value(form, "CLRQ").getText().toString());
        assertEquals("2024-01-15 10:30", value(form, "GXSJ").getText().toString());
        assertEquals("经济类型", ((TextView) row(form, "JJLX").findViewById(R.id.tv_label)).getText().toString());
        assertEquals("门头照片", ((TextView) row(form, "MTZP").findViewById(R.id.tv_label)).getText().toString());
        // HYLB gets no row, so the form leaves out at least one column of the table.
        assertNull(row(form, "HYLB"));
        // The base table's name and type are read only.
        value(form, "DWMC").performClick();
        // Tapping a read-only text field shows this toast instead of allowing an edit.
        assertEquals("该项内容暂不允许编辑", ShadowToast.getTextOfLatestToast());
        assertFalse(spinner(form, "DWLX", R.id.sp_select).isEnabled());

        value(form, "FDDBRXM").setText("李经理");
        value(form, "YYDZ").setText("城西区新街2号");
        ((RadioButton) row(form, "SFZDDW").findViewById(R.id.rb_no)).performClick();
        // Each date or time field opens a picker dialog, and submitPicker saves it unchanged. The
        // saved value is therefore today, which is what the checks below expect.
        value(form, "CLRQ").performClick();
        submitPicker();
        value(form, "GXSJ").performClick();
        submitPicker();
        // Index 1 of the JJLX options is saved as code "02".
        pick(spinner(form, "JJLX", R.id.sp_select), 1);
        // Changing the first level reloads the second level, so the test waits for its new first
        // entry before picking from it.
        pick(spinner(form, "SSQY", R.id.sp_1), 1);
        AppTestSupport.idleUntil(() -> "杭州市".equals(spinner(form, "SSQY", R.id.sp_2).getText().toString()), 5000);
        pick(spinner(form, "SSQY", R.id.sp_2), 1);
        pick(spinner(form, "SSPCS", R.id.sp_1), 1);
        AppTestSupport.idleUntil(() -> "西关派出所".equals(spinner(form, "SSPCS", R.id.sp_2).getText().toString()), 5000);
        pick(spinner(form, "SSPCS", R.id.sp_2), 1);
        // Position 2 is the add tile after the two stored pictures, so this adds a third picture.
        addPicture(form, "MTZP", 2);

        form.findViewById(R.id.tv_confirm).performClick();
        // The form finishes only after the save request returns.
        AppTestSupport.idleUntil(form::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> saved = serverRow("nb_dwjbxx", "DW1001");
        Calendar now = Calendar.getInstance();
        // Built without zero padding, so March 7 gives "<year>-3-7". The form must save dates in
        // this same unpadded form.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
        assertEquals("李经理", saved.get("FDDBRXM"));
        assertEquals("城西区新街2号", saved.get("YYDZ"));
        assertEquals("0", saved.get("SFZDDW"));
        assertEquals(today, saved.get("CLRQ"));
        // Only the date part of the time field is checked, since its minutes depend on when the
        // test runs.
        assertTrue(saved.get("GXSJ").toString().startsWith(today + " "));
        assertEquals("02", saved.get("JJLX"));
        // A two-level spinner is saved as its first-level and second-level codes joined by "-".
        assertEquals("330000-330200", saved.get("SSQY"));
        assertEquals("B02-S0202", saved.get("SSPCS"));
        assertEquals(3, saved.get("MTZP").toString().split(",").length);
        // The two stored ids stay first and in order, and the new upload's id follows them.
        assertTrue(saved.get("MTZP").toString().startsWith("IMG-DW1001-1,IMG-DW1001-2,"));
    }

    /** An empty required field and a value over its length stop the save with a message. */
    @Test
    public void saveRefusesAnEmptyRequiredFieldAndATooLongValue() throws InterruptedException {
        CommonAddActivity form = module(home(), "单位基本信息", CommonAddActivity.class);
        AppTestSupport.idleUntil(() -> row(form, "FDDBRXM") != null, 5000);
        // An empty required field is reported by its label in quotes.
        value(form, "FDDBRXM").setText("");
        form.findViewById(R.id.tv_confirm).performClick();
        assertEquals("'法定代表人'", ShadowToast.getTextOfLatestToast());
        value(form, "FDDBRXM").setText("李经理");
        // Twelve digits against the column's limit of 11.
        value(form, "FDDBR_LXDH").setText("138000000011");
        Thread.sleep(850);
        form.findViewById(R.id.tv_confirm).performClick();
        assertEquals("'法定代表人联系电话'长度不得超出11位", ShadowToast.getTextOfLatestToast());
        // Neither refused save finishes the form or reaches the server, as the unchanged stored
        // name shows.
        assertFalse(form.isFinishing());
        assertEquals("张经理", serverRow("nb_dwjbxx", "DW1001").get("FDDBRXM"));
    }

    /**
     * A picture column labelled "...ID" takes one picture, the others nine; pictures dropped in the preview or
     * deleted after an upload leave the saved ids, and no pick is uploaded twice.
     */
    @Test
    public void pictureColumnsCapAndSaveTheirIds() throws IOException {
        CommonAddActivity form = secondWorkerForm();
        // ZP has no pictures, so position 0 is its add tile, and a one-picture limit is set before
        // the picker opens.
        grid(form, "ZP").performItemClick(null, 0, 0);
        assertEquals(1, ImagePicker.getInstance().getSelectLimit());
        // XCZP holds two pictures, so position 2 is its add tile and the limit is 9.
        grid(form, "XCZP").performItemClick(null, 2, 2);
        assertEquals(9, ImagePicker.getInstance().getSelectLimit());
        // Drains the two picker starts from the taps above, so the next started intent read is the
        // preview.
        shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivityForResult();

        // Tapping a stored picture opens the preview with every picture of the column.
        grid(form, "XCZP").performItemClick(null, 0, 0);
        Intent preview = shadowOf(form).getNextStartedActivityForResult().intent;
        List<ImageItem> shown = (List<ImageItem>) preview.getSerializableExtra("extra_image_items");
        // The preview returns only the second picture, as if the first had been deleted there.
        Intent left = new Intent().putExtra("extra_image_items", new ArrayList<>(shown.subList(1, 2)));
        shadowOf(form).receiveResult(preview, ImagePicker.RESULT_CODE_BACK, left);
        // One kept picture plus the add tile.
        assertEquals(2, grid(form, "XCZP").getCount());
        // The add tile moves right after each pick, from position 1 to position 2.
        addPicture(form, "XCZP", 1);
        addPicture(form, "XCZP", 2);
        GridView grid = grid(form, "XCZP");
        // Cell 1 is the first newly picked picture; its second child is the delete control.
        View cell = grid.getAdapter().getView(1, null, grid);
        ((ViewGroup) cell).getChildAt(1).performClick();
        form.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(form::isFinishing, 5000);
        String[] ids = serverRow("nb_cyry", "CYRY-2").get("XCZP").toString().split(",");
        // The kept picture and the remaining upload give exactly two ids, so neither the deleted
        // pick nor a second upload of the same pick is saved.
        assertEquals(2, ids.length);
        assertEquals("IMG-CYRY-3", ids[0]);
    }

    /** Home grid → 从业人员 → the second row's form (CYRY-2, with its three pictures shown). */
    private static CommonAddActivity secondWorkerForm() {
        // Rows open their form for a result, and the form is then built from that started intent.
        CommonListActivity list = module(home(), "从业人员", CommonListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null, 5000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        CommonAddActivity form = Robolectric.buildActivity(CommonAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // A count of 3 means two stored pictures plus the add tile.
        AppTestSupport.idleUntil(() -> row(form, "XCZP") != null && grid(form, "XCZP").getCount() == 3, 5000);
        return form;
    }

    /** Deleting every picture of an optional column clears it when the form is saved. */
    @Test
    public void deletingEveryPictureClearsTheColumn() {
        CommonAddActivity form = secondWorkerForm();
        // Each delete shifts the next picture to position 0, so a fresh adapter view is read each
        // round.
        for (int i = 0; i < 2; i++) {
            GridView grid = grid(form, "XCZP");
            ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(1).performClick();
        }
        form.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(form::isFinishing, 5000);
        // The emptied column is saved as an empty string rather than left at its old ids.
        assertEquals("", serverRow("nb_cyry", "CYRY-2").get("XCZP"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the enterprise in from the app's start; its home grid has loaded. */
    static MainTabActivity home() {
        // Goes through login from the app's start, using the "qiye" account type.
        return HomeNewTabFragmentTest.openHome("qiye").get();
    }

    /** Taps the home grid's module with this name and shows the screen it opens. */
    static <T extends Activity> T module(MainTabActivity home, String name, Class<T> cls) {
        RecyclerView grid = HomeNewTabFragmentTest.grid(home, R.id.recycleView);
        // The module's position is the index of its name among the grid's name views, so the grid
        // must be loaded.
        HomeNewTabFragmentTest.tap(grid, HomeNewTabFragmentTest.texts(grid, R.id.tv_name).indexOf(name));
        // next(cls) supplies the intent the tap started, so the screen opens as the app would open
        // it.
        return Robolectric.buildActivity(cls, HomeNewTabFragmentTest.next(cls)).setup().get();
    }

    /**
     * Reads the row back through the app's API by table and ID, blocking until the first response,
     * and returns the first entry of its data list.
     */
    static Map<String, Object> serverRow(String table, String id) {
        return BaseApplication.getApiService().getInfoCommon(new CommonRequest(table, "ID", id))
                .blockingFirst().getResultInfo().getDataList().get(0);
    }

    /** Opens a MaterialSpinner's list and taps the item at index. */
    static void pick(MaterialSpinner spinner, int index) {
        spinner.performClick();
        // The spinner's list is a popup window, so it is found through the application's shadow
        // and not through the activity.
        shadowOf(BaseApplication.application).getLatestListPopupWindow().performItemClick(index);
    }

    private static void submitPicker() {
        // Only the latest dialog is searched, so this must run right after the date field opened
        // its picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView text : texts(dialog.getWindow().getDecorView())) {
            // Every text view reading 保存 is clicked, which assumes the picker shows a single save
            // control.
            if ("保存".contentEquals(text.getText())) {
                text.performClick();
            }
        }
    }

    /** The text views under view, depth first. */
    static List<TextView> texts(View view) {
        // Depth first, the parent comes before its children, so texts appear in layout order.
        List<TextView> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Taps the add tile of a picture field and returns a new local picture from the picker. */
    private static void addPicture(CommonAddActivity form, String field, int position) throws IOException {
        // Position must be the grid's add tile, otherwise the tap opens the preview instead of the
        // picker.
        grid(form, field).performItemClick(null, position, position);
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // A real 16×16 JPEG on disk gives the upload a readable file.
        File file = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        shadowOf(form).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Collections.singletonList(item))));
        // The latest dialog right after the result is the upload's progress dialog. The test waits
        // for it to close so that the upload has finished before the next step.
        Dialog hud = ShadowDialog.getLatestDialog();
        AppTestSupport.idleUntil(() -> !hud.isShowing(), 5000);
    }

    private static View row(Activity form, String field) {
        // Every column's row is tagged with its column name, so a missing column gives null here.
        return form.findViewById(R.id.ll_container).findViewWithTag(field);
    }

    private static EditText value(Activity form, String field) {
        return row(form, field).findViewById(R.id.et_value);
    }

    private static MaterialSpinner spinner(Activity form, String field, int id) {
        return row(form, field).findViewById(id);
    }

    private static GridView grid(Activity form, String field) {
        return row(form, field).findViewById(R.id.cgv_picture);
    }
}
