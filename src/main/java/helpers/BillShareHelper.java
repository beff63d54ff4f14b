/*
 * Supplies the unit names from resources and renders one bill as plain text for sharing. share
 * first checks the write-storage permission when given an Activity. It then reads the currency,
 * bill number and business header from the app's shared preferences and appends the items and
 * totals. Finally it writes the text to bill_<number>.txt in the public Documents folder and
 * starts a chooser carrying the same text. All amounts arrive already computed; this class only
 * formats them.
 */
package helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talbetra.calculator.ItemsListItem;
import com.talbetra.calculator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Unit names, and sharing a bill as plain text: the text is written to a file in the shared
 * Documents folder and offered to other apps through a chooser.
 */
public class BillShareHelper {

    Context context;

    String logTag = "BillShareHelper";

    public BillShareHelper(Context context) {
        this.context = context;
    }

    /**
     * The unit names; a unit id is its index in this list.
     */
    public ArrayList<String> getUnitNames() {
        // The resource array is copied into a new ArrayList, so callers may change the returned
        // list freely.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.units)));
    }

    /**
     * When the context is an Activity without the storage permission, the permission is requested
     * and nothing is shared; the activity shares again once it is granted.
     */
    public void share(String customerName, String billDate, int billType, float tax, float discount,
                      double taxAmount, double discountAmount, double subtotal, double total,
                      int cashOrCredit, double amountReceived, double change, ArrayList items) {

        // Only an Activity can receive a permission result. For any other context the check is
        // skipped and the write is attempted directly.
        if(context instanceof Activity && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request uses code 1, and returning right after means the first share only asks
            // for the permission.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
        String currency = sharedPreferences.getString("currency", "");
        // bill_no defaults to 0 when unset. It names both the "Bill No" line and the output file,
        // so two bills with the same number write to the same file.
        int billNo = sharedPreferences.getInt("bill_no", 0);

        StringBuilder text = new StringBuilder();
        text.append(sharedPreferences.getString("business_name", "")).append("\n");
        text.append(sharedPreferences.getString("business_address_line_1", "")).append("\n");
        text.append(sharedPreferences.getString("business_address_line_2", "")).append("\n");
        text.append(sharedPreferences.getString("business_contact", "")).append("\n\n");

        // Each label comes from string resources, followed by ": " and the value, giving lines
        // such as "Customer: Bob".
        text.append(context.getString(R.string.bill_share_bill_no)).append(": ").append(billNo).append("\n");
        text.append(context.getString(R.string.bill_share_customer)).append(": ").append(customerName).append("\n");
        text.append(context.getString(R.string.bill_date_label)).append(": ").append(billDate).append("\n\n");

        for(Object itemObj : items) {
            ItemsListItem item = (ItemsListItem) itemObj;
            text.append(item.getName()).append("  ").append(item.getQuantity()).append(" ")
                    .append(item.getUnit()).append(" × ").append(item.getRate()).append(" = ")
                    .append(currency).append(String.format("%.2f", item.getAmount())).append("\n");
        }
        text.append("\n");

        text.append(context.getString(R.string.bill_subtotal_label)).append(": ")
                .append(currency).append(String.format("%.2f", subtotal)).append("\n");
        // The discount and tax lines appear only for a non-zero percentage. The percent is a float
        // appended as is, so 10 prints as "10.0%".
        if(discount != 0) {
            text.append(context.getString(R.string.discount_label)).append(" (").append(discount).append("%): ")
                    .append(currency).append(String.format("%.2f", discountAmount)).append("\n");
        }
        if(tax != 0) {
            text.append(context.getString(R.string.tax_label)).append(" (").append(tax).append("%): ")
                    .append(currency).append(String.format("%.2f", taxAmount)).append("\n");
        }
        text.append(context.getString(R.string.bill_total_label)).append(": ")
                .append(currency).append(String.format("%.2f", total)).append("\n");

        // Only cashOrCredit 1 adds the received and change lines; any other value omits both.
        if(cashOrCredit == 1) {
            text.append(context.getString(R.string.bill_received_label)).append(": ")
                    .append(currency).append(String.format("%.2f", amountReceived)).append("\n");
            text.append(context.getString(R.string.bill_change_label)).append(": ")
                    .append(currency).append(String.format("%.2f", change)).append("\n");
        }

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The result of mkdirs is not checked. If the folder cannot be made, the write below fails
        // and is only logged.
        folder.mkdirs();
        File file = new File(folder, "bill_" + billNo + ".txt");
        // A failed write is logged and sharing still goes ahead, because the chooser sends the
        // text itself rather than the file.
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The text is encoded as UTF-8 so that the × sign and non-ASCII currency symbols are
            // written intact.
            outputStream.write(text.toString().getBytes("UTF-8"));
            outputStream.close();
        }
        catch (IOException e) {
            Log.e(logTag, "Could not write " + file, e);
        }

        // The chooser title comes from resources, and EXTRA_TEXT holds the same string written to
        // the file.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.bill_share_title)));
    }
}
