/*
 * Turns a finished swipe on a RecyclerView row into a BillSwipeListener call carrying the row's
 * adapter position. The owning screen attaches it through an ItemTouchHelper and implements the
 * listener to act on the bill at that position.
 */
package com.talbetra.calculator.bill;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipes on the bill history rows: to the left asks to delete the bill, to the right opens it for
 * editing. Rows cannot be dragged.
 */
public class BillItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    Context context;
    BillSwipeListener listener;

    public interface BillSwipeListener {
        void onDeleteRequested(int position);
        void onBillClicked(int position);
    }

    public BillItemTouchCallback(Context context, BillSwipeListener listener) {
        // No drag directions are enabled, and swipes are enabled both left and right. onMove
        // returning false means a row is never reordered.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if(direction == ItemTouchHelper.LEFT) {
            listener.onDeleteRequested(position);
        }
        else {
            listener.onBillClicked(position);
        }
    }
}
