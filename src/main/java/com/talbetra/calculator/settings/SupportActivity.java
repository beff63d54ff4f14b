/*
 * Shows a two-entry support list and turns a tap into an email draft. onCreate fills items in a
 * fixed order, the adapter draws each entry's title and subtitle, and the click listener maps list
 * position 0 to sendFeedback and 1 to sendIssueReport. Both senders build an ACTION_SEND intent
 * with an rfc822 type, open a chooser, and show a toast when no app can handle it.
 */
package com.talbetra.calculator.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;

import java.util.ArrayList;

public class SupportActivity extends AppCompatActivity {

    /**
     * Raw list handed to the adapter; its insertion order in onCreate sets the list positions that
     * the click switch relies on.
     */
    ArrayList items;
    ListView listView;

    /**
     * Holds one row's texts, both set once in the constructor.
     */
    private class SupportItem{
        private String title;
        private String subtitle;

        SupportItem(String title,String subtitle){
            this.subtitle=subtitle;
            this.title=title;
        }

        public CharSequence getTitle() {
            return title;
        }

        CharSequence getSubtitle() {
            return subtitle;
        }

    }

/**
 * Binds SupportItem rows to settings_item_list, reusing the recycled view when one is passed and
 * inflating a new one otherwise.
 */
public class SupportItemAdapter extends ArrayAdapter {
    private Context context;
    private final ArrayList items;

    SupportItemAdapter(Context context, ArrayList objects) {
        super(context, R.layout.settings_item_list, objects);
        this.context = context;
        items = objects;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent no layout params come from the list, so the root element's own
            // layout width and height attributes are not applied.
            view = inflater.inflate(R.layout.settings_item_list, null, true);
        }

        //Get views
        TextView title=view.findViewById(R.id.title);
        TextView subTitle=view.findViewById(R.id.subtitle);

        //Set texts
        title.setText(((SupportItem)items.get(index)).getTitle());
        subTitle.setText(((SupportItem)items.get(index)).getSubtitle());
        return view;
    }
}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_items_activity);

        Toolbar toolbar=findViewById(R.id.toolbar) ;//Get toolbar
        setSupportActionBar(toolbar);//Set action bar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Add Items
        items=new ArrayList();
        // Order matters: this first entry becomes position 0, which the click listener sends to
        // sendFeedback.
        items.add(new SupportActivity.SupportItem(getString(R.string.feed_back_title),""));
        items.add(new SupportActivity.SupportItem(getString(R.string.report_issue_text),""));

        listView=findViewById(R.id.list_view);


        //Initialising SupportItemAdapter
        SupportActivity.SupportItemAdapter adapter = new SupportActivity.SupportItemAdapter(this,
                items);
        listView.setAdapter(adapter);//Set adapter


        //ON CLICK
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions other than 0 and 1 match no case and do nothing.
                switch (position){
                    case 0:
                       sendFeedback();
                          break;
                    case 1:
                        sendIssueReport();
                        break;

                }
            }
        });


    }

        /**
         * The subject includes the app_version string so each report names the version it came
         * from.
         */
        private void sendIssueReport(){
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Bill Calculator- Reporting Issue ("
                            +"App Version - "+ getString(R.string.app_version)+")");

            // The rfc822 type asks for apps that handle email messages; the chooser lets the user
            // pick among them.
            emailIntent.setType("message/rfc822");
            try {
                startActivity(Intent.createChooser(emailIntent,
                        "Choose an Email app:"));
            }
            catch (android.content.ActivityNotFoundException ex) {
                // A missing handler is answered with a short toast instead of letting the
                // exception end the click.
                Toast.makeText(SupportActivity.this,
                        "No Email apps found.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Works like sendIssueReport but with a subject that carries no version.
         */
        private void sendFeedback(){
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "App feedback - Bill Calculator");

            emailIntent.setType("message/rfc822");
            try {
                startActivity(Intent.createChooser(emailIntent,
                        "Choose an Email app:"));
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(SupportActivity.this,
                        "No Email apps found.", Toast.LENGTH_SHORT).show();
            }
        }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only finishes, without setting a result.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
