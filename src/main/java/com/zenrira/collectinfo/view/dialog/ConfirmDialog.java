/*
 * Builds a message dialog with an optional title and up to two buttons. Callers set text, sizes,
 * gravity, padding and listeners on the Builder, then call create, which inflates the alert-box
 * layout, applies those settings to its views and wires the buttons. A bit mask picks which
 * buttons appear, and hiding either button also hides the divider between them. Each shown button
 * dismisses the dialog before calling its listener.
 */
package com.zenrira.collectinfo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.Quicker;

public class ConfirmDialog extends BaseDialog {

    /**
     * Bit flags for create(int); they use distinct bits so they can be OR-ed, giving 3 for both
     * buttons.
     */
    public static final int BUTTON_NEGATIVE = 2;
    public static final int BUTTON_POSITIVE = 1;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;

        private String confirmText;
        private String cancelText;

        private String titleText;
        private String message;
        /**
         * Text sizes are applied in sp; minHeight and the two paddings are passed through
         * Quicker.dp2px before use, and the paddings default to 0.
         */
        private int messageTextSize = 16;
        private int titleTextSize = 18;
        private int messageGravity = Gravity.CENTER;
        private int minHeight = 100;
        private int paddingTop;
        private int paddingBottom;

        /**
         * Either listener may stay null, in which case its button only dismisses the dialog.
         */
        private DialogInterface.OnClickListener onCancelListener;
        private DialogInterface.OnClickListener onConfirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageResId) {
            this.message = (String) context.getText(messageResId);
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setMessageTextSize(int messageTextSize) {
            this.messageTextSize = messageTextSize;
            return this;
        }

        public Builder setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        /**
         * A null label leaves the layout's own button text in place.
         */
        public Builder setPositive(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setNegative(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setMessageMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        /**
         * Only the message's top and bottom padding can be set; create fixes its left and right
         * padding at 10.
         */
        public Builder setPaddingTopAndBottom(int top, int bottom) {
            this.paddingTop = top;
            this.paddingBottom = bottom;
            return this;
        }

        public ConfirmDialog create() {
            // Shows both buttons.
            return create(BUTTON_POSITIVE | BUTTON_NEGATIVE);
        }

        /**
         * A button appears only when its bit is set in maskButtons; for example
         * create(BUTTON_POSITIVE) gives 1 & 2 = 0, so the cancel button and the divider are
         * hidden. Each call inflates a fresh layout and dialog, so one Builder can create several
         * dialogs.
         */
        public ConfirmDialog create(int maskButtons) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.Theme_AlertBox_Dialog);
            // Inflated with a null parent; layout params are supplied later when the view is set
            // as content.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_alert_box, null);

            TextView tvTitle = layout.findViewById(R.id.tv_title);
            View vTitleLine = layout.findViewById(R.id.v_title_line);

            TextView tvMessage = layout.findViewById(R.id.tv_message);
            tvMessage.setMinHeight(Quicker.dp2px(context, minHeight));
            tvMessage.setPadding(Quicker.dp2px(context, 10.0f), Quicker.dp2px(context, paddingTop),
                    Quicker.dp2px(context, 10.0f), Quicker.dp2px(context, paddingBottom));

            Button btnCancel = layout.findViewById(R.id.btn_cancel);
            View vDivider = layout.findViewById(R.id.line_button_divider);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);

            // A null or empty title hides both the title and the line under it.
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
                vTitleLine.setVisibility(View.GONE);
            } else {
                tvTitle.setText(titleText);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            }

            tvMessage.setText(message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            // Gravity is applied both to the view's layout params, placing it in its parent, and
            // to the text inside it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = messageGravity;
            tvMessage.setLayoutParams(layoutParams);
            tvMessage.setGravity(messageGravity);

            if ((BUTTON_POSITIVE & maskButtons) == BUTTON_POSITIVE) {
                if (confirmText != null)
                    btnConfirm.setText(confirmText);
                // The dialog is dismissed before the listener runs, and the listener receives
                // DialogInterface.BUTTON_POSITIVE, not this class's BUTTON_POSITIVE constant.
                btnConfirm.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (onConfirmListener != null) {
                        onConfirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                // The divider is hidden whenever either button is hidden.
                btnConfirm.setVisibility(View.GONE);
                vDivider.setVisibility(View.GONE);
            }

            if ((BUTTON_NEGATIVE & maskButtons) == BUTTON_NEGATIVE) {
                if (cancelText != null)
                    btnCancel.setText(cancelText);
                btnCancel.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (onCancelListener != null) {
                        onCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                btnCancel.setVisibility(View.GONE);
                vDivider.setVisibility(View.GONE);
            }

            // Touching outside cancels the dialog without calling either button listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
