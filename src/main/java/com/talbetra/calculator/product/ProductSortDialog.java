package com.talbetra.calculator.product;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talbetra.calculator.R;

/**
 * Lists the sort modes; choosing one hands its index to the listener as the sort mode and closes
 * the dialog.
 */
public class ProductSortDialog extends DialogFragment {

    ProductSortListener sortListener;

    public interface ProductSortListener {
        void sortBills(int sortMode);
    }

    public void setSortListener(ProductSortListener sortListener) {
        this.sortListener = sortListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bill_sort_title)
                .setItems(R.array.bill_sort_modes, (dialogInterface, sortMode) -> {
                    sortListener.sortBills(sortMode);
                    dismiss();
                })
                .create();
    }
}
