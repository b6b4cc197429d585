/*
 * Shows a two-row settings list and saves the choices as ints in the same shared preferences file
 * that MainActivity reads in onResume. Row 0 opens a dialog accepting a significant-digit count
 * from 4 to SIGNIFICANT_DIGITS_MAX; row 1 toggles the angle type between DEG and RAD. Both go
 * through saveChanges. The adapter shares this activity's settingsList, so editing the list and
 * calling notifyDataSetChanged redraws the rows.
 */
package com.apps.king.calcen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Settings extends AppCompatActivity {
    /**
     * File name and keys shared with MainActivity, which reads the same keys; changing them here
     * breaks that lookup.
     */
    static final String SETTINGS_PREFERENCES = "PREFERENCES";
    static final String SIGNIFICANT_DIGITS = "SIGNIFICANT_DIGITS";
    static final String ANGLE_TYPE = "ANGLE_TYPE";
    static final int SIGNIFICANT_DIGITS_MAX = 15;

    SharedPreferences preferences;
    int angleType;
    /**
     * Position matters: the click listener maps index 0 to significant digits and index 1 to angle
     * type.
     */
    ArrayList<settings> settingsList = new ArrayList<settings>();
    ListView settingsListView;
    SettingsAdapter adapter;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        preferences = getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE);

        settingsListView = (ListView) findViewById(R.id.settings_list_view);
        settingsList.add(new settings("Significant Digits", "Click to select maximum significant digits to display"));

        // Falls back to MainActivity's static value when nothing has been saved yet, so the row
        // text matches what the calculator uses.
        if(preferences.contains(ANGLE_TYPE)) {
            angleType = preferences.getInt(ANGLE_TYPE, MainActivity.DEG);
        } else {
            angleType = MainActivity.angleType;
        }

        // Only DEG and RAD add a second row; any other stored value leaves the list with one row.
        if(angleType == MainActivity.DEG) {
            settingsList.add(new settings("Angle Type", "Click to change to Radians"));
        } else if(angleType == MainActivity.RAD) {
            settingsList.add(new settings("Angle Type", "Click to change to Degrees"));
        }

        adapter = new SettingsAdapter(Settings.this, settingsList);
        settingsListView.setAdapter(adapter);

        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        setSigDigits();
                        break;

                    case 1:
                        setAngle();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens a number-entry dialog prefilled with the saved count, or MainActivity's static value
     * if none is saved. The Ok listener set on the builder does nothing; after show the real
     * button gets its own listener, which keeps the dialog open on bad input.
     */
    private void setSigDigits () {
        AlertDialog.Builder sigDigitsSettings = new AlertDialog.Builder(this);
        sigDigitsSettings.setTitle("Number of Significant Digits");

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText maxET = new EditText(this);
        int num;
        maxET.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (preferences.contains(SIGNIFICANT_DIGITS)) {
            num = preferences.getInt(SIGNIFICANT_DIGITS, 0);
            maxET.setText(String.valueOf(num));
        } else {
            num = MainActivity.significantDigits;
            maxET.setText(String.valueOf(num));
        }

        dialogLayout.addView(maxET);

        final TextView info = new TextView(this);
        info.setPadding(10, 10, 10, 10);
        info.setTextColor(getResources().getColor(R.color.colorAccent));
        dialogLayout.addView(info);

        sigDigitsSettings.setView(dialogLayout);

        sigDigitsSettings.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        sigDigitsSettings.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = sigDigitsSettings.create();
        dialog.show();
        // getButton is read only after show, since the dialog's buttons exist only once it is
        // shown.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Replaces the default handler so the dialog stays open on invalid input
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text throws NumberFormatException and gets the same
                    // limit hint as an out-of-range number, e.g. 3 or 16.
                    int val = Integer.parseInt(maxET.getText().toString());

                    if (val < 4 || val > SIGNIFICANT_DIGITS_MAX) {
                        info.setText(R.string.sig_digits_limit);
                    } else {
                        saveChanges(SIGNIFICANT_DIGITS, val);
                        dialog.dismiss();
                    }
                } catch (NumberFormatException e) {
                    info.setText(R.string.sig_digits_limit);
                }
            }
        });
    }

    /**
     * Flips the angle code, saves it, and rebuilds row 1 so its text offers the opposite choice.
     * In the DEG branch the new row is appended, which still lands at index 1 because the list only
     * has two rows.
     */
    private void setAngle () {
        if (angleType == MainActivity.DEG) {
            angleType = MainActivity.RAD;
            saveChanges(ANGLE_TYPE, angleType);
            Toast.makeText(getApplicationContext(), "Angle Type changed to Radians", Toast.LENGTH_LONG).show();
            settingsList.remove(1);
            settingsList.add(new settings("Angle Type", "Click to change to Degrees"));
            adapter.notifyDataSetChanged();
        } else if(angleType == MainActivity.RAD) {
            angleType = MainActivity.DEG;
            saveChanges(ANGLE_TYPE, angleType);
            Toast.makeText(getApplicationContext(), "Angle Type changed to Degrees", Toast.LENGTH_LONG).show();
            settingsList.remove(1);
            settingsList.add(1, new settings("Angle Type", "Click to change to Radians"));
            adapter.notifyDataSetChanged();
        }
    }

    private void saveChanges (String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    // Adapter for the settings ListView
    public class SettingsAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<settings> settingsList;

        public SettingsAdapter(Context context, ArrayList<settings> settingsList)
        {
            inflater = LayoutInflater.from(context);
            // Keeps the caller's list reference, so changes the activity makes to settingsList
            // show after notifyDataSetChanged.
            this.settingsList = settingsList;
        }

        @Override
        public int getCount()
        {
            return this.settingsList.size();
        }

        @Override
        public settings getItem(int i)
        {
            return this.settingsList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Position is used as the id; rows have no other key.
            return i;
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent)
        {
            layoutViews holder;
            // A null view means no recycled row is available, so a new one is inflated and its
            // holder stored in the tag; otherwise the holder is read back from the tag.
            if(currentView == null)
            {
                holder = new layoutViews();

                currentView = this.inflater.inflate(R.layout.settings_listview_row, null);
                holder.titleTV = (TextView) currentView.findViewById(R.id.settings_title);
                holder.detailsTV = (TextView) currentView.findViewById(R.id.details);

                currentView.setTag(holder);
            }
            else
            {
                holder = (layoutViews) currentView.getTag();
            }

            holder.titleTV.setText(this.settingsList.get(position).getHeading());
            holder.detailsTV.setText(this.settingsList.get(position).getDetail());

            return currentView;
        }

        private class layoutViews
        {
            TextView titleTV;
            TextView detailsTV;
        }
    }

    /**
     * One row's heading and detail text as shown by SettingsAdapter.
     */
    public class settings {
        private String title;
        private String details;

        public settings(String title, String details) {
            this.title = title;
            this.details = details;
        }

        public String getHeading () {
            return title;
        }

        public String getDetail () {
            return details;
        }
    }
}
