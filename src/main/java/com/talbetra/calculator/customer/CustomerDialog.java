/*
 * onCreateView reads the optional "customer" and "customer_id" arguments, shows the matching title
 * and buttons, and reports the result to the listener set through setCustomerDialogListener. That
 * listener must be set before Save or Delete is pressed. Edit mode depends only on whether a
 * Customer was passed.
 */
package com.talbetra.calculator.customer;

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

/**
 * Adds or edits a customer's name and contact. With the arguments "customer_id" and "customer"
 * it edits that customer and can delete it; without them it adds a new customer.
 */
public class CustomerDialog extends DialogFragment {

    /**
     * Receives the result of the dialog. A new customer comes with position -1.
     */
    public interface CustomerDialogListener {
        void onCustomerAdded(int position, Customer customer);

        void onCustomerUpdated(int id, Customer customer);

        void onCustomerDeleted(int id);
    }

    private CustomerDialogListener listener;

    EditText nameInput;
    EditText contactInput;

    public void setCustomerDialogListener(CustomerDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_customer, container, false);

        TextView titleView = view.findViewById(R.id.text_customer_dialog_title);
        nameInput = view.findViewById(R.id.edit_customer_name);
        contactInput = view.findViewById(R.id.edit_customer_contact);
        Button saveButton = view.findViewById(R.id.btn_save_customer);
        Button deleteButton = view.findViewById(R.id.btn_delete_customer);
        Button cancelButton = view.findViewById(R.id.btn_cancel_customer);

        // Unlike requireArguments, getArguments may return null. The null checks then fall back to
        // add mode.
        Bundle args = getArguments();
        final Customer customer = args != null ? (Customer) args.getSerializable("customer") : null;
        // With no "customer_id" argument the id is -1. Update and delete report this argument
        // value rather than the Customer's own id.
        final int customerId = args != null ? args.getInt("customer_id", -1) : -1;

        if (customer != null) {
            // Edit mode: show the customer and offer delete.
            titleView.setText(R.string.customer_edit);
            nameInput.setText(customer.getName());
            contactInput.setText(customer.getContact());
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.customer_add);
            deleteButton.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(v -> {
            String name = nameInput.getText().toString();
            String contact = contactInput.getText().toString();
            // Only the name is required; an empty contact is accepted.
            if (name.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.customer_name_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            if (customer != null) {
                // Same id and balance; only name and contact change.
                listener.onCustomerUpdated(customerId,
                        new Customer(customer.getId(), name, contact, customer.getBalance()));
            } else {
                // A new customer starts with id -1 and balance 0, and the listener receives
                // position -1.
                listener.onCustomerAdded(-1, new Customer(-1, name, contact, 0));
            }
            dismiss();
        });

        deleteButton.setOnClickListener(v -> {
            // The dialog is dismissed first, then the listener is told which id to delete.
            dismiss();
            listener.onCustomerDeleted(customerId);
        });

        cancelButton.setOnClickListener(v -> dismiss());

        return view;
    }
}
