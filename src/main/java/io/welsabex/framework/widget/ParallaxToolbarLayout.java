/*
 * Gives a CollapsingToolbarLayout a title view whose opacity follows how far the parent
 * AppBarLayout has collapsed. The constructors turn off the built-in collapsing title, and
 * getToolbarTitle finds or creates the TextView and caches it. Attaching registers this layout as
 * the AppBarLayout's offset listener, and detaching unregisters it. Each offset change sets the
 * title's alpha. Registration happens only when the direct parent is an AppBarLayout.
 */
package io.welsabex.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Collapsing toolbar whose title is a TextView in its Toolbar (or in itself when it has none),
 * found there or created. The title fades in as the AppBarLayout collapses, while the parallax
 * header below it shows its own floating title.
 */
public class ParallaxToolbarLayout extends CollapsingToolbarLayout implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Cached title view, set only on the first getToolbarTitle call and never reset, so children
     * added or removed later are not searched again.
     */
    private TextView mToolbarTitle;

    public ParallaxToolbarLayout(Context context) {
        this(context, null);
    }

    public ParallaxToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Disables the built-in collapsing title so that only the TextView from getToolbarTitle
        // shows a title here.
        setTitleEnabled(false);
    }

    public TextView getToolbarTitle() {
        if (mToolbarTitle == null) {
            Toolbar toolbar = null;
            // The loop condition stops at the first Toolbar among the direct children; the next
            // loop likewise stops at that Toolbar's first TextView.
            for (int i = 0; i < getChildCount() && toolbar == null; i++) {
                if (getChildAt(i) instanceof Toolbar) toolbar = (Toolbar) getChildAt(i);
            }
            for (int i = 0; toolbar != null && i < toolbar.getChildCount() && mToolbarTitle == null; i++) {
                if (toolbar.getChildAt(i) instanceof TextView) mToolbarTitle = (TextView) toolbar.getChildAt(i);
            }
            // No existing TextView was found, so a single-line, end-ellipsized one with the
            // AppCompat action bar title style is built and added, at start and vertically centred
            // in the Toolbar, or at bottom-start of this layout when there is no Toolbar.
            if (mToolbarTitle == null) {
                mToolbarTitle = new TextView(getContext());
                mToolbarTitle.setSingleLine();
                mToolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
                TextViewCompat.setTextAppearance(mToolbarTitle, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
                if (toolbar != null) {
                    toolbar.addView(mToolbarTitle, new Toolbar.LayoutParams(Gravity.START | Gravity.CENTER_VERTICAL));
                } else {
                    addView(mToolbarTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
                }
            }
        }
        return mToolbarTitle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).addOnOffsetChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener added in onAttachedToWindow, so a detached layout no longer
        // receives offsets from its old parent.
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded down to -range when collapsed, so -offset/range
        // goes from 0 to 1; range 300 and offset -150 give alpha 0.5. A zero range means nothing
        // can collapse and the title stays fully visible; min caps any overshoot at 1.
        int range = appBarLayout.getTotalScrollRange();
        getToolbarTitle().setAlpha(range == 0 ? 1f : Math.min(1f, -verticalOffset / (float) range));
    }
}
