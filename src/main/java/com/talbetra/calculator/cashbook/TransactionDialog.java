/*
 * onCreateView reads "in_out", "position" and "transaction" from the fragment arguments, fills the
 * inputs when an entry is given, and reports the outcome to the listener from
 * setTransactionDialogListener. That listener must be set before a button is pressed. The presence
 * of the entry, not of the position, decides between edit and add.
 */
package com.talbetra.calculator.cashbook;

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
import com.talbetra.calculator.customer.CustomerTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Amount and note of one customer entry. "in_out" is 2 for money in and 3 for credit. With
 * "position" and "transaction" it edits that entry (keeping its date) and can delete it;
 * otherwise it adds a new entry dated now.
 */
public class TransactionDialog extends DialogFragment {

    /**
     * Receives the result of the dialog. A new entry comes with position -1.
     */
    public interface TransactionDialogListener {
        void onTransactionAdded(int position, TransactionInput transactionInput);

        void onTransactionUpdated(int position, TransactionInput transactionInput);

        void onTransactionDeleted(int position);
    }

    /**
     * The one format of the entries' date and time.
     */
    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";

    private TransactionDialogListener listener;

    EditText amountInput;
    EditText noteInput;

    public void setTransactionDialogListener(TransactionDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_transaction, container, false);

        TextView titleView = view.findViewById(R.id.text_transaction_dialog_title);
        amountInput = view.findViewById(R.id.edit_transaction_amount);
        noteInput = view.findViewById(R.id.edit_transaction_note);
        Button saveButton = view.findViewById(R.id.btn_save_transaction);
        Button deleteButton = view.findViewById(R.id.btn_delete_transaction);
        Button cancelButton = view.findViewById(R.id.btn_cancel_transaction);

        // requireArguments throws IllegalStateException when no arguments were set, so even a new
        // entry needs a Bundle, at least one holding "in_out".
        Bundle args = requireArguments();
        // Any value other than 2 shows the credit title but is handed back unchanged in
        // TransactionInput.
        final int inOut = args.getInt("in_out", 2);
        // Without a "position" argument this is -1, and that value is also what
        // onTransactionDeleted would receive.
        final int position = args.getInt("position", -1);
        final CustomerTransaction transaction = (CustomerTransaction) args.getSerializable("transaction");

        titleView.setText(inOut == 2 ? R.string.customer_add_in : R.string.customer_add_credit);

        if (transaction != null) {
            // Edit mode: show the entry and offer delete.
            amountInput.setText(String.valueOf(transaction.getAmount()));
            noteInput.setText(transaction.getNote());
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(v -> {
            String amountText = amountInput.getText().toString();
            // An empty amount keeps the dialog open with a toast, so neither listener method is
            // called.
            if (amountText.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.enter_amount_message), Toast.LENGTH_SHORT).show();
                return;
            }
            double amount = Double.parseDouble(amountText);
            String note = noteInput.getText().toString();
            if (transaction != null) {
                listener.onTransactionUpdated(position,
                        new TransactionInput(amount, note, transaction.getDateTime(), inOut));
            } else {
                // A new entry is stamped with the current time in DATE_TIME_FORMAT under the
                // default locale. Position -1 marks it as new.
                String now = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(new Date());
                listener.onTransactionAdded(-1, new TransactionInput(amount, note, now, inOut));
            }
            dismiss();
        });

        deleteButton.setOnClickListener(v -> {
            // The dialog is dismissed before the listener is told, so the deletion is handled
            // after the dialog starts closing.
            dismiss();
            listener.onTransactionDeleted(position);
        });

        cancelButton.setOnClickListener(v -> dismiss());

        return view;
    }
}
