/*
 * Shows a dialog with a title and a single text field, and hands the trimmed text to a listener
 * when confirm is pressed. The Builder collects the title, hint and listener; create inflates the
 * input layout, wires both buttons and returns the dialog. Confirming with blank input shows a
 * toast and keeps the dialog open, while cancel just dismisses.
 */
package com.zenrira.collectinfo.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.tgcity.utils.ToastUtils;

public class InputDialog extends BaseDialog {

    /**
     * Private, so instances come only from Builder.create.
     */
    private InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * After super sets 70%, this overwrites the window width with 76% of the display width; a 1080
     * px display gives (int) 820.8 = 820 px.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager wm = getWindow() == null ? null : getWindow().getWindowManager();
        if (wm == null) {
            return;
        }
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.76f);
        getWindow().setAttributes(lp);
    }

    public interface OnTextInputCompleteListener {
        void onTextInputCompleted(String text);
    }

    public static class Builder {
        private Context context;
        private String title;
        private OnTextInputCompleteListener onTextInputCompleteListener;

        private String hint;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setOnTextInputCompleteListener(OnTextInputCompleteListener listener) {
            this.onTextInputCompleteListener = listener;
            return this;
        }

        public InputDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InputDialog dialog = new InputDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_input, null);

            final EditText etInput = layout.findViewById(R.id.et_account);
            etInput.setHint(hint);

            TextView tvTitle = layout.findViewById(R.id.tv_dialog_title);

            tvTitle.setText(title);

            Button btnCancel = layout.findViewById(R.id.btn_cancel);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);

            btnCancel.setOnClickListener(view -> dialog.dismiss());
            btnConfirm.setOnClickListener(view -> {
                // Trimmed, so input made only of spaces counts as empty.
                String inputText = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    // The hint doubles as the toast message; without a hint a fixed prompt is
                    // shown instead.
                    ToastUtils.showShortToast(context, TextUtils.isEmpty(hint) ? "请输入内容" : hint);
                    return;
                }
                // Here the listener runs before dismiss, unlike in ConfirmDialog; with a null
                // listener confirm still closes the dialog.
                if (onTextInputCompleteListener != null) {
                    onTextInputCompleteListener.onTextInputCompleted(inputText);
                }
                dialog.dismiss();
            });

            // Touches outside the dialog leave it open.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
