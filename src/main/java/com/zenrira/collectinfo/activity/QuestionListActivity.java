/*
 * Shows a questionnaire as a paged RecyclerView list of questions and lets the user attach photos
 * or a video to each question and submit the answers. When no answer id comes in the bundle, the
 * form is fetched by form type and place through loadData; otherwise an existing answer is fetched
 * by id through loadDataById and the adapter is made read-only. Adapter callbacks route taps back
 * here, and picker, preview and recorder results return through onActivityResult, with
 * groupPosition holding which question they belong to. Picked photos are watermarked and uploaded,
 * and each server file is added to that question's element; submitting posts the whole dataList.
 * Submit and uploads read questionForm.getFormId(), so a page must have loaded first.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.QuestionListAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.CommonMediaFile;
import com.zenrira.collectinfo.model.FormRequestBody;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.model.Question;
import com.zenrira.collectinfo.model.QuestionForm;
import com.zenrira.collectinfo.model.QuestionTypedElement;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.FileUtil;
import com.zenrira.collectinfo.util.ImageUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.util.location.LocationUtil;
import com.zenrira.collectinfo.view.SelfRecyclerView;
import com.zenrira.collectinfo.view.dialog.SingleSelectDialog;
import com.tgcity.utils.ToastUtils;
import com.vinaygaba.rubberstamp.RubberStamp;
import com.vinaygaba.rubberstamp.RubberStampConfig;
import com.vinaygaba.rubberstamp.RubberStampPosition;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import permissions.dispatcher.PermissionRequest;

import timber.log.Timber;

/**
 * 在线问卷
 */
public class QuestionListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshListener {
    /**
     * Built over the same dataList instance, so each change to the list below is followed by a
     * notify call on this adapter.
     */
    private QuestionListAdapter mAdapter;
    /**
     * Request code for the image grid; onActivityResult also requires
     * ImagePicker.RESULT_CODE_ITEMS before it treats the result as picked photos.
     */
    private final int REQ_CODE_SELECT_PICTURE = 10;

    /**
     * Place fields come from the launching bundle and are sent with form loads, uploads and
     * submit; placeConfigType goes only into loadData and submitForm, not into the upload calls.
     */
    private String placeId;

    private String placeType;

    private String placeConfigType;

    private LoginAccount loginAccount;

    private SelfRecyclerView recyclerView;

    private BGARefreshLayout mRefreshLayout;

    /**
     * Replaced by every successful page response; it stays null until the first one, and submit
     * and uploads read its form id.
     */
    private QuestionForm<Question> questionForm;

    //数据集合
    private List<Question> dataList;

    /**
     * A non-empty value switches the screen to read-only mode and makes every page load go through
     * loadDataById.
     */
    private String formAnswerId;

    /**
     * Read from the bundle key "controType" with -1 as default; a value of 0 makes a successful
     * submit toast and close the page instead of reading the result map.
     */
    private int controlType;

    //服务请求：表单类型
    private int formType;

    //整改确认页的请求码，返回成功后关闭本页
    private static final int NEED_FINISH = 1000;

    private Location mLocation;

    /**
     * 分页加载问卷项数据
     */
    private int pageNo = 1;
    /**
     * Sent as the page size in both load requests; haveMoreData compares the server total against
     * the rows held, not against this value.
     */
    protected int pageSize = 20;
    /**
     * Passed to each load subscriber's constructor and cleared once a page-1 request completes, so
     * only the first load is made with true.
     */
    private boolean firstLoad = true;
    /**
     * Guard against overlapping load-more requests: set in onBgaLoadingMore and cleared by both
     * onComplete and onError of either loader.
     */
    private boolean isLoadingMore = false;
    /**
     * False until a page arrives, so onBgaLoadingMore refuses to load more before the first page
     * is in.
     */
    private boolean haveMoreData;
    /**
     * Upper bound of photos per question: the picker's select limit, the count at which taps only
     * preview, and the cap checked when an upload returns.
     */
    private int limitSize = 9;

    /**
     * Index in dataList of the question awaiting a picker, preview or recorder result; -1 until
     * one of those flows starts, and onActivityResult indexes dataList with it.
     */
    private int groupPosition = -1;

    @Override
    protected void initView() {
        mRefreshLayout = findView(R.id.bga_refresh_layout);
        mRefreshLayout.setBGARefreshListener(this);
        // The true argument turns on the load-more footer, which is what makes onBgaLoadingMore
        // fire.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        recyclerView = findView(R.id.recycler_view);
    }

