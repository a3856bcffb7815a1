/*
 * Builds a data-entry form at runtime from a column description, either passed in the launching
 * bundle or fetched for the current table and company, then saves the edited row back to the
 * server. refreshDisplay sorts the columns and adds one row view per visible column, choosing the
 * widget by the column's control type code. Each widget writes its edits into valueMap, keyed by
 * field name. Picture fields keep a PictureDataHolder per field with the shown images and the
 * uploaded file ids. Address and police-station fields use two linked spinners whose lists are
 * cached and whose pair is stored as a "first-second" string. Saving checks the required and
 * length rules, joins picture ids into comma strings and posts valueMap as one JSON row; every
 * network result is handled on the main thread.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.NinePictureAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.common.Constants;
import com.zenrira.collectinfo.interfaces.MyTextWatcher;
import com.zenrira.collectinfo.model.AddressDataHolder;
import com.zenrira.collectinfo.model.AreaInfo;
import com.zenrira.collectinfo.model.ColumnInfo;
import com.zenrira.collectinfo.model.CommonEnum;
import com.zenrira.collectinfo.model.CommonRequest;
import com.zenrira.collectinfo.model.CommonResponse;
import com.zenrira.collectinfo.model.FileInfo;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.PictureDataHolder;
import com.zenrira.collectinfo.model.PoliceStation;
import com.zenrira.collectinfo.model.StationDataHolder;
import com.zenrira.collectinfo.util.AppUtilKt;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.ImageUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.CustomGridView;
import com.zenrira.collectinfo.view.ShowPicker;
import com.zenrira.collectinfo.view.dialog.SingleSelectDialog;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * apiService, sharedPreferencesUtils, tvTitle, findView and gotoActivity are not declared here, so
 * they come from BaseInputMethodActivity; the form rows are added to llContainer in column order.
 */
public class CommonAddActivity extends BaseInputMethodActivity {
    /**
     * Read once in initData; its role type decides whether the inspection entry and the save
     * button are shown.
     */
    private LoginAccount loginAccount;
    private TextView tvAdd;
    /**
     * tableName picks the form and the save target, and companyPartyId is the lookup key for both
     * loading and saving. placeConfigType arrives asynchronously and stays null if the inspection
     * dialog is used before that response is handled.
     */
    private String tableName, companyPartyId, placeType, placeConfigType;
    /**
     * Sorted in place by refreshDisplay; saveInfo walks this list, so saving only works after a
     * form has been rendered.
     */
    private List<ColumnInfo> columnList;
    private CommonResponse unitInfo;
    /**
     * Starts empty so a new record begins blank, and is replaced by the first loaded data row when
     * one exists. Every widget writes its current value here under the column's field name.
     */
    private Map<String, Object> valueMap = new HashMap<>();
    private LinearLayout llContainer;
    //选取图片
    private static int REQ_CODE_SELECT_PICTURE = 10;
    /**
     * Copied from the tapped picture field's limit just before the picker opens; onActivityResult
     * uses it to cap how many picked items are appended.
     */
    private int limitSize = 9;
    /**
     * Remembers which picture field opened the picker or preview, because onActivityResult only
     * gets a request code and uses this to find the right holder.
     */
    private String currentUsedPictureFiled = null;
    //保存图片数据
    private Map<String, PictureDataHolder> pictureHolderMap = new HashMap<>();
    //保存省份及城市数据项
    private List<AreaInfo> provinceList = new ArrayList<>();
    /**
     * Cities cached per province adCode, so each province's list is fetched at most once while
     * this screen lives.
     */
    private Map<String, List<AreaInfo>> provinceCityMap = new HashMap<>();
    /**
     * Per address field, the province and city chosen most recently, merged as each spinner
     * changes.
     */
    private Map<String, AddressDataHolder> addressDataHolderMap = new HashMap<>();
    //保存一级及二级派出所
    private List<PoliceStation> subStationList = new ArrayList<>();
    /**
     * Local stations cached per first-level station id; stationDataHolderMap keeps the current
     * pair for each station field.
     */
    private Map<String, List<PoliceStation>> stationMap = new HashMap<>();
    private Map<String, StationDataHolder> stationDataHolderMap = new HashMap<>();
    //上次点击时间
    private long lastClickTime;

    @Override
    public int getLayoutView() {
        return R.layout.activity_unit_base_info;
    }

    @Override
    protected void initView() {
        // Generated rows are added to this container; refreshDisplay clears it first.
        llContainer = findViewById(R.id.ll_container);
        tvAdd = findView(R.id.tv_add);
    }

    @Override
    protected void initEvent() {
        // Only reachable when initData has made tvAdd visible for a police user.
        tvAdd.setOnClickListener(v -> showSelectDialog());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown, passing this activity to
        // Quicker.fixInputMethodManagerLeak.
        Quicker.fixInputMethodManagerLeak(this);
    }

