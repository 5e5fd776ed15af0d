package com.syrevan.LayoutRes;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * A left swipe on a row uncovers its buttons, laid from left to right in list order, each
 * buttonWidth pixels wide; the row stays open on them. A tap on a button runs it for that row and
 * closes the row; a touch on another row closes it too. The row is never removed.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private final ArrayList<SwipeControllerButtonHandler> buttons;
    private final int buttonWidth;
    private final Paint paint = new Paint();
    private RecyclerView recyclerView;
    private int swipedPos = -1;
    private float downX, downY;

    public SwipeController(ArrayList<SwipeControllerButtonHandler> buttons, int buttonWidth) {
        this.buttons = buttons;
        this.buttonWidth = buttonWidth;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        listenTo(recyclerView);
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (swipedPos != pos) close();
        swipedPos = pos;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        listenTo(recyclerView);
        View item = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && item.getWidth() > 0) {
            // The row travels at most the width of its buttons, however far the finger goes.
            dX = dX * buttons.size() * buttonWidth / item.getWidth();
            float left = item.getRight() + dX;
            for (SwipeControllerButtonHandler button : buttons) {
                RectF rect = new RectF(left, item.getTop(), left + buttonWidth, item.getBottom());
                paint.setColor(button.getUnderlayColor());
                c.drawRect(rect, paint);
                if (button.getIcon() != null)
                    c.drawBitmap(button.getIcon(), rect.centerX() - button.getIcon().getWidth() / 2f,
                            rect.centerY() - button.getIcon().getHeight() / 2f, null);
                left += buttonWidth;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void listenTo(RecyclerView list) {
        if (recyclerView == list) return;
        recyclerView = list;
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                return onTouchList(e);
            }
        });
    }

    private boolean onTouchList(MotionEvent e) {
        if (swipedPos < 0) return false;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
        if (holder == null) {
            swipedPos = -1;
            return false;
        }
        View item = holder.itemView;
        if (e.getY() < item.getTop() || e.getY() > item.getBottom()) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) close();
            return false;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
            int index = buttons.size() - 1 - (int) ((item.getRight() - e.getX()) / buttonWidth);
            if (Math.abs(e.getX() - downX) < slop && Math.abs(e.getY() - downY) < slop
                    && e.getX() < item.getRight() && index >= 0) {
                int pos = swipedPos;
                close();
                buttons.get(index).onButtonClick(pos);
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the open row back in place and ends its finished swipe in the ItemTouchHelper, which
     * would otherwise take the next touch on whichever row its view is bound to.
     */
    private void close() {
        if (swipedPos >= 0 && recyclerView != null && recyclerView.getAdapter() != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            for (int i = 0; holder != null && i < recyclerView.getItemDecorationCount(); i++)
                if (recyclerView.getItemDecorationAt(i) instanceof ItemTouchHelper)
                    ((ItemTouchHelper) recyclerView.getItemDecorationAt(i)).onChildViewDetachedFromWindow(holder.itemView);
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        }
        swipedPos = -1;
    }
}
