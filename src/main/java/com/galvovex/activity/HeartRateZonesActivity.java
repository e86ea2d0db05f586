/*
 * Lets the user switch heart rate zone alerts on or off, pick one zone, toggle the lower limit,
 * upper limit and vibration options, and enter an age and an interval. Each choice is stored
 * through the app's preference helper. Every resume asks HeartRateZonesManager whether custom
 * zones exist, sets the custom-zone buttons to match, then reloads the controls from preferences
 * and rebuilds the zone rows. Switch changes and a zone pick go through saveChanges, which checks
 * the age, writes every setting and posts a HeartRateZonesStatusChanged event on the default
 * EventBus. Age and interval edits only run the check; their values are written on the next save.
 */
package com.galvovex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.fit.database.HeartRateZone;
import com.galvovex.fit.database.HeartRateZonesManager;
import com.galvovex.fit.event.HeartRateZonesStatusChanged;
import com.galvovex.fit.helpers.PreferencesHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HeartRateZonesActivity extends AppCompatActivity {

    private static final String TAG = HeartRateZonesActivity.class.getSimpleName();

    LinearLayout zonesList;
    SwitchCompat enableSwitch;
    SwitchCompat lowerLimitSwitch;
    SwitchCompat upperLimitSwitch;
    SwitchCompat vibrationsSwitch;

    View detailsContainer;

    /**
     * Error label and its separator line, which validate shows together while the age is outside 0
     * to 120.
     */
    View ageErroMsg;
    View ageErroMsgLine;

    EditText ageEditText;
    EditText intervalEditText;

    HeartRateZonesManager manager;
    /**
     * Zone whose radio button is checked. redrawFromSavedState loads it from the manager, and
     * checking another row replaces it. saveChanges does nothing while it is null.
     */
    HeartRateZone selectedHeartRateZoneItem;

    Button useCustomZones;
    Button editCustomZones;
    Button restoreDefaultZones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heart_rate_zones);

        getSupportActionBar().setTitle(R.string.heart_rate_zones_title);

        // One manager serves both the zone list and the custom-zone checks in checkCustomZones.
        this.manager = new HeartRateZonesManager(this);

        intervalEditText = (EditText) findViewById(R.id.interval_edit_text);
        ageEditText = (EditText) findViewById(R.id.age_edit_text);
        enableSwitch = (SwitchCompat) findViewById(R.id.hrz_enable_switch);
        lowerLimitSwitch = (SwitchCompat) findViewById(R.id.lower_limit_switch);
        upperLimitSwitch = (SwitchCompat) findViewById(R.id.upper_limit_switch);
        vibrationsSwitch = (SwitchCompat) findViewById(R.id.vibrations_switch);

        detailsContainer = findViewById(R.id.hrz_container);
        ageErroMsg = findViewById(R.id.age_error_msg);
        ageErroMsgLine = findViewById(R.id.age_error_msg_line);

        useCustomZones = (Button) findViewById(R.id.use_custom_zones);
        editCustomZones = (Button) findViewById(R.id.edit_custom_zones);
        restoreDefaultZones = (Button) findViewById(R.id.restore_zones);

        // Of the three zone buttons, only the restore button gets a click listener here.
        restoreDefaultZones.setOnClickListener(new RestoreDefaultZonesClickListener());

        ageEditText.addTextChangedListener(new AgeTextWatcher());
        intervalEditText.addTextChangedListener(new IntervalTextWatcher());
        enableSwitch.setOnCheckedChangeListener(new EnableSwitchListener());
        lowerLimitSwitch.setOnCheckedChangeListener(new LowerLimitSwitchListener());
        upperLimitSwitch.setOnCheckedChangeListener(new UpperLimitSwitchListener());
        vibrationsSwitch.setOnCheckedChangeListener(new VibrationsSwitchListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so settings and zones are reloaded whenever the screen returns to
        // the foreground.
        checkCustomZones();
    }

    /**
     * When custom zones exist, the edit and restore buttons are shown; otherwise only the
     * use-custom button is. The list is then rebuilt to match the current zone set.
     */
    private void checkCustomZones() {
        if (manager.hasCustomZones()) {
            editCustomZones.setVisibility(View.VISIBLE);
            restoreDefaultZones.setVisibility(View.VISIBLE);
            useCustomZones.setVisibility(View.GONE);
        }
        else {
            editCustomZones.setVisibility(View.GONE);
            restoreDefaultZones.setVisibility(View.GONE);
            useCustomZones.setVisibility(View.VISIBLE);
        }

        showZones();
    }

    /**
     * Controls are reloaded first so that selectedHeartRateZoneItem is current before the rows are
     * built. All old rows are then replaced with one row per zone from getItems.
     */
    private void showZones() {
        zonesList = (LinearLayout) findViewById(R.id.zones_list);

        redrawFromSavedState();
        zonesList.removeAllViews();
        for (HeartRateZone item : getItems()) {
            zonesList.addView(getView(item));
        }
    }

    /**
     * Inflates one row showing the zone title and description. Tapping anywhere on the row toggles
     * its radio button. Checking it stores the zone, saves and rebuilds the whole list, so only
     * the row whose zone equals the selection comes back checked. Unchecking does nothing.
     */
    public View getView(final HeartRateZone item) {
        final View view = LayoutInflater.from(this).inflate(R.layout.heart_rate_zone, null);

        final RadioButton radioButton = ((RadioButton) view.findViewById(R.id.hrz_enabled));

        // The check is set before the listener below is attached, so building the row does not
        // trigger a save.
        if (item.equals(selectedHeartRateZoneItem)) {
            radioButton.setChecked(true);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.toggle();
            }
        });

        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedHeartRateZoneItem = item;
                    saveChanges();

                    // The list is redrawn even when saveChanges returned early because the age was
                    // invalid.
                    showZones();
                }
            }
        });

        ((TextView) view.findViewById(R.id.hrz_name_text_view)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.settings_details_label)).setText(item.getDesc());

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Age must be 0 to 120 inclusive. For example, 130 or -1 shows the error views and returns
     * false, while an empty field parses to 0 and passes. The interval is not checked here.
     */
    private boolean validate() {
        boolean valid = true;
        int age = getAge();

        if (age < 0 || age > 120) {
            valid = false;
        }

        if (!valid) {
            ageErroMsgLine.setVisibility(View.VISIBLE);
            ageErroMsg.setVisibility(View.VISIBLE);

            return false;
        }
        else {
            ageErroMsgLine.setVisibility(View.GONE);
            ageErroMsg.setVisibility(View.GONE);

            return true;
        }
    }

    private int getAge() {
        try {
            // Empty or non-numeric text, such as "" or "abc", gives 0 instead of throwing.
            return Integer.valueOf(ageEditText.getText().toString());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    private List<HeartRateZone> getItems() {
        return manager.getCurrentZones(this);
    }

    private void saveChanges() {
        if (!validate()) {
            return;
        }

        if (selectedHeartRateZoneItem == null) {
            return;
        }

        Log.d(TAG, "saving changes");

        getPreferences().put("heart_rate_zones_enabled", enableSwitch.isChecked());
        // The zone is saved as its position in the current list, found with equals. A zone no
        // longer in the list is saved as -1.
        getPreferences().put("heart_rate_zones_selected_zone", getItems().indexOf(selectedHeartRateZoneItem));

        getPreferences().put("heart_rate_zones_lower_limit", lowerLimitSwitch.isChecked());
        getPreferences().put("heart_rate_zones_upper_limit", upperLimitSwitch.isChecked());
        getPreferences().put("heart_rate_zones_vibrations", vibrationsSwitch.isChecked());

        // Age 0 is stored when the field is empty, and redrawFromSavedState shows it back as an
        // empty field.
        getPreferences().put("heart_rate_zones_age", getAge());
        getPreferences().put("heart_rate_zones_interval", getInterval());

        // Posted only after all keys are written, so subscribers that read the preferences see the
        // new values.
        EventBus.getDefault().post(new HeartRateZonesStatusChanged());
        Log.d("EB", "Send changed");
    }

    protected PreferencesHelper getPreferences() {
        return APP.getInstance().getPreferences();
    }

    /**
     * Falls back to 15 for non-positive or unparsable input: "0", "-5" and "x" all give 15, while
     * "30" gives 30.
     */
    private int getInterval() {
        try {
            int interval = Integer.valueOf(intervalEditText.getText().toString());

            if (interval > 0) {
                return interval;
            }
            else {
                return 15;
            }
        }
        catch (NumberFormatException e) {
            return 15;
        }
    }

    /**
     * setChecked fires a switch's listener when its state changes, so restoring can itself call
     * saveChanges. That save still needs a valid age and a non-null selection, otherwise it writes
     * nothing. The selection is read last, from the manager.
     */
    private void redrawFromSavedState() {
        Log.d(TAG, "REDRAW from saved");

        enableSwitch.setChecked(getPreferences().getBoolean(
                "heart_rate_zones_enabled", false)
        );

        lowerLimitSwitch.setChecked(getPreferences().getBoolean(
                "heart_rate_zones_lower_limit", true)
        );

        upperLimitSwitch.setChecked(getPreferences().getBoolean(
                "heart_rate_zones_upper_limit", true)
        );

        vibrationsSwitch.setChecked(getPreferences().getBoolean(
                "heart_rate_zones_vibrations", true)
        );

        // A stored age of 0 shows an empty field rather than "0".
        ageEditText.setText(
                getPreferences().getInt("heart_rate_zones_age", 0) != 0 ?
                        String.valueOf(getPreferences().getInt("heart_rate_zones_age", 0)) :
                        ""
        );

        intervalEditText.setText(
                String.valueOf(
                        getPreferences().getInt("heart_rate_zones_interval", 15)
                )
        );

        this.selectedHeartRateZoneItem = manager.getCurrentZone(this);
    }

    /**
     * Re-runs the age check on every interval edit. Bad interval text is never flagged;
     * getInterval replaces it with 15 when saving.
     */
    class IntervalTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            validate();
        }
    }

    /**
     * Updates the age error views as the user types. Nothing is saved until another control calls
     * saveChanges.
     */
    class AgeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            validate();
        }
    }

    /**
     * Shows the settings details only while zones are enabled, then saves. The save still needs a
     * valid age and a selected zone.
     */
    class EnableSwitchListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                detailsContainer.setVisibility(View.VISIBLE);
            }
            else {
                detailsContainer.setVisibility(View.GONE);
            }

            saveChanges();
        }
    }

    /**
     * The lower limit, upper limit and vibration listeners each ignore the new state and just save
     * every setting from the current controls.
     */
    class LowerLimitSwitchListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveChanges();
        }
    }

    class UpperLimitSwitchListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveChanges();
        }
    }

    class VibrationsSwitchListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveChanges();
        }
    }

    /**
     * Removes the custom zones, then reruns checkCustomZones so the buttons and rows reflect the
     * manager's zones after removal.
     */
    class RestoreDefaultZonesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            manager.removeCustomZones();
            checkCustomZones();
        }
    }
}
