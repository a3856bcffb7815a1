// Stand-in for com.jaredrummler.materialspinner (MaterialSpinner): a TextView showing the
// selected item by toString(), or the hint (android:hint, app:ms_hint or setHint) while none is
// selected; a tap opens a list of the items and picking one selects it and tells the listener.
package com.jaredrummler.materialspinner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSpinner extends TextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    private final List<Object> items = new ArrayList<>();
    private int selectedIndex = -1;
    private OnItemSelectedListener listener;
    private ColorStateList itemTextColors;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int arrowSize;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = (int) (8 * density);
        if (attrs != null) {
            String auto = "http://schemas.android.com/apk/res-auto";
            int hintRes = attrs.getAttributeResourceValue(auto, "ms_hint", 0);
            String hint = hintRes != 0 ? context.getString(hintRes) : attrs.getAttributeValue(auto, "ms_hint");
            if (hint != null) {
                setHint(hint);
            }
        }
        itemTextColors = getTextColors();
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + 2 * arrowSize, getPaddingBottom());
        setOnClickListener(v -> {
            if (isEnabled() && !items.isEmpty()) {
                showList();
            }
        });
        showSelection();
    }

    public <T> void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = -1;
        showSelection();
    }

    @SafeVarargs
    public final <T> void setItems(T... array) {
        setItems(Arrays.asList(array));
    }

    public <T> List<T> getItems() {
        @SuppressWarnings("unchecked") List<T> list = (List<T>) items;
        return list;
    }

    /** Selects the item at index (-1 or an index out of range: none) without telling the listener. */
    public void setSelectedIndex(int index) {
        selectedIndex = index >= 0 && index < items.size() ? index : -1;
        showSelection();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The selected item's text, or the hint as text (in the hint colour) while none is selected. */
    private void showSelection() {
        if (selectedIndex >= 0) {
            setText(String.valueOf(items.get(selectedIndex)));
            setTextColor(itemTextColors);
        } else {
            setText(getHint() == null ? "" : getHint());
            ColorStateList hintColors = getHintTextColors();
            setTextColor(hintColors != null ? hintColors : ColorStateList.valueOf(Color.GRAY));
        }
    }

    @SuppressWarnings("unchecked")
    private void showList() {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(String.valueOf(item));
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            setSelectedIndex(position);
            if (listener != null) {
                listener.onItemSelected(this, position, id, items.get(position));
            }
        });
        popup.show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A small downward triangle at the right tells it opens a list.
        float right = getWidth() - getPaddingRight() + arrowSize / 2f + arrowSize;
        float top = getHeight() / 2f - arrowSize / 4f;
        Path arrow = new Path();
        arrow.moveTo(right - arrowSize, top);
        arrow.lineTo(right, top);
        arrow.lineTo(right - arrowSize / 2f, top + arrowSize / 2f);
        arrow.close();
        arrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(arrow, arrowPaint);
    }
}
