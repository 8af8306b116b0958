package de.welsabex.onair.phonegap.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list whose rows the user reorders by drag and drop: a long press picks a row up, moving the
 * finger carries it over the other rows, lifting it drops it. The order is changed in the list
 * given to setItemList, which the adapter shows.
 */
public class ReorderListView<T> extends ListView {

  private List<T> mItems;
  private int mDragPosition = INVALID_POSITION;

  public ReorderListView(Context context) {
    this(context, null);
  }

  public ReorderListView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.listViewStyle);
  }

  public ReorderListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnItemLongClickListener((parent, view, position, id) -> {
      mDragPosition = position;
      return true;
    });
  }

  public void setItemList(List<T> items) {
    mItems = items;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (mDragPosition == INVALID_POSITION || mItems == null) {
      return super.onTouchEvent(ev);
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION && position != mDragPosition && position < mItems.size()) {
          mItems.add(position, mItems.remove(mDragPosition));
          mDragPosition = position;
          ListAdapter adapter = getAdapter();
          if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
          }
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mDragPosition = INVALID_POSITION;
        return true;
      default:
        return true;
    }
  }
}
