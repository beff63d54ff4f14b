/*
 * Binds a list of bill lines to RecyclerView rows. The constructor reads the currency prefix once
 * from the app's shared preferences. onCreateViewHolder inflates a row and wraps it in an
 * ItemRowHolder, which finds its three text views. onBindViewHolder casts the element at the
 * position to ItemsListItem and fills those views. The raw list is stored by reference, not
 * copied, so every element must be an ItemsListItem.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talbetra.calculator.ItemsListItem;
import com.talbetra.calculator.R;

import java.util.ArrayList;

/**
 * Shows the lines of a bill, one row per ItemsListItem: name, "quantity unit × rate" and the
 * amount with the currency prefix.
 */
public class BillItemsAdapter extends RecyclerView.Adapter {

    ArrayList items;
    Context context;

    String currency = "";

    public BillItemsAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

        // The currency is read only here, so a currency changed later shows only in adapters built
        // after the change. A missing key gives an empty prefix.
        SharedPreferences sharedPreferences = context.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
        currency = sharedPreferences.getString("currency", "");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bill_item, parent, false);
        return new ItemRowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is raw: an element that is not an ItemsListItem throws ClassCastException here.
        ItemsListItem item = (ItemsListItem) items.get(position);

        ItemRowHolder itemRowHolder = (ItemRowHolder) holder;
        itemRowHolder.nameView.setText(item.getName());
        // Quantity and rate are concatenated as they are. For example, 2.0, kg and 50.0 give "2.0
        // kg × 50.0".
        itemRowHolder.quantityView.setText((item.getQuantity() + " " + item.getUnit() + " × " + item.getRate()));
        // String.format rounds to two places with the default locale, so an amount of 100 shows as
        // "$100.00" when the currency is "$".
        itemRowHolder.amountView.setText((currency + String.format("%.2f", item.getAmount())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView nameView, quantityView, amountView;

        ItemRowHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.text_view_bill_item_name);
            quantityView = itemView.findViewById(R.id.text_view_bill_item_quantity);
            amountView = itemView.findViewById(R.id.text_view_bill_item_amount);
        }
    }
}
