/*
 * Shows a stock-change prompt built from its arguments. The title picks add or reduce from
 * "add_or_reduce", and a second line shows the current "stock" followed by the unit name found by
 * "product_unit". On OK, a non-empty amount is parsed and handed, with the add-or-reduce code, to
 * the listener, and then the dialog closes. Cancel only closes it. The arguments and the listener
 * have to be set before the dialog is shown and OK is pressed.
 */
package com.talbetra.calculator.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talbetra.calculator.R;

import helpers.BillShareHelper;

/**
 * Asks how much stock to add ("add_or_reduce" 0) or reduce (1), showing the current "stock" with
 * the name of "product_unit".
 */
public class StockDialog extends DialogFragment {

    /**
     * Receives the add-or-reduce code and the typed amount.
     */
    public interface StockDialogListener {
        void onStockChanged(int addOrReduce, double amount);
    }

    /**
     * The OK handler calls this listener, so it has to be set before the user confirms.
     */
    private StockDialogListener listener;

    EditText amountInput;

    public void setStockDialogListener(StockDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_stock, container, false);

        TextView titleView = view.findViewById(R.id.text_stock_dialog_title);
        TextView currentView = view.findViewById(R.id.text_stock_dialog_current);
        amountInput = view.findViewById(R.id.edit_stock_amount);
        Button okButton = view.findViewById(R.id.btn_ok_stock);
        Button cancelButton = view.findViewById(R.id.btn_cancel_stock);

        Bundle args = requireArguments();
        // A missing key reads as 0, which the title treats as adding stock.
        final int addOrReduce = args.getInt("add_or_reduce");
        double stock = args.getDouble("stock");
        int unit = args.getInt("product_unit");

        titleView.setText(addOrReduce == 0 ? R.string.product_add_stock : R.string.product_reduce_stock);
        // Unit codes are indexes into the unit names.
        String unitName = new BillShareHelper(requireContext()).getUnitNames().get(unit);
        // The double is joined as Java prints it: a stock of 3 shows as 3.0, and 12.5 shows as
        // 12.5.
        currentView.setText(getString(R.string.product_current_stock) + " " + stock + " " + unitName);

        okButton.setOnClickListener(v -> {
            String amountText = amountInput.getText().toString();
            // An empty field keeps the dialog open with a message instead of reaching parseDouble.
            if (amountText.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.enter_amount_message), Toast.LENGTH_SHORT).show();
                return;
            }
            // The listener gets the amount before dismiss, while the dialog is still attached.
            listener.onStockChanged(addOrReduce, Double.parseDouble(amountText));
            dismiss();
        });

        cancelButton.setOnClickListener(v -> dismiss());

        return view;
    }
}
