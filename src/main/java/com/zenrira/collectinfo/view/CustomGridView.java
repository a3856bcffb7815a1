package com.zenrira.collectinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that lays out all of its rows at full height instead of scrolling on its own.
 */
public class CustomGridView extends GridView
{
	public CustomGridView(Context context)
	{
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The size is shifted right by 2 because a MeasureSpec stores its mode in the top two bits and
	 * its size in the lower 30.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measure with the largest possible height so every item is laid out (for use inside scroll views)
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
