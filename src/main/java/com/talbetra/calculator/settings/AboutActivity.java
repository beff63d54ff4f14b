/*
 * Shows a two-row "about" list under a toolbar with an up arrow. onCreate builds AboutItem rows:
 * the version label with its value, then a privacy policy row with an empty detail. It hands them
 * to AboutAdapter, which writes each row's title and detail into a row layout. A tap on the second
 * row opens the privacy policy page in an app that handles a view intent, and the up arrow closes
 * the screen. Row order matters because the click handler selects by position.
 */
package com.talbetra.calculator.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;

import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<AboutItem> items;


    /**
     * Holds the title and detail for one row; both getters return the stored strings as
     * CharSequence so they go straight into TextView.setText.
     */
    private class AboutItem {
        private String title, detail;
        AboutItem(String title, String detail) {
            this.detail = detail;
            this.title = title;
        }
        CharSequence getDetail() {
            return detail;
        }
        public CharSequence getTitle() {
            return title;
        }

    }


    /**
     * Reuses convertView when the list recycles a row and inflates a new row layout only when
     * there is none.
     */
    public class AboutAdapter extends ArrayAdapter {

        private Context context;
        /**
         * This is the same list given to super, kept so getView can cast each entry to AboutItem;
         * an entry of any other type would fail that cast.
         */
        private final ArrayList items;

        AboutAdapter(Context context, ArrayList items) {
            super(context, R.layout.source_row_item, items);

            this.context = context;
            this.items = items;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates with no parent; the ListView attaches the returned view itself.
                view = inflater.inflate(R.layout.source_row_item, null, true);
            } else {
                view = convertView;
            }

            // The row layout's ids are reused here: the first text view carries the title and the
            // second the detail.
            TextView title = view.findViewById(R.id.bill_row_name);
            TextView detail = view.findViewById(R.id.bill_row_date_label);


            title.setText(((AboutItem)items.get(position)).getTitle());
            detail.setText(((AboutItem)items.get(position)).getDetail());

            return view ;
        }
    }


    /**
     * Hands the policy address to the system as an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no app resolves it.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.invoicecalc.example/privacy_policy.html"));
        startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Index 0 is the version row and index 1 the privacy policy row; the click switch below
        // depends on this order.
        items = new ArrayList<AboutItem>();
        items.add(new AboutItem(getString(R.string.app_version_label), getString(R.string.app_version_value)));
        items.add(new AboutItem(getString(R.string.privacy_policy), ""));

        listView = findViewById(R.id.about_int_list_view);
        AboutAdapter adapter = new AboutAdapter(this, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 1 acts; a tap on the version row at position 0 does nothing.
                switch(position) {
                    case 1:
                        openPrivacyPolicy();
                        break;
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home because onCreate called
        // setDisplayHomeAsUpEnabled; it simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
