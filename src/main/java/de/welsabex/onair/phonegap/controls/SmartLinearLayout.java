/*
 * Lays out children in a row or a column, and each child claims a percentage of the width or
 * height or an equal share of what is left. onMeasure computes each child's size along the main
 * axis into _measuredChildSizes, and onLayout reads it back to place the children one after
 * another. The layout always takes the full size offered by its measure specs.
 */
package de.welsabex.onair.phonegap.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.welsabex.onair.phonegap.R;

public class SmartLinearLayout extends ViewGroup
{
	/**
	 * desired_size is an integer percentage as text, or "*" for an equal share of the remaining
	 * space.
	 */
	public static class LayoutParams extends MarginLayoutParams
	{
		public static int			SIZE_RELATIVE_TO_WIDTH	= 0;
		public static int			SIZE_RELATIVE_TO_HEIGHT	= 1;
		
		public String				desired_size			= "*";
		/**
		 * Chooses whether the percentage is taken of the layout's width or of its height,
		 * independent of the orientation.
		 */
		public int					desired_size_RelativeTo	= SIZE_RELATIVE_TO_WIDTH;
		
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
		
		public LayoutParams(android.view.ViewGroup.LayoutParams source)
		{
			super(source);
		}
		
		public LayoutParams(Context c, AttributeSet attrs)
		{
			super(c, attrs);
			// Index 0 of the styleable holds the size text and index 1 holds the dimension it is
			// relative to.
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SmartLinearLayoutLP);
			desired_size = a.getString(0);
			if(desired_size == null) desired_size = "*";
			desired_size_RelativeTo = a.getInt(1, desired_size_RelativeTo);
			a.recycle();
		}
	}
	
	public static int	ORIENTATION_HORIZONTAL	= 0;
	public static int	ORIENTATION_VERTICAL	= 1;
	/**
	 * Main-axis sizes per child index, written in onMeasure and read in onLayout; the array is
	 * reallocated when the child count changes.
	 */
	private int[]		_measuredChildSizes		= new int[0];
	private int			_orientation			= ORIENTATION_HORIZONTAL;
	
	public SmartLinearLayout(Context context)
	{
		super(context);
	}
	
	public SmartLinearLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public SmartLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartLinearLayout_Layout, 0, 0);
		_orientation = a.getInt(0, _orientation);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int childcount = getChildCount();
		if(_measuredChildSizes.length != childcount)
		{
			_measuredChildSizes = new int[childcount];
		}
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int weights = 0;
		int rest = 0;
		for(int i = 0; i < childcount; i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility() == View.GONE) continue;
			
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if(lp.desired_size == null || lp.desired_size.equalsIgnoreCase("*"))
			{
				weights++;
				_measuredChildSizes[i] = -1;
			}
			else
			{
				// Percentage of the chosen dimension using integer division: "25" of a width of
				// 801 gives 200.
				_measuredChildSizes[i] = (Integer.parseInt(lp.desired_size) * (lp.desired_size_RelativeTo == LayoutParams.SIZE_RELATIVE_TO_WIDTH ? width : height)) / 100;
				rest += _measuredChildSizes[i];
			}
		}
		
		for(int i = 0; i < childcount; i++)
		{
			View child = getChildAt(i);
			
			// Star children split what the fixed children leave: width 800 with 200 fixed and two
			// star children gives 300 each.
			if(_measuredChildSizes[i] < 0)
				_measuredChildSizes[i] = (((_orientation == ORIENTATION_HORIZONTAL) ? width : height) - rest) / weights;
			
			if(child.getVisibility() == View.GONE) continue;
			
			if(_orientation == ORIENTATION_HORIZONTAL)
			{
				// The main axis gets the computed size exactly and the cross axis gets the full
				// offered size.
				measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(_measuredChildSizes[i], MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
			}
			else
			{
				measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(_measuredChildSizes[i], MeasureSpec.EXACTLY), 0);
			}
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childcount = getChildCount();
		int pos = 0;
		for(int i = 0; i < childcount; i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility() == View.GONE) continue;
			
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			if(_orientation == ORIENTATION_HORIZONTAL)
			{
				// pos advances by each slot's size, and the margins shrink the child inside its
				// slot. Coordinates are relative to this layout, so the bottom is b - t minus
				// padding and margin.
				child.layout(pos + lp.leftMargin, getPaddingTop() + lp.topMargin, pos + _measuredChildSizes[i] - lp.rightMargin, b - t - getPaddingBottom() - lp.bottomMargin);
			}
			else
			{
				// In a column the cross axis spans the full width minus margins only, while the
				// padding is not applied.
				child.layout(lp.leftMargin, lp.topMargin + pos, r - l - lp.rightMargin, pos + _measuredChildSizes[i] - lp.bottomMargin);
			}
			pos += _measuredChildSizes[i];
		}
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}
	
	/**
	 * Parameters of any other type are converted through generateLayoutParams, which keeps the
	 * LayoutParams cast in onMeasure and onLayout valid.
	 */
	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}
	
	@Override
	public boolean shouldDelayChildPressedState()
	{
		return false;
	}
	
}
