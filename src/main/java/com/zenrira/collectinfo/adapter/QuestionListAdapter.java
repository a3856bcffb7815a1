/*
 * Binds Question objects into RecyclerView rows that share one layout and are filled by question
 * kind: radio buttons for single choice, checkboxes for multiple choice, or key/value text fields
 * for fill-in. Each row also has a title that may end in a tappable legal-basis link, an image
 * grid or video player, and a submit footer that only the last row can show. Answers are written
 * back into the model objects, so the caller reads results from its own list. Notice visibility
 * and the last tapped single-choice index are kept per position in showNoticeSet and clickedArr,
 * so they survive view recycling. Clicks leave through listener interfaces the caller sets.
 */
package com.zenrira.collectinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.interfaces.MyTextWatcher;
import com.zenrira.collectinfo.interfaces.URLSpanNoUnderline;
import com.zenrira.collectinfo.model.CommonMediaFile;
import com.zenrira.collectinfo.model.FillBlankOption;
import com.zenrira.collectinfo.model.Question;
import com.zenrira.collectinfo.model.QuestionTypedElement;
import com.zenrira.collectinfo.model.SelectionOption;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.CustomGridView;
import com.zenrira.collectinfo.view.SampleCoverVideo;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description 题目展示容器
 */
public class QuestionListAdapter extends RecyclerView.Adapter {


    /**
     * Held weakly so the adapter does not keep the Activity reachable; activity.get() supplies the
     * context for new RadioButtons, CheckBoxes, the editable picture adapter and fullscreen video,
     * so binding needs the Activity still alive.
     */
    private WeakReference<Activity> activity;
    /**
     * Held by reference as passed in; option listeners, text watchers and the video delete button
     * write answers into these Question objects.
     */
    private List<Question> dataList;
    /**
     * Read only when the last row is bound and again when the submit button is tapped.
     */
    private boolean showSubmitBtn;
    /**
     * In read-only mode options cannot be toggled, fill-in fields are disabled, images use
     * CirclePictureAdapter, and the video delete button, notice and submit footer are hidden.
     */
    private boolean isReadOnly;

    //已显示法律依据的题目
    private Set<Integer> showNoticeSet = new HashSet<>();
    //单选题已点击选项的下标
    private SparseArray<String> clickedArr = new SparseArray<>();
    /**
     * Each callback below is optional: every call site checks for null before invoking it.
     */
    private OnPictureClickListener onPictureItemClickCallback;
    private OnSubmitClickListener onSubmitClickListener;
    private OnLawsNoticeClickListener onLawsNoticeClickListener;
    private OnPicDeleteListener onPicDeleteListener;