    @Override
    protected void initEvent() {
        // Any scroll state change ends both the refresh and the load-more indicators, whether or
        // not a request is still running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    protected void initData() {
        // Account stored at login; submitForm reads its role type and id into the result page URL.
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // All keys are optional: a missing bundle leaves the ids null and the two ints at 0,
            // while a missing key inside it gives null or -1.
            formAnswerId = bundle.getString("formAnswerId");
            controlType = bundle.getInt("controType", -1);
            formType = bundle.getInt("formType", -1);
            placeId = bundle.getString("placeId");
            placeType = bundle.getString("placeType");
            placeConfigType = bundle.getString("placeConfigType");
        }

        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QuestionListAdapter(dataList, this);
        // The adapter reports the question index and the tapped slot inside that question's
        // picture grid.
        mAdapter.setOnPictureItemClickCallback((position, index) -> {
            clickPictureItem(position, index);
        });

        //删除照片
        mAdapter.setOnPicDeleteListener((commonMediaFile, position) -> {
            deleteFormImage(commonMediaFile, position);
        });

        mAdapter.setOnSubmitClickListener(() -> {
            submitForm();
        });

        // The law notice row opens the question element's hint as a URL in the web page activity;
        // rows with no question or no element are ignored.
        mAdapter.setOnLawsNoticeClickListener(position -> {
            Question propertyCheckFormQuestion = dataList.get(position);
            if (propertyCheckFormQuestion == null) return;
            QuestionTypedElement element = propertyCheckFormQuestion.getElement();
            if (element == null) return;
            Bundle params = new Bundle();
            params.putString("url", element.getHint());
            gotoActivity(this, RemoteWebPageActivity.class, params);
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));
        // Editable form when there is no answer id; an existing answer is only viewed, so the
        // adapter is set read-only.
        if (TextUtils.isEmpty(formAnswerId)) {
            loadData();
        } else {
            loadDataById();
            mAdapter.setReadOnly(true);
        }
    }

    /**
     * Routes a tap on slot position of question groupPosition. With 9 local images every tap
     * previews. With 3 images, slots 0 to 2 preview and slot 3, the add slot, opens the picture
     * picker if there is no video. With 0 images and no video the add slot asks for picture or
     * video. When a video exists, the add slot does nothing. The element must be non-null, as
     * getVideo is called on it directly.
     */
    private void clickPictureItem(int groupPosition, int position) {
        this.groupPosition = groupPosition;
        Question question = dataList.get(groupPosition);
        if (question == null) return;
        List<ImageItem> localImagList = question.getLocalImagList();
        CommonMediaFile video = question.getElement().getVideo();
        if (localImagList.size() >= limitSize) {
            //九张时 查看大图
            previewPicture(localImagList, position);
        } else {
            if (position == localImagList.size()) {
                if (video == null && localImagList.size() == 0) {//可以添加图片或视频
                    showSelectDialog(groupPosition);
                } else if (video == null) {//只能添加图片
                    selectPicture(groupPosition);
                }
            } else { //查看大图
                previewPicture(localImagList, position);
            }
        }
    }

    /**
     * Files without a server id are skipped. On success the file is removed from the element's
     * image list, which relies on the list's equality check, and only that row is redrawn; a list
     * that is already empty gets no toast.
     */
    private void deleteFormImage(CommonMediaFile commonMediaFile, int groupPosition) {
        if (commonMediaFile == null || TextUtils.isEmpty(commonMediaFile.getId()))
            return;
        apiService.deleteFormImage(commonMediaFile.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    protected void handleResponse(BaseResponse response) {
                        if (!Quicker.somethingHappened(response)) {
                            Question question = dataList.get(groupPosition);
                            if (question != null) {
                                QuestionTypedElement element = question.getElement();
                                if (element != null) {
                                    List<CommonMediaFile> images = element.getImages();
                                    if (images != null && images.size() > 0) {
                                        images.remove(commonMediaFile);
                                        mAdapter.notifyItemChanged(groupPosition);
                                        ToastUtils.showShortToast(getApplicationContext(), "删除成功");
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(getApplicationContext(), "删除失败");
                        }
                    }
                });
    }

    /**
     * Offered only when the question has neither images nor video; the tapped item's tag is taken
     * as its index, 0 picks pictures and any other value records video.
     */
    private void showSelectDialog(int groupPosition) {
        String[] textArray = new String[]{"图片", "视频"};
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setTitleText("上传图片或视频")
                .setItemTextColor(getResources().getColor(R.color.color_black_666))
                .setDatas(Arrays.asList(textArray))
                .setOnItemClickListener((textView) -> {
                    int index = (int) textView.getTag();
                    if (index == 0) {
                        selectPicture(groupPosition);
                    } else {
                        recordVideo(groupPosition);
                    }
                })
                .create().show();
    }

    /**
     * Opens the recorder with request code 61; its result is read in onActivityResult, which
     * uploads a returned video.
     */
    void needsVideoPermission() {
        gotoActivity(this, VideoRecord2Activity.class, null, 61);
    }

    /**
     * Continues straight to the system permission prompt without showing a rationale.
     */
    void onVideoShowRationale(final PermissionRequest request) {
        request.proceed();
    }

    void onVideoPermissionDenied() {
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_camera));
    }

    /**
     * The index is stored before the permission flow starts, because the recorder result only
     * arrives later in onActivityResult.
     */
    private void recordVideo(int groupPosition) {
        this.groupPosition = groupPosition;
        QuestionListActivityPermissionsDispatcher.needsVideoPermissionWithPermissionCheck(this);
    }

    /**
     * Same paging as loadData but looked up by answer id; it never turns on the submit button and
     * shows a fixed failure text instead of the server message.
     */
    private void loadDataById() {
        apiService.getQuestionFormById(pageNo, pageSize, formAnswerId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<QuestionForm<Question>>>(this, firstLoad) {
                    // Set once this page's questions are in; only then may pageNo advance.
                    private boolean loaded;

                    @Override
                    protected void handleResponse(BaseResponse<QuestionForm<Question>> response) {
                        if (!Quicker.somethingHappened(response)) {
                            questionForm = response.getResultInfo();
                            if (questionForm != null) {
                                String title = questionForm.getTitle();
                                // Titles over 8 characters keep the first 8 and get "...", so a
                                // 10-character title shows as 8 characters plus the dots.
                                if (title.length() > 8) {
                                    title = title.substring(0, 8) + "...";
                                }
                                tvTitle.setText(title);
                                PagingSearch elementPage = questionForm.getElementPage();
                                if (elementPage != null) {
                                    List<Question> records = elementPage.getRecords();
                                    int total = elementPage.getTotal();
                                    // Page 1 replaces what is held, later pages append.
                                    if (pageNo == 1)
                                        dataList.clear();
                                    dataList.addAll(records);
                                    mAdapter.notifyDataSetChanged();
                                    haveMoreData = total > dataList.size();
                                    loaded = true;
                                }

                            }
                        } else {
                            ToastUtils.showShortToast(getApplicationContext(), "获取问卷信息失败");
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (pageNo == 1) {
                            firstLoad = false;
                            mRefreshLayout.endRefreshing();
                        }
                        if (mRefreshLayout.isLoadingMore()) {
                            mRefreshLayout.endLoadingMore();
                        }

                        isLoadingMore = false;
                        // Same paging rule as loadData: pageNo moves on only after a page came in
                        // and while the server total exceeds the rows held.
                        if (loaded && haveMoreData)
                            pageNo++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request ends the load-more indicator and frees load-more as well.
                        mRefreshLayout.endLoadingMore();
                        isLoadingMore = false;
                    }
                });
    }

    /**
     * Posts every held question as the form's elements together with the form id from questionForm
     * and the ids from the bundle.
     */
    private void submitForm() {
        FormRequestBody requestBody = new FormRequestBody();
        requestBody.setControlType(controlType);
        requestBody.setFormId(questionForm.getFormId());
        requestBody.setFormType(formType);
        requestBody.setPlaceId(placeId);
        requestBody.setPlaceType(placeType);
        requestBody.setPlaceConfigType(placeConfigType);

        requestBody.setElements(dataList);
        apiService.postQuestionForm(requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        if (!Quicker.somethingHappened(response)) {
                            if (controlType == 0) {
                                ToastUtils.showShortToast(getApplicationContext(), "已提交");
                                finish();
                            } else {
                                Map resultInfo = response.getResultInfo();
                                Object hiddenDangerCount = resultInfo.get("hiddenDangerCount");
                                Object formAnsId = resultInfo.get("formAnsId");
                                // Without both keys the page stays open and nothing else happens.
                                if (hiddenDangerCount == null || formAnsId == null)
                                    return;
                                // The count is parsed through a float and rounded, so a value such
                                // as 2.0 gives 2 and 0.4 gives 0.
                                int count = Math.round(Float.parseFloat(String.valueOf(hiddenDangerCount)));
                                Bundle bundle = new Bundle();
                                // No hidden dangers means the result page is shown and this page
                                // closes; one or more opens the rectification confirm page and
                                // keeps this page open.
                                if (count <= 0) {
                                    String token = sharedPreferencesUtils.get("token");
                                    // The result URL is the stored confValue with formAnsId,
                                    // roleType, userId and token appended as query parameters.
                                    bundle.putString("url", sharedPreferencesUtils.get("confValue") +
                                            "?formAnsId=" + formAnsId +
                                            "&roleType="+ loginAccount.getRoleType() +
                                            "&userId=" + loginAccount.getId() +
                                            "&token=" + token);
                                    bundle.putString("formAnswerId", formAnsId.toString());
                                    gotoActivity(getBaseActivity(), RemoteWebPageActivity.class, bundle);
                                    finish();
                                } else {
                                    //整改表单
                                    bundle.putString("formAnsId", String.valueOf(formAnsId));
                                    // Opened for a result so that its RESULT_OK closes this page
                                    // too, handled under NEED_FINISH in onActivityResult.
                                    gotoActivity(getBaseActivity(), RectifyConfirmActivity.class, bundle, NEED_FINISH);
                                }

                            }
                        } else {
                            String msg = response.getMsg();
                            ToastUtils.showShortToast(getApplicationContext(), msg);
                        }

                    }
                });

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_question_list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the generated permissions dispatcher run the granted or denied handlers for the
        // permission requests it started.
        QuestionListActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {

    }

    //预览照片
    private void previewPicture(List<ImageItem> imagList, int position) {
        // The list is copied into a new ArrayList for the intent, and the preview comes back under
        // request code 1003, where onActivityResult compares what was kept against the question's
        // local images.
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList(imagList));
        intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
        startActivityForResult(intent, 1003);
    }

    private void selectPicture(int groupPosition) {
        // ImagePicker is a single shared instance, so the multi-select mode and the limit of 9 set
        // here stay in force for later uses of it.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(limitSize);

        Intent intent = new Intent(this, ImageGridActivity.class);
        this.groupPosition = groupPosition;
        startActivityForResult(intent, REQ_CODE_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every picked image is watermarked and uploaded on its own; the uploads answer
        // independently and each adds to the same image list of the question at groupPosition.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == REQ_CODE_SELECT_PICTURE && data != null) {//选择照片
            Serializable serializableExtra = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (serializableExtra != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) serializableExtra;
                Question question = dataList.get(groupPosition);
                List<CommonMediaFile> picFileNameList = question.getElement().getImages();
                for (ImageItem image : images) {
                    image = addWaterMark(image);
                    postImageFile(image, picFileNameList, groupPosition);
                }
            }
        }
        // The preview hands back the images left; each one it dropped is deleted as the grid's delete does.
        if (resultCode == ImagePicker.RESULT_CODE_BACK && requestCode == 1003 && data != null) {
            // Images are matched by pid: the ids still shown are collected first, then every local
            // image whose pid is missing is deleted on the server under the same question index.
            List<ImageItem> left = (List<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
            List<String> kept = new ArrayList<>();
            for (ImageItem item : left) kept.add(item.pid);
            for (ImageItem item : dataList.get(groupPosition).getLocalImagList()) {
                if (!kept.contains(item.pid)) {
                    CommonMediaFile file = new CommonMediaFile();
                    file.setId(item.pid);
                    deleteFormImage(file, groupPosition);
                }
            }
            // The question's local list is replaced by what the preview returned, whether or not
            // any server delete succeeded.
            dataList.get(groupPosition).setLocalImagList(left);
        }
        // Video and rectification results both arrive with RESULT_OK and are told apart by request
        // code.
        if (resultCode == RESULT_OK) {
            //录制视频
            if (requestCode == 61 && data != null) {
                String path = data.getStringExtra("path");
                String imagePath = data.getStringExtra("imagePath");
                int type = data.getIntExtra("type", -1); // 0:视频  1:图片
                // Only a video is uploaded; a still image from the recorder is only logged.
                if (type == VideoRecord2Activity.TYPE_VIDEO) {
                    postFormVideo(path);
                    Timber.i("视频地址：%s 缩略图地址：%s", path, imagePath);
                } else if (type == VideoRecord2Activity.TYPE_IMAGE) {
                    Timber.i("图片地址：%s", imagePath);
                }
            }
            // The rectification page finished with success, so this page passes RESULT_OK on and
            // closes.
            if (requestCode == NEED_FINISH) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Uploads the recorded file as multipart form data, then sets the server's file as the
     * element's video and redraws that row.
     */
    private void postFormVideo(String path) {
        File file = new File(path);
        // The question the video was recorded for, taken before a later pick can change the field.
        final int groupPosition = this.groupPosition;
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        apiService.postFormVideo(controlType, questionForm.getFormId(),
                formType, placeId, placeType, requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CommonMediaFile>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<CommonMediaFile> baseResponse) {
                        // The local recording is deleted once a response arrives, whether the
                        // upload succeeded or not.
                        FileUtil.deleteSingleFile(file);
                        if (!Quicker.somethingHappened(baseResponse)) {
                            CommonMediaFile commonMediaFile = baseResponse.getResultInfo();
                            if (commonMediaFile != null) {
                                // Uses the question taken when the upload started, as image
                                // uploads are given the index as a parameter.
                                Question question = dataList.get(groupPosition);
                                QuestionTypedElement element = question.getElement();
                                element.setVideo(commonMediaFile);
                                mAdapter.notifyItemChanged(groupPosition);
                            }
                        } else {
                            String msg = baseResponse.getMsg();
                            if (TextUtils.isEmpty(msg))
                                msg = "上传视频失败";
                            ToastUtils.showShortToast(getApplicationContext(), msg);
                        }
                    }
                });
    }

    /**
     * Uploads one watermarked JPEG for the question at groupPosition and adds the returned file to
     * picFileNameList.
     */
    private void postImageFile(ImageItem selectedPicture, List<CommonMediaFile> picFileNameList, int groupPosition) {
        File file = new File(selectedPicture.path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        apiService.postFormImage(controlType, questionForm.getFormId(),
                formType, placeId, placeType, requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CommonMediaFile>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<CommonMediaFile> response) {
                        // The watermarked copy is deleted as soon as a response arrives, whether
                        // the upload succeeded or not.
                        FileUtil.deleteSingleFile(file);
                        if (!Quicker.somethingHappened(response)) {
                            CommonMediaFile commonMediaFile = response.getResultInfo();
                            // The cap is checked when each response arrives: with 8 files held and
                            // two uploads returning, the first makes 9 and the second only shows
                            // the limit toast.
                            if (picFileNameList.size() < limitSize) {
                                // A file that is already in the list is not added a second time.
                                if (!picFileNameList.contains(commonMediaFile)) {
                                    picFileNameList.add(commonMediaFile);
                                    // Sets the same list back on the element so the question holds
                                    // it even if it was obtained before the element had a list.
                                    dataList.get(groupPosition).getElement().setImages(picFileNameList);
                                    mAdapter.notifyItemChanged(groupPosition);
                                }
                            } else {
                                ToastUtils.showShortToast(getApplicationContext(), "最多添加" + limitSize + "张照片");
                            }
                        } else {
                            String msg = response.getMsg();
                            if (TextUtils.isEmpty(msg))
                                msg = "上传图片失败";
                            ToastUtils.showShortToast(getApplicationContext(), msg);
                        }
                    }
                });
    }

    /**
     * Stamps the current date and time in the bottom-left corner of the picked photo, saves the
     * result as a new jpg file and returns an item that carries only that new path.
     */
    private ImageItem addWaterMark(ImageItem imageItem) {
        RubberStamp rubberStamp = new RubberStamp(this);

        Bitmap imageBitmap = ImageUtil.getImageBitmap(imageItem.path);
        //default 18/30
        int textSize = Quicker.dp2px(getApplicationContext(), 18);
        int offset = Quicker.dp2px(getApplicationContext(), 30);
        if (imageBitmap != null) {
            // Scales the stamp to the photo's width against a 360-wide base: a 1080-pixel photo
            // gives ratio 3, so offset 90 and text size 54. If the bitmap cannot be read, the
            // dp-based defaults set above are used.
            float ratio = (float) imageBitmap.getWidth() / 360;
            offset = (int) (ratio * 30);
            textSize = (int) (ratio * 18);
        }

        RubberStampConfig config = new RubberStampConfig.RubberStampConfigBuilder()
                .base(imageBitmap)
                .rubberStamp(DateUtil.getFullTime(System.currentTimeMillis()))
                .rubberStampPosition(RubberStampPosition.BOTTOM_LEFT)
                .margin(offset, -offset)
                .textColor(Color.BLACK)
                .textSize(textSize)
                .build();
        Bitmap bitmap = rubberStamp.addStamp(config);
        ImageItem newImageItem = new ImageItem();
        newImageItem.path = FileUtil.saveFile(getApplicationContext(), bitmap, FileUtil.generateFilename("jpg"), 60);
        return newImageItem;
    }

    /**
     * Loads one page of the editable form; once the rows held reach the server total, the adapter
     * is told to show the submit button.
     */
    public void loadData() {
        apiService.getQuestionForm(pageNo, pageSize, formType, controlType, placeId, placeType, placeConfigType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<QuestionForm<Question>>>(this, firstLoad) {
                    // Set once this page's questions are in; only then may pageNo advance.
                    private boolean loaded;

                    @Override
                    protected void handleResponse(BaseResponse<QuestionForm<Question>> response) {
                        if (!Quicker.somethingHappened(response)) {
                            questionForm = response.getResultInfo();
                            if (questionForm != null) {
                                String title = questionForm.getTitle();
                                if (title.length() > 8) {
                                    title = title.substring(0, 8) + "...";
                                }
                                tvTitle.setText(title);
                                PagingSearch elementPage = questionForm.getElementPage();
                                if (elementPage != null) {
                                    List<Question> records = elementPage.getRecords();
                                    int total = elementPage.getTotal();
                                    if (pageNo == 1) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(records);
                                    mAdapter.notifyDataSetChanged();
                                    haveMoreData = total > dataList.size();
                                    loaded = true;
                                    if (!haveMoreData)
                                        mAdapter.setShowSubmitBtn(true);
                                }
                            }
                        } else {
                            // Prefers the server's message and falls back to a fixed text when it
                            // is empty.
                            String msg = response.getMsg();
                            if (TextUtils.isEmpty(msg))
                                msg = "获取问卷信息失败";
                            ToastUtils.showShortToast(getApplicationContext(), msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (pageNo == 1) {
                            firstLoad = false;
                            mRefreshLayout.endRefreshing();
                        }
                        if (mRefreshLayout.isLoadingMore()) {
                            mRefreshLayout.endLoadingMore();
                        }

                        // Clears the guard set in onBgaLoadingMore; onError clears it too.
                        isLoadingMore = false;
                        // The page number moves on only after a page came in and while the server
                        // total exceeds what is held. With total 45 and page size 20, pages 1, 2
                        // and 3 give sizes 20, 40 and 45, so pageNo goes 2, 3 and then stays at 3.
                        // A failed page is asked for again.
                        if (loaded && haveMoreData)
                            pageNo++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request ends the load-more indicator and frees load-more as well.
                        mRefreshLayout.endLoadingMore();
                        isLoadingMore = false;
                    }
                });
    }

    @Override
    public void onBgaRefreshing(BGARefreshLayout refreshLayout) {
        // Pull to refresh makes no request; it only ends the refresh indicator after 300 ms.
        rootView.postDelayed(() -> mRefreshLayout.endRefreshing(), 300);
    }

    @Override
    public boolean onBgaLoadingMore(BGARefreshLayout refreshLayout) {
        // Refuses while the layout or this page is already loading or when the last page is in;
        // returning false keeps the layout from entering its loading state.
        if (refreshLayout.isLoadingMore() || isLoadingMore || !haveMoreData) {
            return false;
        }
        isLoadingMore = true;
        // The next page comes from the same source as the first: by answer id when one was given,
        // otherwise by form and place.
        if (TextUtils.isEmpty(formAnswerId)) loadData(); else loadDataById();
        return true;
    }

    private void getLocation() {
        LocationUtil.getInstance(this).initLocation(new LocationUtil.LocationHelper() {
            @Override public void updateLocation(Location location) {
                mLocation = location;
                Timber.i("位置: (%s, %s)", mLocation.getLongitude(), mLocation.getLatitude());
            }

            @Override public void updateLastLocation(Location location) {
                mLocation = location;
                Timber.i("位置: (%s, %s)", mLocation.getLongitude(), mLocation.getLatitude());
                Timber.i("位置： %s", LocationUtil.getInstance(getBaseActivity()).getAddress(mLocation));
            }

            @Override
            public void updateStatus(String provider, int status, Bundle extras) {

            }
        });
    }

    void needsLocationPermission() {
    }

    void onLocationShowRationale(final PermissionRequest request) {
        request.proceed();
    }

    void onLocationPermissionDenied() {
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_camera));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the page is destroyed.
        Quicker.hideInputKeyboard(this);
    }

}
