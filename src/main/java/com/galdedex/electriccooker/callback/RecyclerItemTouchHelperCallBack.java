/*
 * Tells ItemTouchHelper which gestures a RecyclerView allows and forwards each drag step and swipe
 * to one OnMoveSwipedListener as adapter positions. Dragging starts on long press; swiping stays
 * off until setIsSwipeEnabled(true). Both are granted only when the layout manager is a vertical
 * LinearLayoutManager. The class moves or removes nothing itself; the listener must update the
 * data and the adapter.
 */
package com.galdedex.electriccooker.callback;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 处理RecyclerView触摸点击和手势滑动帮助回调 (处理移动状态 和状态变换)
 */
public class RecyclerItemTouchHelperCallBack extends ItemTouchHelper.Callback {
    private OnMoveSwipedListener mOnMoveSwipedListener;
    /**
     * False by default, so swipes are ignored until enabled.
     */
    private boolean isSwipeEnabled;

    public void setIsSwipeEnabled(boolean isSwipeEnabled) {
        this.isSwipeEnabled = isSwipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return isSwipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // 只有竖直方向的列表支持拖动和滑动
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // Drag follows the vertical axis, and swipe works across it in either direction.
                int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

                //调用 makeMovementFlags() 解析出来的dragFlags 和swipeFlags
                return makeMovementFlags(dragFlag, swipeFlag);
            }
        }
        // Horizontal lists and non-linear layout managers get no movement at all.
        return 0;

    }

    /**
     * 移动item
     *
     * @param recyclerView     触发事件的RecyclerView
     * @param srcViewHolder    滑动的对象
     * @param targetViewHolder 将要滑动的目标位置的条目
     * @return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        if (mOnMoveSwipedListener != null) {
            // Called for each step of a drag, with positions read from both holders at that
            // moment.
            mOnMoveSwipedListener.onMove(recyclerView, srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        }
        // The listener's boolean is dropped; returning false means ItemTouchHelper does not call
        // onMoved.
        return false;
    }


    /**
     * 滑动item
     *
     * @param viewHolder
     * @param i
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        if (mOnMoveSwipedListener != null) {
            // The swipe direction i is not forwarded, so the listener only learns which row left.
            mOnMoveSwipedListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    /**
     * 记录并回调MoveSwipedListener
     * @param onMoveSwipedListener
     */
    public void setOnMoveSwipedListener(OnMoveSwipedListener onMoveSwipedListener) {
        this.mOnMoveSwipedListener = onMoveSwipedListener;
    }

    /**
     * 移动和滑动的监听接口
     */
    public interface OnMoveSwipedListener {
        boolean onMove(RecyclerView recyclerView, int startPosition, int endPosition);

        void onSwiped(int startPosition);
    }
}