    public QuestionListAdapter(List<Question> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Only the last row carries the submit footer, so only that row is rebound.
     */
    public void setShowSubmitBtn(boolean showSubmitBtn) {
        this.showSubmitBtn = showSubmitBtn;
        notifyItemChanged(dataList.size() - 1);
    }

    /**
     * Every row's controls depend on this flag, so all rows are rebound.
     */
    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout serves every view type; viewType is ignored here and the row's content
        // is built in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_question_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        Context context = holder.itemView.getContext();
        Question question = dataList.get(position);
        // A null question stops binding before any view is touched, so the holder's views stay as
        // they were.
        if (question == null) {
            return;
        }
        // For example, an order number of 3 is shown as "3. ".
        viewHolder.tvNo.setText(String.format("%s. ", question.getOrderNum()));
        QuestionTypedElement element = question.getElement();
        if (element == null) {
            return;
        }

        /**
         * 根据类型进行相应的展示
         */
        boolean allowed = element.getImgUploadAllowed();
        // The notice shows only when image upload is allowed and an earlier selection put this
        // position in showNoticeSet.
        if (allowed) {
            viewHolder.tvNotice.setVisibility(showNoticeSet.contains(position) ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.tvNotice.setVisibility(View.GONE);
        }
        // getItemViewType returns the question's element type: 0 builds choice controls and 1
        // builds fill-in fields. Any other value, including -1 for a null question, skips both
        // branches.
        int elementType = getItemViewType(position);
        if (elementType == 0) {
            //单选复选
            List<SelectionOption> options = element.getSelectionItems();
            // Within choice questions, element type 0 means single choice and 1 means multiple
            // choice; 2 only clears the group.
            if (element.getType() == 0) {
                //单选
                refreshSingleSelect(viewHolder, options, position, allowed);
            } else if (element.getType() == 1) {
                //复选
                refreshMultiSelect(viewHolder, options, position, allowed);
            } else if (element.getType() == 2) {
                //判断
                viewHolder.radioGroup.removeAllViews();
            }
        } else if (elementType == 1) {
            refreshInputQuestion(viewHolder, context, element);
            // The group is cleared so a recycled holder does not keep options from a choice
            // question it showed before.
            viewHolder.radioGroup.removeAllViews();
        }

        refreshLegalRule(position, viewHolder, context, element);

        // Also rebuilds the question's local image list, which the editable NinePictureAdapter
        // below displays.
        List<CommonMediaFile> images = convertImageFiles(question, element);

        if (isReadOnly) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.customGridView.getLayoutParams();
            // Read-only spacing: 6dp on the left and top, none on the right, and 20dp at the
            // bottom.
            params.setMargins(Quicker.dp2px(context, 6), Quicker.dp2px(context, 6),
                    0, Quicker.dp2px(context, 20));
            viewHolder.customGridView.setLayoutParams(params);
            //只读状态
            CirclePictureAdapter adapter = new CirclePictureAdapter(images);
            viewHolder.customGridView.setAdapter(adapter);
            // Overrides the notice visibility set at the start of binding, so read-only rows never
            // show it.
            viewHolder.tvNotice.setVisibility(View.GONE);
        } else {
            //可编辑
            NinePictureAdapter adapter = new NinePictureAdapter(activity.get(), question.getLocalImagList());
            // The delete callback fires only when the element has server images. It reports a
            // CommonMediaFile carrying just the id taken from the deleted item's pid, together
            // with this row's position.
            adapter.setOnPictureDeleteListener(item -> {
                if (images != null && images.size() > 0) {
                    CommonMediaFile mediaFile = new CommonMediaFile();
                    mediaFile.setId(item.pid);
                    if (onPicDeleteListener != null) {
                        onPicDeleteListener.onPicDelete(mediaFile, position);
                    }
                }
            });
            viewHolder.customGridView.setAdapter(adapter);
        }
        // The callback receives two indexes: position is the row, and position1 is the tapped cell
        // in the grid.
        viewHolder.customGridView.setOnItemClickListener((parent, view, position1, id) -> {
            if (onPictureItemClickCallback != null) {
                onPictureItemClickCallback.onPictureClick(position, position1);
            }
        });
        // Set before refreshVideo, which hides the grid again when the element has a video;
        // calling them in the other order would let the grid show beside the player.
        viewHolder.customGridView.setVisibility(element.getImgUploadAllowed() ? View.VISIBLE : View.GONE);

        refreshVideo(position, viewHolder, question, element);
        refreshSubmitBtnState(position, viewHolder);
    }