    @Override
    protected void initData() {
        // With no stored account, companyPartyId stays null, so loadData returns at once and only
        // bundle-supplied data can fill the form.
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        if (loginAccount != null) {
            companyPartyId = loginAccount.getCompanyPartyId();
            //民警用户显示检查入口
            if ("POLICEMAN".equals(loginAccount.getRoleType())) {
                tvAdd.setVisibility(View.VISIBLE);
            }
        }
        // Without this bundle nothing is loaded and the screen shows only its layout.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            tableName = bundle.getString("table_name");
            placeType = bundle.getString("type");
            // Runs on its own, beside the form load; its result is used only by showSelectDialog.
            getPlaceConfigType();
            if (tableName != null) {
                tvTitle.setText(AppUtilKt.getTableNameCN(tableName));
            }
            // Data passed by the caller is rendered directly with no network call; otherwise
            // loadData fetches it. The cast expects a CommonResponse.
            Serializable serializable = bundle.getSerializable("data");
            if (serializable != null) {
                unitInfo = (CommonResponse) serializable;
                refreshDisplay();
            } else {
                loadData();
            }
        }
    }

    /**
     * Fetches the place config code for tableName and stores its code id in placeConfigType; with
     * an empty table name, a failed response or a null result, the field keeps its value.
     */
    private void getPlaceConfigType() {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        apiService.getPlaceConfigType(tableName).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CommonEnum>>() {
                    @Override
                    protected void handleResponse(BaseResponse<CommonEnum> response) {
                        if (Quicker.somethingHappened(response)) {
                            return;
                        }
                        CommonEnum commonEnum = response.getResultInfo();
                        if (commonEnum != null) {
                            placeConfigType = commonEnum.getCodeId();
                        }
                    }
                });
    }

    /**
     * Does nothing unless both the company id and the table name are known; a successful non-null
     * result replaces unitInfo and rebuilds the form.
     */
    private void loadData() {
        if (TextUtils.isEmpty(companyPartyId) || TextUtils.isEmpty(tableName)) {
            return;
        }
        CommonRequest commonRequest;
        // This table is looked up by its DWID column rather than ID; saveInfo still uses ID for
        // every table.
        if ("nb_nbzddw".equals(tableName)) {
            //内部重点单位另作处理
            commonRequest = new CommonRequest(tableName, "DWID", companyPartyId);
        } else {
            commonRequest = new CommonRequest(tableName, "ID", companyPartyId);
        }
        apiService.getInfoCommon(commonRequest).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CommonResponse>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<CommonResponse> response) {
                        if (Quicker.somethingHappened(response)) return;
                        unitInfo = response.getResultInfo();
                        if (unitInfo != null) {
                            refreshDisplay();
                        }
                    }
                });
    }


    /**
     * Rebuilds the whole form from unitInfo. The old rows are removed first so that a second call
     * does not duplicate them.
     */
    private void refreshDisplay() {
        llContainer.removeAllViews();
        columnList = unitInfo.getColumnList();
        List<Map<String, Object>> dataList = unitInfo.getDataList();
        // Only the first data row is edited; any further rows are ignored.
        if (dataList != null && dataList.size() > 0) {
            valueMap = dataList.get(0);
        }
        if (columnList != null && columnList.size() > 0) {
            // Sorted ascending by column number, so rows appear in that order whatever order the
            // server sent.
            Collections.sort(columnList, (o1, o2) -> o1.getColumnNo() - o2.getColumnNo());
            for (ColumnInfo item : columnList) {
                // Hidden columns get no widget, but any value they hold in the loaded row stays in
                // valueMap and is posted back unchanged on save.
                if (item.isIsShow() == false) {
                    continue;
                }
                String elementType = item.getCtrlElementType();

                // Codes 01, 02, 03, 05, 06, 07, 08, 09 and 10 each map to one builder; any other
                // code produces no row and leaves the field's loaded value as it is.
                if ("01".equals(elementType)) {
                    llContainer.addView(getSingleInputView(item));
                } else if ("02".equals(elementType)) {
                    llContainer.addView(getMultiInputView(item));
                } else if ("03".equals(elementType)) {
                    llContainer.addView(getSingleSelectView(item));
                } else if ("05".equals(elementType)) {
                    llContainer.addView(getDateView(item));
                } else if ("06".equals(elementType)) {
                    llContainer.addView(getTimeView(item));
                } else if ("07".equals(elementType)) {
                    llContainer.addView(getPickView(item));
                } else if ("08".equals(elementType)) {
                    llContainer.addView(getPictureUploadView(item));
                } else if ("09".equals(elementType)) {
                    llContainer.addView(getAddressView(item));
                } else if ("10".equals(elementType)) {
                    llContainer.addView(getPoliceStationView(item));
                }
            }
            // The save row is added only when there is at least one column.
            llContainer.addView(getSaveView());
        }
    }


    /**
     * Offers two inspection types and opens QuestionListActivity with the clicked item's int tag
     * as formType, plus the place type, place id and config type. If valueMap has no ID,
     * String.valueOf yields the text "null" as placeId.
     */
    private void showSelectDialog() {
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        List<String> datas = new ArrayList<>();
        datas.add("消防检查");
        datas.add("治安检查");
        builder.setTitleText("请选择检查类型").setDatas(datas)
                .setItemTextColor(getResources().getColor(R.color.color_blue_0F73EE)).setOnItemClickListener(view -> {
            Object otag = view.getTag();
            if (otag != null) {
                int tag = (int) otag;
                Bundle bundle = new Bundle();
                bundle.putInt("formType", tag);
                bundle.putInt("controType", Constants.PLACE_MANAGE);
                bundle.putString("placeType", placeType);
                bundle.putString("placeId", String.valueOf(valueMap.get("ID")));
                bundle.putString("placeConfigType", placeConfigType);
                gotoActivity(this, QuestionListActivity.class, bundle);
            }
        }).create().show();
    }

    //单行输入框
    private View getSingleInputView(ColumnInfo columnInfo) {
        // Single-line text row: the label, a hint built from the column name, the loaded value and
        // a watcher that mirrors every change into valueMap.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_input_single, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        final EditText etValue = inputView.findViewById(R.id.et_value);
        etValue.setHint(String.format("请输入%s", columnName));
        List<String> notAllowEdit = AppUtilKt.getInputDisableList();
        // Fields in the input-disable list are read-only only in the nb_dwjbxx and yt_csjbxx
        // tables; in those tables a tap shows a toast, and in other tables the same fields stay
        // editable.
        if (notAllowEdit.contains(fieldName) && ("nb_dwjbxx".equals(tableName) || "yt_csjbxx".equals(tableName))) {
            //设置不允许编辑的iTableName和columnName
            etValue.setCursorVisible(false);
            etValue.setFocusable(false);
            etValue.setFocusableInTouchMode(false);
            etValue.setTextColor(getResources().getColor(R.color.color_black_666));
            etValue.setOnClickListener(v ->
                    ToastUtils.showShortToast(getApplicationContext(), "该项内容暂不允许编辑")
            );
        }
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        Object value = valueMap.get(fieldName);
        // The text is set before the watcher is attached, so filling in the loaded value does not
        // write back into valueMap; once the user types, the value is stored as a String whatever
        // its loaded type.
        etValue.setText(value == null ? "" : value.toString());
        etValue.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                valueMap.put(fieldName, s.toString());
            }
        });
        // The field name is set as the row's tag.
        inputView.setTag(fieldName);
        return inputView;
    }

    //多行输入框
    private View getMultiInputView(ColumnInfo columnInfo) {
        // Same as the single-line row but with the multi-line layout and no read-only handling.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_input_multi, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        EditText etValue = inputView.findViewById(R.id.et_value);
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        Object value = valueMap.get(fieldName);
        etValue.setText(value == null ? "" : value.toString());
        etValue.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                valueMap.put(fieldName, s.toString());
            }
        });
        inputView.setTag(fieldName);
        return inputView;
    }

    //数据选取_枚举值
    private View getPickView(ColumnInfo columnInfo) {
        // Spinner row for a coded value; its items come from the column's range through
        // setPickItems, and a choice stores the item's code id.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        //获取columnName : 前台展示
        if (columnName != null && columnName.endsWith("代码")) {
            columnName = columnName.substring(0, columnName.lastIndexOf("代码"));
        }
        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_data_pick, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        MaterialSpinner spSelect = inputView.findViewById(R.id.sp_select);
        spSelect.setHint(String.format("请选择%s", columnName));
        List<String> dataDisableList = AppUtilKt.getPickDisableList();
        // Pick fields in the disable list are locked only for the nb_dwjbxx and yt_csjbxx tables,
        // as for text inputs.
        if (dataDisableList.contains(fieldName) && ("nb_dwjbxx".equals(tableName) || "yt_csjbxx".equals(tableName))) {
            spSelect.setClickable(false);
            spSelect.setEnabled(false);
        }
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);

        //请求数据
        setPickItems(spSelect, columnInfo.getColumnRange(), columnInfo.getFieldName());

        // Writes only the chosen code id, so the label shown in the spinner never reaches
        // valueMap.
        spSelect.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<CommonEnum>) (view, pos, id, commonEnum) -> {
            valueMap.put(fieldName, commonEnum.getCodeId());
        });
        inputView.setTag(fieldName);
        return inputView;
    }

    //图片上传
    private View getPictureUploadView(ColumnInfo columnInfo) {
        // Picture row: a grid of existing and newly picked images whose ids are tracked in a
        // PictureDataHolder stored under the field name.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        //获取columnName : 前台展示
        if (columnName != null && columnName.endsWith("IDs")) {
            columnName = columnName.substring(0, columnName.lastIndexOf("IDs"));
        }
        final int fieldLimit = columnName != null && columnName.endsWith("ID") ? 1 : 9;
        if (columnName != null && columnName.endsWith("ID")) {
            columnName = columnName.substring(0, columnName.lastIndexOf("ID"));
        }
        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_picture_upload, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        CustomGridView cgvGrid = inputView.findViewById(R.id.cgv_picture);
        PictureDataHolder pictureDataHolder = new PictureDataHolder();
        pictureDataHolder.setColumnInfo(columnInfo);
        Object idsObject = valueMap.get(fieldName);
        String ids = null;
        if (idsObject != null) {
            ids = idsObject.toString();
            // The stored value is a comma-separated id list, for example "a,b" becomes ["a","b"].
            // It is copied into an ArrayList because Arrays.asList is fixed-size and the list is
            // later added to and removed from. An empty stored string yields one empty id, which
            // listToString skips.
            String[] idArray = ids.split(",");
            List<String> idList = Arrays.asList(idArray);
            ArrayList<String> idsL = new ArrayList<>(idList);
            pictureDataHolder.setIdList(idsL);
        } else {
            pictureDataHolder.setIdList(new ArrayList<>());
        }
        final ArrayList<ImageItem> images = new ArrayList<>();
        pictureDataHolder.setImageItemList(images);
        final NinePictureAdapter pictureAdapter = new NinePictureAdapter(this, images);
        //设置删除图片监听
        pictureAdapter.setOnPictureDeleteListener(imageItem -> {
            //删除图片操作
            PictureDataHolder cacheDataHolder = pictureHolderMap.get(fieldName);
            if (cacheDataHolder != null) {
                ArrayList<String> tmpIdList = cacheDataHolder.getIdList();
                tmpIdList.remove(imageItem.pid);
                cacheDataHolder.setIdList(tmpIdList);
                pictureHolderMap.put(fieldName, cacheDataHolder);
            }
        });
        pictureAdapter.setLimitSize(fieldLimit);
        cgvGrid.setAdapter(pictureAdapter);
        pictureDataHolder.setPictureAdapter(pictureAdapter);
        // Registered before getFiles is called so the asynchronous response can find this holder
        // by field name.
        pictureHolderMap.put(fieldName, pictureDataHolder);
        if (ids != null) {
            getFiles(ids, fieldName);
        }
        cgvGrid.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<ImageItem> imageItemList = pictureDataHolder.getImageItemList();
            // When the grid is full every cell previews. Otherwise the position equal to the image
            // count is treated as the add tile. With a limit of 9 and 3 images, positions 0 to 2
            // preview and position 3 opens the picker.
            if (imageItemList.size() >= fieldLimit) {
                previewPicture(fieldName, position);
            } else {
                // This position is the add tile, so the field and its limit are recorded first;
                // onActivityResult depends on both.
                if (position == pictureDataHolder.getImageItemList().size()) {
                    currentUsedPictureFiled = fieldName;
                    limitSize = fieldLimit;
                    selectPicture();
                } else {
                    previewPicture(fieldName, position);
                }
            }
        });
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        inputView.setTag(fieldName);
        return inputView;
    }

    /**
     * ImagePicker is a shared singleton, so multi-select mode and the limit are set again on every
     * call; different fields can have different limits.
     */
    private void selectPicture() {
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setSelectLimit(limitSize);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQ_CODE_SELECT_PICTURE);
    }


    /**
     * Opens the preview and delete screen on this field's images. It records the field so that the
     * images the screen hands back under request code 1003 are applied to the right holder.
     */
    private void previewPicture(String fieldName, int clickPosition) {
        PictureDataHolder pictureDataHolder = pictureHolderMap.get(fieldName);
        if (pictureDataHolder == null) {
            return;
        }
        ArrayList<ImageItem> images = pictureDataHolder.getImageItemList();
        if (images == null || images.size() == 0) {
            ToastUtils.showShortToast(getApplicationContext(), "图片格式有误，无法预览");
            return;
        }
        currentUsedPictureFiled = fieldName;
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        intent.putExtra("extra_image_items", images);
        // A position past the last image falls back to 0 instead of pointing outside the list.
        intent.putExtra("selected_image_position", (clickPosition > images.size() - 1) ? 0 : clickPosition);
        intent.putExtra("extra_from_items", true);
        startActivityForResult(intent, 1003);
    }


    /**
     * Loads the stored files for a comma-separated id list and appends one ImageItem per file,
     * with the server path as path and the file id as pid; uploadPicture later skips those items.
     */
    private void getFiles(String ids, final String fieldName) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        apiService.getFiles(ids).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<FileInfo>>>() {
                    @Override
                    protected void handleResponse(BaseResponse<List<FileInfo>> response) {
                        if (Quicker.somethingHappened(response)) return;
                        List<FileInfo> fileInfoList = response.getResultInfo();
                        // The holder is looked up by field name when the response arrives; a null
                        // list or a missing holder leaves the grid unchanged.
                        PictureDataHolder dataHolder = pictureHolderMap.get(fieldName);
                        if (fileInfoList == null || dataHolder == null) {
                            return;
                        }
                        ArrayList<ImageItem> imageItems = dataHolder.getImageItemList();
                        for (FileInfo fileInfo : fileInfoList) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = fileInfo.getFilePath();
                            imageItem.pid = fileInfo.getId();
                            imageItems.add(imageItem);
                        }
                        dataHolder.setImageItemList(imageItems);
                        // The adapter was built on this same list object, so notifying it is
                        // enough to show the new items.
                        dataHolder.getPictureAdapter().notifyDataSetChanged();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS is the picker's result code for returned items; the preview screen (1003)
        // hands back the items left, and those it dropped are removed with their ids.
        if (requestCode == 1003 && data != null && pictureHolderMap.get(currentUsedPictureFiled) != null) {
            PictureDataHolder holder = pictureHolderMap.get(currentUsedPictureFiled);
            List<String> keptPaths = new ArrayList<>();
            for (ImageItem item : (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items")) {
                keptPaths.add(item.path);
            }
            // The loop walks a copy because it removes from the live list, which the adapter also
            // displays.
            for (ImageItem item : new ArrayList<>(holder.getImageItemList())) {
                if (!keptPaths.contains(item.path)) {
                    holder.getImageItemList().remove(item);
                    holder.getIdList().remove(item.pid);
                }
            }
            holder.getPictureAdapter().notifyDataSetChanged();
        }
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == REQ_CODE_SELECT_PICTURE) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // The two branches need different request codes, so at most one of them handles a
                // given result.
                ListIterator<ImageItem> iterator = images.listIterator();
                PictureDataHolder pictureDataHolder = pictureHolderMap.get(currentUsedPictureFiled);
                if (pictureDataHolder == null) {
                    return;
                }
                ArrayList<ImageItem> imageItemList = pictureDataHolder.getImageItemList();
                // Picked items are appended only until the field limit is reached. For example,
                // with a limit of 9 and 7 images already present, picking 4 adds only the first 2.
                while (iterator.hasNext() && imageItemList.size() < limitSize) {
                    imageItemList.add(iterator.next());
                }
                pictureDataHolder.setImageItemList(imageItemList);
                pictureDataHolder.getPictureAdapter().notifyDataSetChanged();
                pictureHolderMap.put(currentUsedPictureFiled, pictureDataHolder);
                // The upload starts right after the pick, so ids are attached before save as long
                // as the request finishes in time.
                uploadPicture(currentUsedPictureFiled);
            }
        }
    }

    //日期
    private View getDateView(ColumnInfo columnInfo) {
        // Date row using the single-line layout; the field cannot take focus, so the value changes
        // only through ShowPicker.showPicker on tap.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        boolean isRequired = columnInfo.isRequired();
        View dateView = View.inflate(this, R.layout.view_input_single, null);
        ImageView ivNecessary = dateView.findViewById(R.id.iv_necessary);
        TextView tvLabel = dateView.findViewById(R.id.tv_label);
        final EditText etValue = dateView.findViewById(R.id.et_value);
        etValue.setHint(String.format("请选择%s", columnName));
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        Object value = valueMap.get(fieldName);
        etValue.setText(value == null ? "" : value.toString());
        etValue.setCursorVisible(false);
        etValue.setFocusable(false);
        etValue.setFocusableInTouchMode(false);
        etValue.setOnClickListener(v -> ShowPicker.showPicker(this, etValue));
        // Any text change, including one made by the picker, is mirrored into valueMap as a
        // String.
        etValue.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                valueMap.put(fieldName, String.valueOf(s));
            }
        });
        dateView.setTag(fieldName);
        return dateView;
    }

    //时间
    private View getTimeView(ColumnInfo columnInfo) {
        // Time row built like the date row, but tapping opens ShowPicker.showHour.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        boolean isRequired = columnInfo.isRequired();
        View dateView = View.inflate(this, R.layout.view_input_single, null);
        ImageView ivNecessary = dateView.findViewById(R.id.iv_necessary);
        TextView tvLabel = dateView.findViewById(R.id.tv_label);
        final EditText etValue = dateView.findViewById(R.id.et_value);
        etValue.setHint(String.format("请选择%s", columnName));
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        Object value = valueMap.get(fieldName);
        if (value == null) {
            etValue.setText("");
        } else {
            String tmpStr = value.toString();
            // Only strings that contain a T separator and have at least 19 characters, the length
            // of a yyyy-MM-ddTHH:mm:ss value, are reformatted by this check.
            if (tmpStr.contains("T") && tmpStr.length() > 18) {
                tmpStr = DateUtil.getDisplayDateTime(tmpStr);
            }
            etValue.setText(tmpStr);
        }
        etValue.setText(value == null ? "" : DateUtil.getDisplayDateTime(value.toString()));
        etValue.setCursorVisible(false);
        etValue.setFocusable(false);
        etValue.setFocusableInTouchMode(false);
        etValue.setOnClickListener(v -> ShowPicker.showHour(this, etValue));
        etValue.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                valueMap.put(fieldName, String.valueOf(s));
            }
        });
        dateView.setTag(fieldName);
        return dateView;
    }

    //派出所
    private View getPoliceStationView(ColumnInfo columnInfo) {
        // Two linked spinners, a first-level station and the local stations under it; the stored
        // value is "subId-localId" and is written only by refreshStationHolderMap.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_police_station_pick, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        MaterialSpinner mssSub = inputView.findViewById(R.id.sp_1);
        MaterialSpinner mssLocal = inputView.findViewById(R.id.sp_2);
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        mssSub.setHint("请选择");
        mssLocal.setHint("请选择");
        setSub(mssSub, mssLocal, columnInfo);

        // Picking a first-level station records it and then loads or reuses its local list, which
        // also selects and records a local station.
        mssSub.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<PoliceStation>) (view, pos, id, subPoliceStation) -> {
            refreshStationHolderMap(subPoliceStation, columnInfo, null);
            //请求对应的地方派出所列表
            setLocal(subPoliceStation, mssLocal, columnInfo);
        });
        mssLocal.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<PoliceStation>) (view, pos, id, localPoliceStation) -> {
            refreshStationHolderMap(null, columnInfo, localPoliceStation);
        });
        inputView.setTag(fieldName);
        return inputView;
    }

    /**
     * The first-level list is shared by every station field and fetched only while the cache is
     * empty; an empty or failed response leaves the spinner without items.
     */
    private void setSub(MaterialSpinner mssSub, MaterialSpinner mssLocal, ColumnInfo columnInfo) {
        if (subStationList.size() > 0) {
            initSubData(mssSub, mssLocal, columnInfo);
        } else {
            apiService.getSubPoliceStation().subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<PoliceStation>>>() {
                        @Override
                        protected void handleResponse(BaseResponse<List<PoliceStation>> response) {
                            if (Quicker.somethingHappened(response)) {
                                return;
                            }
                            List<PoliceStation> policeStationList = response.getResultInfo();
                            if (policeStationList != null && policeStationList.size() > 0) {
                                subStationList.clear();
                                subStationList.addAll(policeStationList);
                                initSubData(mssSub, mssLocal, columnInfo);
                            }
                        }
                    });
        }
    }

    /**
     * Fills the first spinner and, if a value is stored, preselects its first-level part and loads
     * the matching local list. For example, "12-34" looks up id "12". The lookup goes through
     * indexOf, so it relies on PoliceStation.equals matching on the id set here.
     */
    private void initSubData(MaterialSpinner mssSub, MaterialSpinner mssLocal, ColumnInfo columnInfo) {
        mssSub.setItems(subStationList);
        Object valueObj = valueMap.get(columnInfo.getFieldName());
        if (valueObj != null) {
            String value = valueObj.toString();
            PoliceStation tmpStation = new PoliceStation();
            String[] valuesArr = value.split("-");
            // When splitting yields no parts, as for a value made only of dashes, a fixed id is
            // used so the lookup simply finds nothing.
            tmpStation.setId(valuesArr.length > 0 ? valuesArr[0] : "-111");
            int index = subStationList.indexOf(tmpStation);
            if (index >= 0 && index < subStationList.size()) {
                mssSub.setSelectedIndex(index);
                PoliceStation subStation = subStationList.get(index);
                setLocal(subStation, mssLocal, columnInfo);
            }
        }
    }

    /**
     * Uses the cached local list when present; otherwise it fetches, caches under the first-level
     * id and fills the second spinner. Either way it then records the pair, taking the local
     * station at the spinner's current index.
     */
    private void setLocal(PoliceStation subPoliceStation, MaterialSpinner mssLocal, ColumnInfo columnInfo) {
        if (subPoliceStation == null) return;
        List<PoliceStation> list = stationMap.get(subPoliceStation.getId());
        if (list != null && list.size() > 0) {
            initLocalStationData(mssLocal, columnInfo, list);
            refreshStationHolderMap(subPoliceStation, columnInfo, list.get(mssLocal.getSelectedIndex()));
        } else {
            apiService.getLocalPoliceStation(subPoliceStation.getId()).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<PoliceStation>>>() {
                        @Override
                        protected void handleResponse(BaseResponse<List<PoliceStation>> response) {
                            if (Quicker.somethingHappened(response)) {
                                return;
                            }
                            List<PoliceStation> policeStationList = response.getResultInfo();
                            if (policeStationList != null && policeStationList.size() > 0) {
                                String id = subPoliceStation.getId();
                                stationMap.remove(id);
                                stationMap.put(id, policeStationList);
                                initLocalStationData(mssLocal, columnInfo, policeStationList);
                                refreshStationHolderMap(subPoliceStation, columnInfo, policeStationList.get(mssLocal.getSelectedIndex()));
                            }
                        }
                    });
        }
    }

    /**
     * Merges a partial update into the field's holder: a null argument keeps the station stored
     * earlier.
     */
    private void refreshStationHolderMap(PoliceStation subPoliceStation, ColumnInfo columnInfo, PoliceStation localPoliceStation) {
        String fieldName = columnInfo.getFieldName();
        StationDataHolder stationDataHolder = stationDataHolderMap.get(fieldName);
        if (stationDataHolder == null) {
            stationDataHolder = new StationDataHolder();
        }
        stationDataHolder.setColumnInfo(columnInfo);
        if (subPoliceStation != null) {
            stationDataHolder.setSubPoliceStation(subPoliceStation);
        }
        if (localPoliceStation != null) {
            stationDataHolder.setLocalPoliceStation(localPoliceStation);

        }
        stationDataHolderMap.remove(columnInfo.getFieldName());
        stationDataHolderMap.put(columnInfo.getFieldName(), stationDataHolder);
        subPoliceStation = stationDataHolder.getSubPoliceStation();
        localPoliceStation = stationDataHolder.getLocalPoliceStation();
        // The pair is written only when the local station's parent is the chosen first-level
        // station. For example, sub "12" with local "34" whose parent is "12" stores "12-34".
        // After switching to sub "56", the stale local leaves valueMap unchanged until a matching
        // local is recorded.
        if (subPoliceStation != null && localPoliceStation != null
                && subPoliceStation.getId().equals(localPoliceStation.getParentPid())) {
            //是对应关系才放进valueMap
            valueMap.put(fieldName, String.format("%s-%s", subPoliceStation.getId(), localPoliceStation.getId()));
        }
    }

    /**
     * Defaults to the first local station, then moves to the stored second part, for example "34"
     * from "12-34", when it is in this list.
     */
    private void initLocalStationData(MaterialSpinner mssLocal, ColumnInfo columnInfo, List<PoliceStation> pList) {
        mssLocal.setItems(pList);
        mssLocal.setSelectedIndex(0);
        Object valueObj = valueMap.get(columnInfo.getFieldName());
        if (valueObj != null) {
            String value = valueObj.toString();
            PoliceStation tmpStation = new PoliceStation();
            String[] valuesArr = value.split("-");
            // With fewer than two parts a fixed id is used, so the first item stays selected.
            tmpStation.setId(valuesArr.length > 1 ? valuesArr[1] : "-112");
            int index = pList.indexOf(tmpStation);
            if (index >= 0 && index < pList.size()) {
                mssLocal.setSelectedIndex(index);
            }
        }
    }

    //省份、城市数据树型结构
    private View getAddressView(ColumnInfo columnInfo) {
        // Province and city spinners built the same way as the station row; the stored value is
        // "provinceAdCode-cityAdCode".
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        //获取columnName : 前台展示
        if (columnName != null && columnName.endsWith("代码")) {
            columnName = columnName.substring(0, columnName.lastIndexOf("代码"));
        }

        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_province_city_pick, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        MaterialSpinner mssProvince = inputView.findViewById(R.id.sp_1);
        MaterialSpinner mssCity = inputView.findViewById(R.id.sp_2);
        mssProvince.setHint("请选择");
        mssCity.setHint("请选择");
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        setProvince(mssProvince, mssCity, columnInfo);

        // A province choice records the province, then loads or reuses its cities, which also
        // selects and records a city.
        mssProvince.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<AreaInfo>) (view, pos, id, provinceInfo) -> {
            refreshAddHolderMap(provinceInfo, columnInfo, null);
            //请求对应的城市列表
            setCity(provinceInfo, mssCity, columnInfo);
        });
        mssCity.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<AreaInfo>) (view, pos, id, cityInfo) -> {
            refreshAddHolderMap(null, columnInfo, cityInfo);
        });
        inputView.setTag(fieldName);
        return inputView;
    }

    /**
     * The province list is shared across address fields and fetched only while empty.
     */
    private void setProvince(MaterialSpinner mssProvince, MaterialSpinner mssCity, ColumnInfo columnInfo) {
        if (provinceList.size() > 0) {
            initProvinceData(mssProvince, mssCity, columnInfo);
        } else {
            apiService.getProvince()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<AreaInfo>>>() {
                        @Override
                        protected void handleResponse(BaseResponse<List<AreaInfo>> response) {
                            if (Quicker.somethingHappened(response)) {
                                return;
                            }
                            List<AreaInfo> provinceInfoList = response.getResultInfo();
                            if (provinceInfoList != null && provinceInfoList.size() > 0) {
                                //api获取省份
                                provinceList.clear();
                                provinceList.addAll(provinceInfoList);
                                initProvinceData(mssProvince, mssCity, columnInfo);
                            }
                        }
                    });
        }
    }

    /**
     * Preselects the stored province from the part before the first dash, for example "P1" in
     * "P1-C1", and then loads its cities; matching depends on AreaInfo.equals through indexOf.
     */
    private void initProvinceData(MaterialSpinner mssProvince, MaterialSpinner mssCity, ColumnInfo columnInfo) {
        mssProvince.setItems(provinceList);
        Object valueObj = valueMap.get(columnInfo.getFieldName());
        if (valueObj != null) {
            String value = valueObj.toString();
            AreaInfo provinceInfo = new AreaInfo();
            String[] valuesArr = value.split("-");
            provinceInfo.setAdCode(valuesArr.length > 0 ? valuesArr[0] : "-110");
            int index = provinceList.indexOf(provinceInfo);
            if (index >= 0 && index < provinceList.size()) {
                //定位到提取到的省份
                mssProvince.setSelectedIndex(index);
                AreaInfo province = provinceList.get(index);
                setCity(province, mssCity, columnInfo);
            }
        }
    }

    /**
     * Cached cities are reused per province adCode; otherwise they are fetched and cached. In both
     * cases the city at the spinner's current index is recorded with the province.
     */
    private void setCity(AreaInfo provinceInfo, MaterialSpinner mssCity, ColumnInfo columnInfo) {
        if (provinceInfo == null) return;
        List<AreaInfo> cityList = provinceCityMap.get(provinceInfo.getAdCode());
        if (cityList != null && cityList.size() > 0) {
            initCityData(mssCity, columnInfo, cityList);
            //缓存地址结构信息
            refreshAddHolderMap(provinceInfo, columnInfo, cityList.get(mssCity.getSelectedIndex()));
        } else {
            apiService.getCities(provinceInfo.getAdCode())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<AreaInfo>>>() {
                        @Override
                        protected void handleResponse(BaseResponse<List<AreaInfo>> response) {
                            if (Quicker.somethingHappened(response)) {
                                return;
                            }
                            List<AreaInfo> cityInfoList = response.getResultInfo();
                            if (cityInfoList != null && cityInfoList.size() > 0) {
                                String adCode = provinceInfo.getAdCode();
                                provinceCityMap.remove(adCode);
                                provinceCityMap.put(adCode, cityInfoList);
                                initCityData(mssCity, columnInfo, cityInfoList);
                                //缓存地址结构信息
                                refreshAddHolderMap(provinceInfo, columnInfo, cityInfoList.get(mssCity.getSelectedIndex()));
                            }
                        }
                    });
        }
    }

    /**
     * Starts at the first city and moves to the stored city code, the part after the dash, when it
     * belongs to this list.
     */
    private void initCityData(MaterialSpinner mssCity, ColumnInfo columnInfo, List<AreaInfo> cityList) {
        mssCity.setItems(cityList);
        mssCity.setSelectedIndex(0);
        Object valueObj = valueMap.get(columnInfo.getFieldName());
        if (valueObj != null) {
            String value = valueObj.toString();
            AreaInfo tmpCity = new AreaInfo();
            String[] valuesArr = value.split("-");
            tmpCity.setAdCode(valuesArr.length > 1 ? valuesArr[1] : "-111");  //存在前面-110情况
            int index = cityList.indexOf(tmpCity);
            if (index >= 0 && index < cityList.size()) {
                mssCity.setSelectedIndex(index);
            }
        }
    }

    /**
     * Same merge rule as refreshStationHolderMap: the pair is stored as "province-city" only when
     * the city's parent adCode equals the province's adCode, so a city left over from another
     * province is never saved.
     */
    private void refreshAddHolderMap(AreaInfo provinceInfo, ColumnInfo columnInfo, AreaInfo cityInfo) {
        String fieldName = columnInfo.getFieldName();
        AddressDataHolder addressDataHolder = addressDataHolderMap.get(fieldName);
        if (addressDataHolder == null) {
            addressDataHolder = new AddressDataHolder();
        }
        addressDataHolder.setColumnInfo(columnInfo);
        if (provinceInfo != null) {
            addressDataHolder.setProvince(provinceInfo);
        }
        if (cityInfo != null) {
            addressDataHolder.setCity(cityInfo);
        }
        addressDataHolderMap.remove(columnInfo.getFieldName());
        addressDataHolderMap.put(columnInfo.getFieldName(), addressDataHolder);
        provinceInfo = addressDataHolder.getProvince();
        cityInfo = addressDataHolder.getCity();
        if (provinceInfo != null && cityInfo != null
                && provinceInfo.getAdCode().equals(cityInfo.getParentAdCode())) {
            //是对应关系才放进valueMap
            valueMap.put(fieldName, String.format("%s-%s", provinceInfo.getAdCode(), cityInfo.getAdCode()));
        }
    }

    //是或否的选择项
    private View getSingleSelectView(ColumnInfo columnInfo) {
        // Yes/no row: a stored String "1" checks yes and any other String checks no. A null value
        // clears the group, and other types leave it as the layout set it.
        final String fieldName = columnInfo.getFieldName();
        String columnName = columnInfo.getColumnName();
        boolean isRequired = columnInfo.isRequired();
        View inputView = View.inflate(this, R.layout.view_singel_select, null);
        ImageView ivNecessary = inputView.findViewById(R.id.iv_necessary);
        TextView tvLabel = inputView.findViewById(R.id.tv_label);
        RadioGroup radioGroup = inputView.findViewById(R.id.radio_group);
        ivNecessary.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
        tvLabel.setText(columnName);
        Object value = valueMap.get(fieldName);
        if (value == null) {
            radioGroup.clearCheck();
        }
        if (value instanceof String) {
            radioGroup.check("1".equals(value) ? R.id.rb_yes : R.id.rb_no);
        }
        // The listener is attached after the initial check, so loading never writes; only user
        // changes store "1" or "0".
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            radioGroup.check(checkedId);
            valueMap.put(fieldName, checkedId == R.id.rb_yes ? "1" : "0");
        });
        inputView.setTag(fieldName);
        return inputView;
    }


    /**
     * The save button shows only for the ENTERPRISE role; other roles keep it in the layout but
     * invisible.
     */
    private View getSaveView() {
        View view = View.inflate(this, R.layout.view_save, null);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        if ("ENTERPRISE".equals(loginAccount.getRoleType())) {
            tvConfirm.setVisibility(View.VISIBLE);
        } else {
            tvConfirm.setVisibility(View.INVISIBLE);
        }
        tvConfirm.setOnClickListener(view1 -> {
            // The time is updated on every tap, so a tap within 800 ms of the previous one is
            // ignored. For example, taps at 0, 500 and 1000 ms save once, because each later tap
            // comes 500 ms after the one before it.
            if (System.currentTimeMillis() - lastClickTime > 800) {
                saveInfo();
            }
            lastClickTime = System.currentTimeMillis();
        });
        return view;
    }

    /**
     * Validates, fills in picture ids, adds the company id when needed and posts valueMap; on
     * success it returns RESULT_OK and closes.
     */
    private void saveInfo() {
        //必填校验
        for (ColumnInfo columnInfo : columnList) {
            if (columnInfo.isIsShow() == false) {
                continue;
            }
            if (columnInfo.isRequired() == false) {
                continue;
            }
            //获取fieldName
            String fieldName = columnInfo.getFieldName();
            // Fields in either disable list skip the required check in every table, not only in
            // the two tables where they are locked.
            if (AppUtilKt.getInputDisableList().contains(fieldName)
                    || AppUtilKt.getPickDisableList().contains(fieldName)) {
                //设置不参加必填校验
                continue;
            }
            Object value = valueMap.get(fieldName);
            if (value == null || "".equals(value)) {
                String elementType = columnInfo.getCtrlElementType();
                // Empty picture fields are left to checkFileColumnDataOk, which also counts ids
                // uploaded but not yet joined into valueMap.
                if ("08".equals(elementType)) {
                    //图片
                    continue;
                }
                ToastUtils.showShortToast(getApplicationContext(), String.format("'%s'", columnInfo.getColumnName()));
                return;
            }
            String elementType = columnInfo.getCtrlElementType();
            int fieldLength = columnInfo.getFieldLength();
            // The length limit is checked only on required single-line and multi-line inputs,
            // because optional columns are skipped earlier. For example, an 11-character value
            // with a field length of 10 is refused.
            if (("01".equals(elementType) || "02".equals(elementType))
                    && value.toString().length() > fieldLength) {
                //只针对单行or多行输入框
                ToastUtils.showShortToast(getApplicationContext(), String.format("'%s'长度不得超出%s位", columnInfo.getColumnName(), fieldLength));
                return;
            }
        }

        // This must run before serialising, because it writes the joined picture ids into
        // valueMap.
        if (!checkFileColumnDataOk()) {
            return;
        }

        CommonRequest commonRequest = new CommonRequest(tableName, "ID", companyPartyId);
        List<JSONObject> dataList = new ArrayList<>();
        // For tables other than nb_dwjbxx and yt_csjbxx, the row is tied to the company by setting
        // DWID.
        if (!"nb_dwjbxx".equals(tableName) && !"yt_csjbxx".equals(tableName)) {
            valueMap.put("DWID", companyPartyId);
        }
        // The whole map, including hidden and untouched fields, is turned into one fastjson object
        // through a JSON string round trip.
        dataList.add(JSON.parseObject(JSON.toJSONString(valueMap)));
        commonRequest.setDataList(dataList);
        apiService.saveInfoCommon(commonRequest).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    protected void handleResponse(BaseResponse response) {
                        if (Quicker.somethingHappened(response)) {
                            ToastUtils.showShortToast(getApplicationContext(), R.string.save_failed);
                            return;
                        }
                        ToastUtils.showShortToast(getApplicationContext(), R.string.save_successful);
                        CommonAddActivity.this.setResult(RESULT_OK);
                        CommonAddActivity.this.finish();
                    }
                });
    }

    /**
     * Clicks on this screen are wired through lambdas, so this handler does nothing.
     */
    @Override
    public void onClick(View v) {

    }


    private void uploadPicture(String fieldName) {
        List<MultipartBody.Part> requestParts = new ArrayList<>();
        final PictureDataHolder dataHolder = pictureHolderMap.get(fieldName);
        if (dataHolder == null) {
            return;
        }
        ArrayList<ImageItem> imageItems = dataHolder.getImageItemList();
        if (imageItems == null || imageItems.size() <= 0) {
            return;
        }

        // sentItems is filled in step with requestParts, so index i of the response lines up with
        // the i-th item sent; a file that fails to compress is left out of both lists.
        final List<ImageItem> sentItems = new ArrayList<>();
        for (ImageItem item : imageItems) {
            // Items whose path starts with "http" came from getFiles, and items with a pid were
            // uploaded by an earlier pick; both are on the server, so only new local picks are
            // compressed and sent. All new files go out in one multipart request.
            if (item.path.startsWith("http") || item.pid != null) {
                continue;
            }
            File file = ImageUtil.getCompressFile(CommonAddActivity.this, item.path);
            if (file != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                requestParts.add(part);
                sentItems.add(item);
            }
        }

        // Sent even when every image was skipped, in which case the part list is empty.
        apiService.uploadFiles(requestParts, "jpg").subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<FileInfo>>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<List<FileInfo>> response) {
                        if (Quicker.somethingHappened(response)) {
                            ToastUtils.showShortToast(getApplicationContext(), "图片上传失败");
                            return;
                        }
                        List<FileInfo> fileInfoList = response.getResultInfo();
                        // Returned file ids (one per part, in order) are appended to the ids this
                        // field already held and given to the sent items, so a delete can drop them;
                        // checkFileColumnDataOk joins them at save time.
                        ArrayList<String> idList = dataHolder.getIdList();
                        // For example, with one server image and two new picks, the two returned
                        // ids are appended to the list and given to the two new items in order.
                        for (int i = 0; i < fileInfoList.size(); i++) {
                            idList.add(fileInfoList.get(i).getId());
                            sentItems.get(i).pid = fileInfoList.get(i).getId();
                        }
                        dataHolder.setIdList(idList);
                        pictureHolderMap.put(fieldName, dataHolder);
                    }
                });
    }

    /**
     * Returns false and shows the column name when a required picture field has neither a stored
     * value nor any id. Otherwise it replaces each picture field's value with its ids joined by
     * commas, for example ["a","b"] gives "a,b".
     */
    private boolean checkFileColumnDataOk() {
        if (!pictureHolderMap.isEmpty()) {
            Set<String> keySet = pictureHolderMap.keySet();
            for (String fieldName : keySet) {
                Object value = valueMap.get(fieldName);
                PictureDataHolder pictureDataHolder = pictureHolderMap.get(fieldName);
                if (pictureDataHolder == null) {
                    continue;
                }
                ColumnInfo columnInfo = pictureDataHolder.getColumnInfo();
                ArrayList<String> idList = pictureDataHolder.getIdList();
                if (columnInfo.isRequired()) {
                    // A stored value from the loaded row satisfies the check even when idList is
                    // empty, and the join below then overwrites it with an empty string.
                    if ((value == null || "".equals(value)) && idList.size() == 0) {
                        ToastUtils.showShortToast(getApplicationContext(), String.format("'%s'", pictureHolderMap.get(fieldName).getColumnInfo().getColumnName()));
                        return false;
                    }
                    valueMap.put(fieldName, listToString(idList, ','));
                    continue;
                }
                // Optional picture fields are written back as they stand, so deleting every picture
                // clears the field.
                if (idList == null) {
                    continue;
                }
                valueMap.put(fieldName, listToString(idList, ','));
            }
        }
        return true;
    }

    /**
     * Loads the enum items for a column range, sorts them by code id as strings (so "10" comes
     * before "2") and preselects the item whose code id equals the stored value.
     */
    private void setPickItems(MaterialSpinner materialSpinner, String columnRange, String fieldName) {
        apiService.getEnumList(columnRange).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<CommonEnum>>>() {
                    @Override
                    protected void handleResponse(BaseResponse<List<CommonEnum>> response) {
                        if (Quicker.somethingHappened(response)) {
                            return;
                        }
                        List<CommonEnum> commonEnumList = response.getResultInfo();
                        Collections.sort(commonEnumList, (o1, o2) -> o1.getCodeId().compareTo(o2.getCodeId()));
                        //请求成功
                        materialSpinner.setItems(commonEnumList);
                        for (int i = 0; i < commonEnumList.size(); i++) {
                            // equals compares against the raw map value, so only a stored String
                            // with the same text selects an item.
                            if (commonEnumList.get(i).getCodeId().equals(valueMap.get(fieldName))) {
                                materialSpinner.setSelectedIndex(i);
                            }
                        }
                    }
                });
    }

    /**
     * Joins the non-null, non-empty entries with the separator and drops the final one. For
     * example, ["a","","b"] gives "a,b", and an empty list gives "".
     */
    public String listToString(List stringList, char separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < stringList.size(); i++) {
            Object value = stringList.get(i);
            if (value == null || value.toString().length() <= 0) {
                continue;
            }
            result.append(value);
            result.append(separator);
        }
        if (result.length() > 0) {
            return result.toString().substring(0, result.toString().length() - 1);
        }
        return result.toString();
    }
}
