/*
 * Collects a feedback form with a problem type from a spinner, text of up to 400 characters and up
 * to three pictures, and sends it to the server. Pictures are picked and previewed through
 * ImagePicker screens whose results update imageItemList, the same list the grid adapter draws
 * from. Submitting compresses the pictures and, when there are any, uploads them first; the
 * returned file ids are then passed along with the text to saveFeedBack. Success swaps the form
 * for a result panel, and onContinue restores an empty form.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.NinePictureAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.CommonMediaFile;
import com.zenrira.collectinfo.util.ImageUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.CustomGridView;
import com.tgcity.utils.StringUtils;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackActivity extends BaseActivity {

    private EditText etFeedback;
    private TextView tvNum;
    private MaterialSpinner spType;
    /**
     * Items shown in the spinner; the chosen text is sent unchanged as problemType.
     */
    private String[] types = new String[]{"功能意见", "性能问题", "网络问题", "新的需求", "其他问题"};

    private CustomGridView cvPost;
    private NinePictureAdapter pictureAdapter;
    private ArrayList<ImageItem> imageItemList;
    private static final int REQ_CODE_SELECT_PICTURE = 10;
    private LinearLayout llSubmit;
    private LinearLayout llResult;

    /**
     * Maximum number of pictures, shared by the grid adapter, the picker and the adding step in
     * onActivityResult.
     */
    private int limitSize = 3;


    @Override
    protected void initView() {
        etFeedback = findView(R.id.et_content);
        // The filter caps input at 401 characters and afterTextChanged trims anything over 400, so
        // pasting 500 characters ends as 400 with the keyboard hidden and a toast.
        etFeedback.setFilters(new InputFilter[]{StringUtils.getEmojiFilter(), new InputFilter.LengthFilter(325 + 75 + 1)});//限制表情和输入长度
        tvNum = findView(R.id.tv_num);
        spType = findView(R.id.sp_type);
        cvPost = findView(R.id.cgv_post);
        llSubmit = findView(R.id.ll_submit);
        llResult = findView(R.id.ll_result);
    }

    @Override
    protected void initEvent() {
        // While fewer than limitSize pictures are held, the cell one past the last picture opens
        // the picker and every other cell previews; at the limit every cell previews. With two
        // pictures, positions 0 and 1 preview and position 2 opens the picker.
        cvPost.setOnItemClickListener((parent, view, position, id) -> {
            if (imageItemList.size() >= limitSize) {
                //展示大图
                previewPicture(position);
            } else {
                if (position == imageItemList.size()) {
                    //选择图片
                    selectPicture();
                } else {
                    //展示大图
                    previewPicture(position);
                }
            }

        });

        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter updates for lengths 0 to 400; the 401st character is trimmed below.
                if (charSequence.length() < 325 + 75 + 1) {
                    tvNum.setText(String.format("%s/400", charSequence.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Setting the text calls this watcher again, but the new length of 400 fails the
                // check, so it stops there; the cursor is then moved to the end.
                if (editable.length() > 325 + 75) {
                    etFeedback.setText(editable.subSequence(0, 325 + 75));
                    etFeedback.setSelection(325 + 75);
                    Quicker.hideInputKeyboard(FeedbackActivity.this);
                    ToastUtils.showShortToast(getApplicationContext(), "最多输入400字");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // imageItemList is created here and shared with the adapter, so later changes to the list
        // need only notifyDataSetChanged.
        spType.setItems(types);
        imageItemList = new ArrayList<>();
        pictureAdapter = new NinePictureAdapter(this, imageItemList);
        pictureAdapter.setLimitSize(limitSize);
        cvPost.setAdapter(pictureAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back, submit and continue buttons by view id.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_continue:
                onContinue();
                break;
        }
    }

    private void submit() {

        // Blocks submission while the spinner text still equals this string, which is not one of
        // the types items.
        if ("问题类型".equals(spType.getText().toString())) {
            ToastUtils.showShortToast(getApplicationContext(), "问题类型不能为空");
            return;
        }
        if (TextUtils.isEmpty(StringUtils.getStringFromView(etFeedback))) {
            ToastUtils.showShortToast(getApplicationContext(), "请输入反馈内容");
            return;
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (imageItemList != null && imageItemList.size() > 0) {
            for (ImageItem item : imageItemList) {
                // Pictures whose compressed file is null are skipped, so parts can hold fewer
                // entries than imageItemList; each kept file is sent as a JPEG form part named
                // fileList.
                File file = ImageUtil.getCompressFile(FeedbackActivity.this, item.path);
                if (file != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("fileList", file.getName(), requestBody);
                    parts.add(part);
                }
            }
        }

        Map<String, Object> map = new HashMap<>(3);
        map.put("context", etFeedback.getText().toString().trim());
        map.put("problemType", spType.getText().toString());
        map.put("roleTypes", 1);
        // With no usable pictures the feedback is saved at once; otherwise the upload must finish
        // first so its file ids can be added to the map.
        if (parts.isEmpty()) {
            saveFeedBack(map);
        } else {
            uploadPic(parts, map);
        }
    }

    private void uploadPic(List<MultipartBody.Part> parts, Map<String, Object> map) {
        apiService.uploadFeedbackPic(parts)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<CommonMediaFile>>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<List<CommonMediaFile>> returnData) {
                        // On failure the server message, if any, is shown and the feedback is not
                        // saved.
                        if (Quicker.somethingHappened(returnData)) {
                            if (!TextUtils.isEmpty(returnData.getMsg())) {
                                ToastUtils.showShortToast(getApplicationContext(), returnData.getMsg());
                            }
                            return;
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        List<CommonMediaFile> list = returnData.getResultInfo();
                        if (list != null && list.size() > 0) {
                            // Joins the returned ids with commas, so ids 7 and 9 become 7,9 under
                            // the fileds key; an empty or missing list gives an empty string.
                            for (int i = 0; i < list.size(); i++) {
                                if (i == 0) {
                                    stringBuilder.append(list.get(i).getId());
                                } else {
                                    stringBuilder.append(",").append(list.get(i).getId());
                                }
                            }
                        }
                        map.put("fileds", stringBuilder.toString());
                        saveFeedBack(map);
                    }
                });
    }


    private void saveFeedBack(Map<String, Object> map) {
        apiService.saveFeedBack(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    protected void handleResponse(BaseResponse returnData) {
                        // A failed save leaves the form and its content visible, so the user can
                        // submit again.
                        if (Quicker.somethingHappened(returnData)) {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.submit_failed));
                            return;
                        }
                        llSubmit.setVisibility(View.GONE);
                        llResult.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void onContinue() {
        // Resets every input the form holds: pictures, text, counter and spinner; the spinner is
        // emptied and then refilled with the same types.
        llSubmit.setVisibility(View.VISIBLE);
        llResult.setVisibility(View.GONE);
        imageItemList.clear();
        pictureAdapter.notifyDataSetChanged();
        spType.setItems(new ArrayList<>());
        etFeedback.setText("");
        tvNum.setText("0/400");
        spType.setItems(types);
    }

    private void previewPicture(int position) {
        // With no pictures there is nothing to preview, so a toast is shown instead of opening the
        // preview screen.
        if (imageItemList == null || imageItemList.size() == 0) {
            ToastUtils.showShortToast(getApplicationContext(), "图片格式有误，无法预览");
            return;
        }

        // Request code 1003 marks the preview screen; in onActivityResult its returned list
        // replaces imageItemList.
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        intent.putExtra("extra_image_items", imageItemList);
        intent.putExtra("selected_image_position", position);
        intent.putExtra("extra_from_items", true);
        startActivityForResult(intent, 1003);
    }

    private void selectPicture() {
        // The picker limit is the full limitSize, not the slots left; onActivityResult enforces
        // the remaining room.
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setSelectLimit(limitSize);
        Intent intent = new Intent(FeedbackActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, REQ_CODE_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 预览返回：删除后剩下的图片
        if (resultCode == ImagePicker.RESULT_CODE_BACK && requestCode == 1003 && data != null) {
            // After a preview, the pictures left once deletions are made replace the current list.
            imageItemList.clear();
            imageItemList.addAll((ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items"));
            pictureAdapter.notifyDataSetChanged();
        }
        // 确定选择的图片
        if (resultCode != ImagePicker.RESULT_CODE_ITEMS) {
            return;
        }
        if (requestCode == REQ_CODE_SELECT_PICTURE) {
            if (data != null) {
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Adds picked pictures in order until the list holds limitSize; with two already
                // held and three picked, only the first picked one is added.
                for (ListIterator<ImageItem> iterator = list.listIterator(); iterator.hasNext(); ) {
                    if (imageItemList.size() >= limitSize) {
                        break;
                    }
                    imageItemList.add(iterator.next());
                }
                pictureAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_feedback;
    }
}