    /**
     * 刷新视频
     */
    private void refreshVideo(int position, MyViewHolder viewHolder, Question question, QuestionTypedElement element) {
        // A video replaces the image grid: the grid is hidden and the player's parent container is
        // shown. Without a video, only that container is hidden.
        CommonMediaFile video = element.getVideo();
        if (video != null) {
            //展示视频
            viewHolder.customGridView.setVisibility(View.GONE);
            ((View) viewHolder.scv.getParent()).setVisibility(View.VISIBLE);

            String videoUrl = video.getFilePath();
            // The same file path serves as both the cover image source and the lazily loaded
            // playback URL.
            viewHolder.scv.loadCoverImage(videoUrl, R.color.black);
            viewHolder.scv.setUpLazy(videoUrl, true, null, null, "");
            viewHolder.scv.getTitleTextView().setVisibility(View.INVISIBLE);
            viewHolder.scv.getBackButton().setVisibility(View.GONE);
            // Fullscreen playback is opened in the held Activity.
            viewHolder.scv.getFullscreenButton().setOnClickListener(v -> viewHolder.scv.startWindowFullscreen(activity.get(), false, true));
            viewHolder.scv.setAutoFullWithSize(true);
            viewHolder.scv.setReleaseWhenLossAudio(true);
            viewHolder.scv.setShowFullAnimation(true);

            viewHolder.ivVideoDelete.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
            // Deleting clears the video on the element and rebinds the row. The rebind takes the
            // no-video branch, and the grid's visibility falls back to the upload flag.
            viewHolder.ivVideoDelete.setOnClickListener(v -> {
                element.setVideo(null);
                question.setElement(element);
                notifyItemChanged(position);
            });
        } else {
            ((View) viewHolder.scv.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * 获取图片
     */
    private List<CommonMediaFile> convertImageFiles(Question question, QuestionTypedElement element) {
        // When the element has server images, the question's local list is cleared and refilled
        // with one ImageItem per file (pid from the id, path from the file path), so repeated
        // binds never duplicate entries. For example, two server images leave exactly two items
        // after every bind. When there are no images, the local list is untouched and the null or
        // empty list is returned.
        List<CommonMediaFile> images = element.getImages();
        if (images != null && images.size() > 0) {
            List<ImageItem> localImagList = question.getLocalImagList();
            localImagList.clear();
            for (CommonMediaFile mediaFile : images) {
                ImageItem imageItem = new ImageItem();
                imageItem.pid = mediaFile.getId();
                imageItem.path = mediaFile.getFilePath();
                localImagList.add(imageItem);
            }
            question.setLocalImagList(localImagList);
        }
        return images;
    }


    /**
     * 底部按钮显示状态
     */
    private void refreshSubmitBtnState(int position, MyViewHolder holder) {
        // The footer is the parent of tvSubmit; every row except the last hides it.
        if (position != dataList.size() - 1) {
            //中间位置
            ((View) holder.tvSubmit.getParent()).setVisibility(View.GONE);
            return;
        }
        if (isReadOnly) {
            ((View) holder.tvSubmit.getParent()).setVisibility(View.GONE);
            return;
        }
        ((View) holder.tvSubmit.getParent()).setVisibility(showSubmitBtn ? View.VISIBLE : View.INVISIBLE);
        ((View) holder.tvSubmit.getParent()).setEnabled(showSubmitBtn);
        // The flag is read again at tap time, so a later setShowSubmitBtn(false) blocks submission
        // even before this row is rebound.
        holder.tvSubmit.setOnClickListener(v -> {
            if (showSubmitBtn && onSubmitClickListener != null) {
                onSubmitClickListener.onSubmit();
            }
        });
    }


    /**
     * 标题后面间接法律依据
     */
    private void refreshLegalRule(int position, MyViewHolder holder, Context context, QuestionTypedElement element) {
        // A non-empty hint switches the title to the linked form. LinkMovementMethod is what lets
        // the clickable span receive taps.
        if (!TextUtils.isEmpty(element.getHint())) {
            holder.tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvTitle.setText(getSpannableStringBuilder(position, context));
        } else {
            holder.tvTitle.setText(element.getTitle());//完整标题不要截取加载l法律依据
        }
    }

    /**
     * 单选框状态
     */
    private void refreshSingleSelect(MyViewHolder holder, List<SelectionOption> options, int position, boolean allowed) {
        // The old listener is removed before clearCheck, because clearCheck fires it with -1 and
        // would mark every option of the previous binding unchecked.
        holder.radioGroup.setOnCheckedChangeListener(null);
        holder.radioGroup.clearCheck();
        holder.radioGroup.removeAllViews();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            final SelectionOption option = options.get(i);
            RadioButton radioButton = new RadioButton(activity.get());
            // The id equals the option index, so checkedId in the group listener maps straight
            // back into options.
            radioButton.setId(i);
            radioButton.setClickable(!isReadOnly);
            radioButton.setText(option.getOptionText());
            radioButton.setChecked(option.getChecked());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            radioButton.setLayoutParams(params);
            holder.radioGroup.addView(radioButton);
            final String optionIndex = String.valueOf(i);
            // Returning true consumes every touch in read-only mode, so taps cannot change the
            // selection.
            radioButton.setOnTouchListener((v, event) -> isReadOnly);
            //可以点击同一个单选取消勾选
            radioButton.setOnClickListener(v -> {
                String clickedIndex = clickedArr.get(position);
                if (optionIndex.equals(clickedIndex)) {
                    clickedArr.delete(position);
                    holder.radioGroup.clearCheck();
                } else {
                    clickedArr.put(position, optionIndex);
                }
            });
        }
        // Attached after the buttons are restored so restoring does not fire it. Each option's
        // flag becomes index == checkedId. The notice result never turns back to false once true,
        // so the last pass through the loop decides visibility and showNoticeSet membership.
        holder.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            boolean showNotice = false;
            for (int index = 0; index < options.size(); index++) {
                SelectionOption selectionOption = options.get(index);
                selectionOption.setChecked(index == checkedId);
                showNotice = checkSingleShowNotic(showNotice, selectionOption);
                holder.tvNotice.setVisibility(showNotice && allowed ? View.VISIBLE : View.GONE);
                if (showNotice) {
                    showNoticeSet.add(position);
                } else {
                    showNoticeSet.remove(position);
                }
            }
        });
    }

