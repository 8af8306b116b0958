/*
 * A TextView that shows at most three lines and switches between collapsed and full length on each
 * click, unless its text was set as always expanded. setText(String, boolean) flags a relayout.
 * The next measure pass while the view is visible measures the full text first, then measures
 * again with the line limit if the text is longer, recording both heights.
 */
package de.welsabex.onair.phonegap.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {
    /**
     * Set by setText and consumed by the next onMeasure that runs while the view is not GONE.
     */
    private boolean mRelayout = false;

    private boolean mCollapsed = true;
    private int mMaxCollapsedLines = 3;
    private int _collapsedHeight = 0;
    private int _expandedHeight = 0;
    private boolean _alwaysExapnded = false;

    public ExpandableTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (_alwaysExapnded) {
            return;
        }
        mCollapsed = !mCollapsed;
        setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRelayout && getVisibility() != GONE) {
            mRelayout = false;
            setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            _expandedHeight = getMeasuredHeight();
            // Text that fits within the collapsed line count keeps the unlimited setting and skips
            // the second pass.
            if (getLineCount() <= mMaxCollapsedLines) {
                return;
            }
            if (mCollapsed && !_alwaysExapnded) {
                setMaxLines(mMaxCollapsedLines);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            _collapsedHeight = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setText(String text, boolean alwaysExpanded) {
        mRelayout = true;
        _alwaysExapnded = alwaysExpanded;
        // text must not be null. Only the trimmed copy decides visibility, while the untrimmed
        // text is displayed, so whitespace-only text hides the view.
        String trimmedText = text.trim();
        super.setText(text);
        setVisibility(trimmedText.length() == 0 ? GONE : VISIBLE);
    }
}
