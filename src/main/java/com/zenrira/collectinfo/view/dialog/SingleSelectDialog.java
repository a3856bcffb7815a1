/*
 * Builds a dialog of tappable text rows in code. Builder collects a title, item texts, an item
 * colour and a click listener; create lays them out in a white vertical LinearLayout with a
 * divider before each item and returns the dialog, which closes on a row tap or a touch outside.
 */
package com.zenrira.collectinfo.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.Quicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of choices. A tap closes the dialog and hands the tapped item view, whose tag is
 * its Integer index, to the listener. Built only through Builder.create.
 */
public class SingleSelectDialog extends BaseDialog {

    public SingleSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String titleText;
        /**
         * Starts empty so create works without setDatas; create walks this list, so it must not be
         * set to null.
         */
        private List<String> datas = new ArrayList<>();
        private int itemTextColor = Color.BLACK;
        /**
         * The row click handlers read this field when tapped, not at create, so setting a new
         * listener on the builder later also changes dialogs already created.
         */
        private View.OnClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDatas(List<String> datas) {
            this.datas = datas;
            return this;
        }

        public Builder setItemTextColor(int itemTextColor) {
            this.itemTextColor = itemTextColor;
            return this;
        }

        public Builder setOnItemClickListener(View.OnClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public SingleSelectDialog create() {
            final SingleSelectDialog dialog = new SingleSelectDialog(context, R.style.Theme_AlertBox_Dialog);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);

            // A null or empty title adds no title row.
            if (!TextUtils.isEmpty(titleText)) {
                TextView tvTitle = createRow(titleText, Color.BLACK, 18);
                layout.addView(tvTitle);
            }
            for (int i = 0; i < datas.size(); i++) {
                // A divider precedes every item: a title with two items gives title, divider, item
                // 0, divider, item 1; with no title the dialog opens with a divider.
                layout.addView(createDivider());
                TextView tvItem = createRow(datas.get(i), itemTextColor, 16);
                // The tag is the row's index as an Integer, which the listener reads from the
                // clicked view to know which item was chosen.
                tvItem.setTag(i);
                tvItem.setOnClickListener(v -> {
                    // The dialog closes first, even when no listener is set.
                    dialog.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                });
                layout.addView(tvItem);
            }
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private TextView createRow(String text, int color, int textSizeSp) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            textView.setGravity(Gravity.CENTER);
            // 48 dp through dp2px; at density 2.0 that is 96 px.
            textView.setMinHeight(Quicker.dp2px(context, 48));
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return textView;
        }

        private View createDivider() {
            View divider = new View(context);
            divider.setBackgroundColor(Color.LTGRAY);
            // The divider is one pixel tall whatever the screen density.
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return divider;
        }
    }
}