    //单选是否显示法律依据
    private boolean checkSingleShowNotic(boolean showNotice, SelectionOption selectionOption) {
        // Turns true when an option is correct but unchecked, and stays true for the rest of the
        // pass. Example: A correct, B wrong, with B chosen: A is correct and unchecked, so the
        // result is true and the notice shows.
        boolean correct = selectionOption.getCorrect();
        boolean checked = selectionOption.getChecked();
        if (correct && !showNotice) {
            showNotice = !checked;
        }
        return showNotice;
    }

    /**
     * 复选框状态
     */
    private void refreshMultiSelect(MyViewHolder holder, List<SelectionOption> options, int position, boolean allowed) {
        // Cleared first so a recycled holder drops its previous options.
        holder.radioGroup.setOnCheckedChangeListener(null);
        holder.radioGroup.clearCheck();
        holder.radioGroup.removeAllViews();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            final SelectionOption option = options.get(i);
            CheckBox checkBox = new CheckBox(activity.get());
            // The id equals the option index, so buttonView.getId() finds this option again in the
            // listener below.
            checkBox.setId(i);
            checkBox.setClickable(!isReadOnly);
            // The checked state is restored before the listener is attached, so restoring does not
            // write back to the model or recompute the notice.
            checkBox.setChecked(option.getChecked());
            checkBox.setText(option.getOptionText());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            checkBox.setLayoutParams(params);
            holder.radioGroup.addView(checkBox);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SelectionOption selectionOption = options.get(buttonView.getId());
                selectionOption.setChecked(isChecked);
                // The notice is hidden first and then recomputed across all options; the last loop
                // pass sets the final visibility.
                holder.tvNotice.setVisibility(View.GONE);
                //是否已找到正确答案: over all options, so a wrong option listed before the first
                // correct one is judged too
                boolean hasCorrectOption = false;
                for (SelectionOption item : options) {
                    hasCorrectOption = hasCorrectOption || item.getCorrect();
                }
                boolean showNotice = false;
                for (int i1 = 0; i1 < options.size(); i1++) {
                    SelectionOption selectionOption1 = options.get(i1);
                    showNotice = checkMultiShowNotic(showNotice, selectionOption1, hasCorrectOption);
                    holder.tvNotice.setVisibility(showNotice && allowed ? View.VISIBLE : View.GONE);
                    if (showNotice) {
                        showNoticeSet.add(position);
                    } else {
                        showNoticeSet.remove(position);
                    }
                }
            });

        }
    }

    /**
     * When hasCorrectOption is true (the question has a correct option), any option whose checked state
     * differs from its correct flag makes the result true, and it stays true for the pass.
     * Example: A wrong, B correct, C wrong, with A and B checked: A sets it true.
     */
    private boolean checkMultiShowNotic(boolean showNotice, SelectionOption selectionOption, boolean hasCorrectOption) {
        boolean correct = selectionOption.getCorrect();
        boolean checked = selectionOption.getChecked();
        if (hasCorrectOption && (checked && !correct || !checked && correct)) {
            showNotice = true;
        } else if (correct && !showNotice) {
            showNotice = !checked;
        }
        return showNotice;
    }

    /**
     * 加载填空布局
     */
    private void refreshInputQuestion(MyViewHolder holder, Context context, QuestionTypedElement element) {
        List<FillBlankOption> fillBlankItems = element.getFillBlankItems();
        // Cleared first so a recycled holder does not keep fields from its previous question.
        holder.llInputContainer.removeAllViews();
        if (fillBlankItems == null) {
            return;
        }
        for (int i = 0; i < fillBlankItems.size(); i++) {
            FillBlankOption fillBlankOption = fillBlankItems.get(i);
            View itemInputView = LayoutInflater.from(context).inflate(R.layout.view_question_input,
                    holder.llInputContainer, false);
            TextView tv_key = itemInputView.findViewById(R.id.tv_key);
            EditText et_value = itemInputView.findViewById(R.id.et_value);
            tv_key.setText(fillBlankOption.getOptionText());
            // The stored answer is filled in before any watcher is attached, so restoring it does
            // not trigger a write-back.
            et_value.setText(fillBlankOption.getFillText());
            if (isReadOnly) {
                et_value.setEnabled(false);
                et_value.setFocusable(false);
                et_value.setKeyListener(null);
                et_value.addTextChangedListener(null);
            } else {
                // A fresh EditText is inflated on every bind, so watchers never pile up on one
                // field. Each keystroke stores the whole current text on the FillBlankOption.
                et_value.addTextChangedListener(new MyTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        super.onTextChanged(s, start, before, count);
                        if (s != null) {
                            fillBlankOption.setFillText(s.toString());
                        }
                    }
                });
            }
            holder.llInputContainer.addView(itemInputView);
        }
    }


    private SpannableStringBuilder getSpannableStringBuilder(int position, Context context) {
        // The appended marker is 6 characters long, so the span covers exactly that suffix.
        // Example: a 3-character title gives length 9 and a span from 3 to 9. The element was
        // already checked non-null before this is called.
        String content = dataList.get(position).getElement().getTitle() + "【法律依据】";
        int startIndex = content.length() - 6;
        int endIndex = content.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Overrides the span's click to report the row position to the legal-basis listener
        // instead of acting on the content string.
        builder.setSpan(new URLSpanNoUnderline(content) {

            public void onClick(View textView) {
                if (onLawsNoticeClickListener != null) {
                    onLawsNoticeClickListener.onLawsNoticeClicked(position);
                }
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_blue_0F73EE)),
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Question question = dataList.get(position);
        if (question != null) {
            return question.getElementType();
        }

        // Returned for a null question; it matches neither branch in onBindViewHolder.
        return -1;
    }

    /**
     * pos is the row position; index is the tapped cell in that row's image grid.
     */
    public interface OnPictureClickListener {
        void onPictureClick(int pos, int index);
    }

    public void setOnPictureItemClickCallback(OnPictureClickListener onPictureItemClickCallback) {
        this.onPictureItemClickCallback = onPictureItemClickCallback;
    }


    public interface OnSubmitClickListener {
        void onSubmit();
    }

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }


    /**
     * Reports the position of the row whose legal-basis link was tapped.
     */
    public interface OnLawsNoticeClickListener {
        void onLawsNoticeClicked(int position);
    }

    public void setOnLawsNoticeClickListener(OnLawsNoticeClickListener onLawsNoticeClickListener) {
        this.onLawsNoticeClickListener = onLawsNoticeClickListener;
    }

    /**
     * Looks up each row's views once, so binding can reuse them without further lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNo, tvTitle, tvNotice;
        private TextView tvSubmit;
        private SampleCoverVideo scv;
        private CustomGridView customGridView;
        private RadioGroup radioGroup;
        private LinearLayout llInputContainer;
        private View vFirstMargin;
        private ImageView ivVideoDelete;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            scv = itemView.findViewById(R.id.scv);
            ivVideoDelete = itemView.findViewById(R.id.iv_delete);
            tvNo = itemView.findViewById(R.id.tv_question_no);
            tvTitle = itemView.findViewById(R.id.tv_question_title);
            vFirstMargin = itemView.findViewById(R.id.v_first_margin);
            tvNotice = itemView.findViewById(R.id.tv_notice);
            customGridView = itemView.findViewById(R.id.custom_grid_view);
            tvSubmit = itemView.findViewById(R.id.tv_submit);
            radioGroup = itemView.findViewById(R.id.radio_group);
            llInputContainer = itemView.findViewById(R.id.ll_input_container);
        }
    }

    /**
     * Reports a deleted server image as a CommonMediaFile holding only its id, together with the
     * row position.
     */
    public interface OnPicDeleteListener {
        void onPicDelete(CommonMediaFile mediaFile, int position);
    }

    public void setOnPicDeleteListener(OnPicDeleteListener onPicDeleteListener) {
        this.onPicDeleteListener = onPicDeleteListener;
    }
}
