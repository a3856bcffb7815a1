/*
 * Robolectric tests for the feedback form, run against the server AppTestSupport starts once for
 * the class. Before each test, app state is reset, the tabs are opened for "qiye", and the Mine
 * tab and feedback entry are tapped. FeedbackActivity is then built from the intent that was
 * actually started, so the entry's navigation is checked too. The pictures grid always ends with
 * an add cell. pick() taps that cell and answers the picker request with freshly written PNG
 * files, which the submit and preview tests then drive.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.fragment.MainTabsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Application context, used for the cache folder of the picked files and for reading intents
     * started through the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackActivity feedback;
    private GridView pictures;

    /**
     * Starts the server once per class; reset() in open() then clears state between tests.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Opens the feedback form from the Mine tab after an ENTERPRISE start. */
    @Before
    public void open() {
        AppTestSupport.reset();
        MainTabActivity tabs = MainTabsTest.openTabs("qiye").get();
        tabs.findViewById(R.id.vg_tab_mine).performClick();
        // Drains the main looper so the Mine tab's content is shown before its feedback entry is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.civFeedback).performClick();
        // Takes the intent the entry started, so the form is built with whatever extras the tabs
        // passed.
        Intent opened = MainTabsTest.next(app);
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the grid and other views exist when
        // they are looked up.
        feedback = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        pictures = feedback.findViewById(R.id.cgv_post);
    }

    /** Taps the add cell and answers the picker with new image files. */
    private void pick(int count) throws IOException {
        // The add cell is the last grid position, getCount() - 1; with no pictures yet that is
        // position 0.
        pictures.performItemClick(null, pictures.getCount() - 1, 0);
        // Taking the started-for-result intent both checks that the picker opened and gives the
        // intent that receiveResult() needs to match the request.
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Real files are written because the form later reads each item's path; every file is
            // a 40 by 30 PNG in the cache folder.
            File file = File.createTempFile("pick", ".png", app.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageItem item = new ImageItem();
            item.path = file.getPath();
            items.add(item);
        }
        // The picker's answer uses ImagePicker.RESULT_CODE_ITEMS and the "extra_result_items"
        // list, which is what the activity is expected to read back.
        shadowOf(feedback).receiveResult(picker.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", items));
    }

    private String text(int id) {
        return ((TextView) feedback.findViewById(id)).getText().toString();
    }

    /** Type, text and a picture are uploaded and saved; "继续反馈" clears the form for another. */
    @Test
    public void submitsFeedbackWithAPictureAndContinues() throws IOException {
        ((MaterialSpinner) feedback.findViewById(R.id.sp_type)).setSelectedIndex(1);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("扫码后页面卡住");
        pick(1);
        // One picked picture plus the add cell gives a grid count of 2.
        assertEquals(2, pictures.getAdapter().getCount());
        feedback.findViewById(R.id.tv_submit).performClick();
        // Waits up to 5000 ms, because the upload and save go to the server and finish
        // asynchronously.
        AppTestSupport.idleUntil(() -> feedback.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, feedback.findViewById(R.id.ll_submit).getVisibility());

        feedback.findViewById(R.id.tv_continue).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ll_submit).getVisibility());
        // After "继续反馈" only the add cell remains, so the picked picture has been dropped from the
        // grid.
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals("", text(R.id.et_content));
        // The type spinner shows its hint text again rather than the type chosen at index 1.
        assertEquals("问题类型", text(R.id.sp_type));
    }

    /** The counter follows the text down to an empty field. */
    @Test
    public void counterFollowsClearedText() {
        EditText content = feedback.findViewById(R.id.et_content);
        content.setText("a");
        // The counter reads length/400, so one character gives "1/400" and clearing the field
        // gives "0/400".
        assertEquals("1/400", text(R.id.tv_num));
        content.setText("");
        assertEquals("0/400", text(R.id.tv_num));
    }

    /** A tapped picture is the one previewed, and deleting it there removes it from the form. */
    @Test
    public void previewShowsTheTappedPictureAndDeletes() throws IOException {
        // Three pictures plus the add cell make four grid cells; after the deletion below, three
        // are left.
        pick(3);
        // The item is kept before the tap so its path can be compared after the grid has been
        // rebuilt.
        ImageItem second = (ImageItem) pictures.getAdapter().getItem(1);
        pictures.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult preview = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(ImagePreviewDelActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The preview must open on the tapped position, 1, not on the first picture.
        assertEquals(1, preview.intent.getIntExtra("selected_image_position", -1));

        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview.intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The delete control is found by its visible text "删除", and the first view found is
        // clicked.
        del.getWindow().getDecorView().findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Pressing back is what makes the preview set its result; that result is then handed to
        // the form by hand.
        del.onBackPressed();
        shadowOf(feedback).receiveResult(preview.intent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertEquals(3, pictures.getAdapter().getCount());
        // Only positions 0 and 1 are checked, since position 2 is the add cell; neither may still
        // hold the deleted picture's path.
        for (int i = 0; i < 2; i++) {
            assertEquals(false, second.path.equals(((ImageItem) pictures.getAdapter().getItem(i)).path));
        }
    }
}
