package com.talbetra.calculator.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talbetra.calculator.R;

import java.util.ArrayList;

/**
 * One row per customer transaction: its date, note, amount marked as in (type 0) or credit
 * (type 1), and the customer's running balance after it. Works on the list it is given.
 */
public class CustomerTransactionAdapter extends ArrayAdapter<CustomerTransaction> {

    public CustomerTransactionAdapter(Context context, ArrayList<CustomerTransaction> transactions) {
        super(context, 0, transactions);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_customer_transaction, parent, false);
        }
        CustomerTransaction transaction = getItem(position);

        TextView dateView = convertView.findViewById(R.id.text_c_trans_date);
        TextView noteView = convertView.findViewById(R.id.text_c_trans_note);
        TextView amountView = convertView.findViewById(R.id.text_c_trans_amount);
        TextView balanceView = convertView.findViewById(R.id.text_c_trans_balance);

        dateView.setText(transaction.getDateTime());
        noteView.setText(transaction.getNote());

        // Type 0 raised the balance (money in), type 1 lowered it (credit).
        int label = transaction.getType() == 0 ? R.string.customer_trans_in : R.string.customer_trans_credit;
        amountView.setText(getContext().getString(label) + " " + String.format("%.2f", transaction.getAmount()));
        balanceView.setText(getContext().getString(R.string.customer_trans_balance) + " "
                + String.format("%.2f", transaction.getBalance()));

        return convertView;
    }
}
