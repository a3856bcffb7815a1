/*
 * End-to-end inspection tests that start the app the way another app would: MainActivity logs in
 * from account and password extras, then the tests walk from screen to screen. next() waits for an
 * activity of the expected class to be started and builds it, recording that intent in lastIntent.
 * bundle() reads that intent's extras, and the tests pass it to receiveResult() when forwarding a
 * child screen's result. Helpers find views by shown text, tap the nearest clickable parent, wait
 * for RecyclerView pages to load and fill in questions. They cover the self-check and police
 * flows, photo and video evidence, records with filters, signing, public records, and lists after
 * a failed request.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.model.CommonRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** Inspections, each driven from the app's start (login by account extras, then the desktop or Mine tab). */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Overwritten by every next() call, so bundle() and each receiveResult() refer to the screen
     * opened last.
     */
    private Intent lastIntent;

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** ENTERPRISE: two pages of questions, each kind answered right, submit → the result web page. */
    @Test
    public void selfCheckWithoutHazardsOpensTheResultPage() {
        // desktop() logs in and shows the tabs, then next() taps "消防检查" and builds the question
        // list that tap started.
        QuestionListActivity q = next(desktop("qiye"), QuestionListActivity.class, "消防检查");
        // The first page holds 20 questions; the 21st appears only after scrolling to the end.
        RecyclerView rv = loaded(q, 20);
        assertEquals("消防安全检查表", text(q.findViewById(R.id.tv_title)));
        // The question title carries a clickable law reference; the first ClickableSpan in it is
        // clicked like a tap on the link.
        ClickableSpan law = ((Spanned) ((TextView) item(rv, 0).findViewById(R.id.tv_question_title)).getText())
                .getSpans(0, 100, ClickableSpan.class)[0];
        law.onClick(item(rv, 0));
        // A null tap text makes next() only wait, here for the web page the span started; its url
        // must end with the law page path.
        assertTrue(next(q, RemoteWebPageActivity.class, null) != null
                && bundle().getString("url").endsWith("/pages/law/fire-passage.html"));
        // Scrolling far past the end makes the list request its next page, which brings the count
        // from 20 to 21.
        rv.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 21, 5000);
        // answer() taps option buttons when a row has no text fields, so rows 0 and 2–18 get "是"
        // and row 1 gets two ticks; rows 19 and 20 are answered through answer() as well.
        answer(rv, 0, "是");
        answer(rv, 1, "灭火器", "室内消火栓");
        for (int i = 2; i < 19; i++) {
            answer(rv, i, "是");
        }
        answer(rv, 19, "张经理", "13800000000");
        answer(rv, 20, "无");
        tap(item(rv, 20), "提交");
        RemoteWebPageActivity web = next(q, RemoteWebPageActivity.class, null);
        String url = bundle().getString("url");
        // The result url must carry the same formAnswerId as the bundle, the ENTERPRISE role, user
        // U1001 and a token parameter.
        assertTrue(url, url.contains("/pages/rectification/notice.html?formAnsId=" + bundle().getString("formAnswerId") + "&roleType=ENTERPRISE&userId=U1001&token="));
        assertTrue(q.isFinishing());
        assertEquals("检查详情", ((TextView) web.findViewById(R.id.tv_right)).getText().toString());
    }

    /** POLICEMAN: industry → unit (read-only) → inspection with a wrong answer → rectification order. */
    @Test
    public void policeInspectionWithHazardsIssuesARectificationOrder() {
        // Each waitFor() returns its text only once that text is shown, so next() taps a list
        // entry only after the list has loaded.
        Activity industries = next(desktop("jingcha"), AllIndustryActivity.class, "消防检查");
        Activity units = next(industries, EnterpriseListActivity.class, waitFor(industries, "内保单位"));
        Activity unit = next(units, CommonAddActivity.class, waitFor(units, "东城商贸有限公司"));
        // The save button is invisible, which is how the unit page shows it is read-only for this
        // role.
        assertEquals(View.INVISIBLE, unit.findViewById(R.id.tv_confirm).getVisibility());
        tap(waitForView(unit, "检查"));
        // Tapping 检查 opens a dialog of inspection kinds, and its "消防检查" entry is chosen.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> text(v).equals("消防检查")));
        QuestionListActivity q = next(unit, QuestionListActivity.class, null);
        // The started question list gets form type 0 and the unit's id DW1001 with place type
        // "nb".
        assertEquals(0, bundle().get("formType"));
        assertEquals("DW1001", bundle().getString("placeId"));
        assertEquals("nb", bundle().getString("placeType"));
        RecyclerView rv = loaded(q, 20);
        answer(rv, 0, "否");
        // A "否" answer shows the row's notice view.
        assertEquals(View.VISIBLE, item(rv, 0).findViewById(R.id.tv_notice).getVisibility());
        rv.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 21, 5000);
        tap(item(rv, 20), "提交");
        RectifyConfirmActivity rectify = next(q, RectifyConfirmActivity.class, null);
        RecyclerView hazards = rectify.findViewById(R.id.recycler_view);
        // Waits up to 5000 ms until the hazard list on the rectification screen shows 19 rows.
        AppTestSupport.idleUntil(() -> hazards.getAdapter().getItemCount() == 19, 5000);
        tap(waitForView(rectify, "确认下发"));
        // Confirming before a deadline is picked only toasts "请选择时间" and stays.
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        tap(rectify.findViewById(R.id.tv_time));
        // Confirming the date dialog with its preset value fills the time field in year-month-day
        // form, with the month and day not zero-padded.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> text(v).equals("确定")));
        assertTrue(text(rectify.findViewById(R.id.tv_time)).matches("\\d{4}-\\d+-\\d+"));
        ((EditText) rectify.findViewById(R.id.et_remark)).setText("三日内清理通道");
        tap(waitForView(rectify, "确认下发"));
        next(rectify, RemoteWebPageActivity.class, null);
        assertTrue(bundle().getString("url").contains("?formAnsId=" + bundle().getString("formAnswerId") + "&roleType=POLICEMAN"));
        assertTrue(rectify.isFinishing());
        // A RESULT_OK answer to the question list for a RectifyConfirmActivity request makes it
        // finish too.
        shadowOf(q).receiveResult(new Intent(q, RectifyConfirmActivity.class), Activity.RESULT_OK, null);
        assertTrue(q.isFinishing());
    }

    /** Pick a photo, it is watermarked and uploaded; deleting it in the preview removes it from the question. */
    @Test
    public void photoEvidenceIsUploadedAndDeletedInThePreview() throws Exception {
        QuestionListActivity q = next(desktop("qiye"), QuestionListActivity.class, "消防检查");
        // One 720 by 480 JPEG is written to the public pictures folder so the picker's grid has
        // exactly one photo to select.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "site.jpg"))) {
            Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RecyclerView rv = loaded(q, 20);
        // addTile() does the tapping and returns null, so next() only waits for the picker.
        Activity picker = next(q, com.lzy.imagepicker.ui.ImageGridActivity.class, addTile(rv, "图片"));
        AdapterView<?> grid = (AdapterView<?>) find(picker.getWindow().getDecorView(), v -> v instanceof AdapterView);
        grid.performItemClick(null, 0, 0);
        // The done button's text counts the selection against a maximum, here one of nine.
        tap(picker.getWindow().getDecorView(), "完成(1/9)");
        shadowOf(q).receiveResult(lastIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AdapterView<?> cells = item(rv, 0).findViewById(R.id.custom_grid_view);
        // Two cells means the uploaded photo plus the add cell.
        AppTestSupport.idleUntil(() -> cells.getAdapter().getCount() == 2, 5000);
        assertTrue(((com.lzy.imagepicker.bean.ImageItem) cells.getAdapter().getItem(0)).path.startsWith("http://127.0.0.1"));
        cells.performItemClick(null, 0, 0);
        Activity preview = next(q, com.lzy.imagepicker.ui.ImagePreviewDelActivity.class, null);
        tap(preview.getWindow().getDecorView(), "删除");
        shadowOf(q).receiveResult(lastIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Waits up to 5000 ms for the "删除成功" toast.
        AppTestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        AdapterView<?> after = item(rv, 0).findViewById(R.id.custom_grid_view);
        assertEquals(1, after.getAdapter().getCount());
    }

    /** Record a video under the camera and recorder shadows, submit, upload; the question shows the video cover. */
    @Test
    public void videoEvidenceIsRecordedAndUploaded() {
        recordAndUploadVideo(true);
    }

    /** A video no frame can be decoded from: there is no thumbnail, and the video is still uploaded. */
    @Test
    public void videoWithoutADecodableFrameIsStillUploaded() {
        recordAndUploadVideo(false);
    }

    /**
     * frame chooses whether ShadowMediaMetadataRetriever can return a frame for the recorded file,
     * so both the thumbnail case and the no-thumbnail case are driven.
     */
    private void recordAndUploadVideo(boolean frame) {
        // Granting these permissions first lets the recorder screen start its camera without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionListActivity q = next(desktop("qiye"), QuestionListActivity.class, "消防检查");
        RecyclerView rv = loaded(q, 20);
        VideoRecord2Activity rec = next(q, VideoRecord2Activity.class, addTile(rv, "视频"));
        SurfaceHolder holder = ((SurfaceView) rec.findViewById(R.id.mSurfaceview)).getHolder();
        // Iterates over a copy of the callbacks, so a callback that adds or removes callbacks
        // while it runs cannot disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) rec.findViewById(R.id.mSurfaceview)).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
            // Reports a 480 by 640 surface so the recorder sees a ready preview before recording
            // starts.
            cb.surfaceChanged(holder, 0, 480, 640);
        }
        View button = rec.findViewById(R.id.mBtnRecord);
        long t = SystemClock.uptimeMillis();
        // The press starts recording; only then is the private path field holding the output file
        // read.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String path = ReflectionHelpers.getField(rec, "path");
        // Writes 2048 bytes so the file exists with content when recording stops.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]); // what the camera would have written
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (frame) {
            // Registers a 64 by 48 frame at time 1 for this path, so a thumbnail can be decoded.
            ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        // Releases the button 1500 ms after the press, which ends the recording and should show
        // the submit button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        AppTestSupport.idleUntil(() -> rec.findViewById(R.id.mBtnSubmit).getVisibility() == View.VISIBLE, 5000);
        tap(rec.findViewById(R.id.mBtnSubmit));
        shadowOf(q).receiveResult(lastIntent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        // The cover view's parent becoming visible is the sign that the video was uploaded and
        // attached to question 0.
        AppTestSupport.idleUntil(() -> ((View) item(rv, 0).findViewById(R.id.scv).getParent()).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, item(rv, 0).findViewById(R.id.custom_grid_view).getVisibility());
        // The local recording is removed once it has been uploaded.
        assertFalse(new File(path).exists());
    }

    /** ENTERPRISE: Mine → records → a record's page → 检查详情 shows the saved answer read-only, both pages. */
    @Test
    public void savedAnswerIsShownReadOnlyPastItsFirstPage() {
        Activity records = mine("qiye");
        // The filter button is invisible on this account's records screen.
        assertEquals(View.INVISIBLE, records.findViewById(R.id.tv_right).getVisibility());
        Activity web = next(records, RemoteWebPageActivity.class, waitFor(records, "单位名称：东城商贸有限公司"));
        QuestionListActivity q = next(web, QuestionListActivity.class, "检查详情");
        RecyclerView rv = loaded(q, 20);
        rv.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 21, 5000);
        // The field showing "张经理" must be disabled, so the saved answer can be seen but not
        // edited.
        assertNotNull(find(item(rv, 19), v -> v instanceof EditText && text(v).equals("张经理") && !v.isEnabled()));
    }

    /** POLICEMAN: both filters narrow my records; an unsigned notice is signed through the page's bridge. */
    @Test
    public void recordFiltersAndSigningTheNotice() throws Exception {
        Activity records = mine("jingcha");
        RecyclerView rv = records.findViewById(R.id.recycler_view);
        // The unfiltered list holds four records.
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 4, 5000);
        tap(records.findViewById(R.id.tv_right));
        pick(records.findViewById(R.id.sp_1), "治安检查");
        // Choosing "治安检查" in one spinner and "未整改" in the other narrows the list to one record.
        pick(records.findViewById(R.id.sp_2), "未整改");
        tap(records.getWindow().getDecorView(), "确定");
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1, 5000);
        tap(records.findViewById(R.id.tv_right));
        // "重置" followed by "确定" brings the list back to all four records.
        tap(records.getWindow().getDecorView(), "重置");
        tap(records.getWindow().getDecorView(), "确定");
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 4, 5000);

        RemoteWebPageActivity web = next(records, RemoteWebPageActivity.class, waitFor(records, "单位名称：安心开锁服务部"));
        // Fetches the object the web page sees as "android" and calls onWebviewClicked on it by
        // reflection, as the page's sign button would.
        Object bridge = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
        bridge.getClass().getMethod("onWebviewClicked", String.class, String.class).invoke(bridge, "btn", "sign");
        SignActivity sign = next(web, SignActivity.class, null);
        // Both name <external storage>/testSign.jpg, but each test has its own storage folder and the
        // statics keep the folder of the test that loaded each class first.
        RectifyConfirmActivity.path = RemoteWebPageActivity.path;
        tap(sign.getWindow().getDecorView(), "确定");
        // Confirming an empty pad only toasts "您还没有签名".
        assertEquals("您还没有签名", ShadowToast.getTextOfLatestToast());
        View pad = sign.findViewById(R.id.hwv_sign);
        // Waits until the pad has been laid out, so the touch points below fall inside it.
        AppTestSupport.idleUntil(() -> pad.getWidth() > 0, 2000);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events draw one stroke across the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 30, 0));
        tap(sign.getWindow().getDecorView(), "确定");
        // The signing result is forwarded with no data; only the result code is passed on.
        shadowOf(web).receiveResult(lastIntent, shadowOf(sign).getResultCode(), null);
        AppTestSupport.idleUntil(() -> app.getString(R.string.upload_sucessed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The signature file is deleted once the upload has succeeded.
        assertFalse(new File(RemoteWebPageActivity.path).exists());
    }

    /** Public records open on the area the list shows (辖区内), then narrow to one police station. */
    @Test
    public void publicRecordsByAreaAndStation() {
        InspectPublicActivity pub = next(desktop("jingcha"), InspectPublicActivity.class, "公共检查");
        RecyclerView rv = pub.findViewById(R.id.recycler_view);
        MaterialSpinner area = pub.findViewById(R.id.sp_1);
        // Waits both for records and for the area spinner's items, since the default area label is
        // checked next.
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() > 0 && area.getItems().size() > 0, 5000);
        assertEquals("辖区内", area.getText().toString());
        // The default area's count is kept, so that choosing "全市" later must give this same
        // number.
        int mine = rv.getAdapter().getItemCount();
        tap(pub.findViewById(R.id.tv_right));
        pick(pub.findViewById(R.id.sp_1), "城东分局");
        pick(pub.findViewById(R.id.sp_2), "新桥派出所");
        tap(pub.getWindow().getDecorView(), "确定");
        // One police station narrows the public records to two.
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 2, 5000);
        tap(pub.findViewById(R.id.tv_right));
        pick(pub.findViewById(R.id.sp_1), "全市");
        tap(pub.getWindow().getDecorView(), "确定");
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == mine, 5000);
    }

    /** After a failed request: the unit list loads the failed page on the next pull; reset works without the area list. */
    @Test
    public void policeListsStayUsableAfterAFailedRequest() {
        Activity tabs = desktop("jingcha");
        // Saves 20 more units through the API, each blockingFirst() waiting for the server, so the
        // unit list needs a second page.
        for (int i = 0; i < 20; i++) {
            JSONObject row = new JSONObject();
            row.put("DWMC", "单位" + i);
            row.put("HYLB", "nb");
            CommonRequest save = new CommonRequest("nb_dwjbxx", "ID", "");
            save.setDataList(Collections.singletonList(row));
            BaseApplication.getApiService().saveInfoCommon(save).blockingFirst();
        }
        Activity industries = next(tabs, AllIndustryActivity.class, "消防检查");
        Activity units = next(industries, EnterpriseListActivity.class, waitFor(industries, "内保单位"));
        waitFor(units, "东城商贸有限公司");
        RecyclerView rv = loaded(units, 20);
        // The second page is requested while the session is expired, so that request fails.
        CommonListActivityTest.withExpiredSession(() -> rv.scrollBy(0, 100000));
        rv.scrollBy(0, -100);
        // Scrolling back and then to the end again requests the page that failed, and the list
        // then reaches 23 rows.
        rv.scrollBy(0, 100000);
        loaded(units, 23);

        // A one-element array lets the lambda hand back the activity it built.
        Activity[] pub = new Activity[1];
        // The public records screen is opened while the session is expired, so its area list does
        // not load.
        CommonListActivityTest.withExpiredSession(() -> pub[0] = next(tabs, InspectPublicActivity.class, "公共检查"));
        tap(pub[0].findViewById(R.id.tv_right));
        tap(pub[0].getWindow().getDecorView(), "重置"); // no area list to reset to: nothing happens
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in the way another app starts this one, and returns the main tabs once the desktop shows. */
    private Activity desktop(String account) {
        // The launcher intent with account and password extras is how another app starts this one
        // already logged in.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("account", account).putExtra("password", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Activity tabs = next(main, MainTabActivity.class, null);
        waitFor(tabs, "消防检查");
        return tabs;
    }

    /**
     * Opens the Mine tab, then the 检查记录 entry, and returns the records list that entry started.
     */
    private Activity mine(String account) {
        Activity tabs = desktop(account);
        tap(tabs.getWindow().getDecorView(), "我的");
        return next(tabs, InspectRecordListActivity.class, waitFor(tabs, "检查记录"));
    }

    /**
     * The started screens receive their arguments in a Bundle stored under the "bundle" extra.
     */
    private android.os.Bundle bundle() {
        return lastIntent.getBundleExtra("bundle");
    }

    /** Taps the view showing tapText (if any), then builds the screen of class cls that is started. */
    private <T extends Activity> T next(Activity from, Class<T> cls, String tapText) {
        // With a null tapText nothing is tapped, and the method only waits for a start made
        // earlier, for example inside addTile().
        if (tapText != null) {
            tap(from.getWindow().getDecorView(), tapText);
        }
        Intent[] next = new Intent[1];
        // Polls both the activity's and the application's started intents for up to 10000 ms; each
        // intent read is removed from its list, so starts of other classes are skipped for good.
        AppTestSupport.idleUntil(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] == null) {
                next[0] = shadowOf(app).getNextStartedActivity();
            }
            return next[0] != null && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName());
        }, 10000);
        lastIntent = next[0];
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /**
     * Returns the text it waited for, so the call can be passed straight to next() as the text to
     * tap.
     */
    private static String waitFor(Activity a, String text) {
        waitForView(a, text);
        return text;
    }

    private static View waitForView(Activity a, String text) {
        View[] v = new View[1];
        // The search result is kept in the array while the condition runs, so the matched view is
        // returned without searching again.
        AppTestSupport.idleUntil(() -> (v[0] = find(a.getWindow().getDecorView(), x -> text(x).equals(text))) != null, 8000);
        return v[0];
    }

    private static RecyclerView loaded(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Waits for an exact count, so a list that loads more rows than expected also fails after
        // 8000 ms.
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == count, 8000);
        return rv;
    }

    private static View item(RecyclerView rv, int position) {
        // A holder exists only for a bound row, so the row is scrolled into view and waited for
        // before it is read.
        rv.scrollToPosition(position);
        AppTestSupport.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the options with these texts, or types the texts into the fill-in fields in order. */
    private static void answer(RecyclerView rv, int position, String... texts) {
        View row = item(rv, position);
        List<View> fields = new ArrayList<>();
        // The predicate adds each EditText to fields and then returns false, so find() walks the
        // whole row and collects every field in tree order.
        find(row, v -> v instanceof EditText && fields.add(v) && false);
        for (int i = 0; i < texts.length; i++) {
            // With no text fields every text names an option to tap; otherwise the i-th text goes
            // into the i-th field, and more texts than fields would throw.
            if (fields.isEmpty()) {
                String t = texts[i];
                tap(find(row, v -> v instanceof CompoundButton && text(v).equals(t)));
            } else {
                ((EditText) fields.get(i)).setText(texts[i]);
            }
        }
    }

    /** Taps the first question's add tile and chooses 图片 or 视频 in the dialog; returns null for next(). */
    private static String addTile(RecyclerView rv, String choice) {
        AdapterView<?> grid = item(rv, 0).findViewById(R.id.custom_grid_view);
        // The add tile is the grid's last cell.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> text(v).equals(choice)));
        return null;
    }

    private void pick(MaterialSpinner spinner, String item) {
        tap(spinner);
        // Tapping the spinner opens a popup window, and the item is clicked in the ListView inside
        // it.
        ListView list = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), v -> v instanceof ListView);
        // The item's index in the spinner's own list is the position clicked; a missing item gives
        // -1.
        int i = spinner.getItems().stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()).indexOf(item);
        list.performItemClick(null, i, i);
    }

    static void tap(View root, String text) {
        View v = find(root, x -> text(x).equals(text));
        assertNotNull("no view shows " + text, v);
        tap(v);
    }

    /** Clicks the view or its nearest clickable parent; a row of a RecyclerView without one is touched. */
    static void tap(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            // The view itself counts if it is merely clickable, but a parent counts only if it has
            // a click listener.
            if (x.hasOnClickListeners() || x == v && x.isClickable()) {
                x.performClick();
                return;
            }
            // A row directly under a RecyclerView gets a down and up touch at its centre, passed
            // to the list, so row taps handled by touch reach it.
            if (x.getParent() instanceof RecyclerView) {
                float cx = x.getLeft() + x.getWidth() / 2f;
                float cy = x.getTop() + x.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                ((View) x.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
                ((View) x.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, cy, 0));
                return;
            }
        }
        // If no view on the way up matched, the starting view is clicked as it is.
        v.performClick();
    }

    static String text(View v) {
        // Hidden views and views without text give "", so searches by text never match something
        // the user cannot see.
        return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : "";
    }

    /**
     * Searches depth first, the view before its children, and returns the first match or null.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
