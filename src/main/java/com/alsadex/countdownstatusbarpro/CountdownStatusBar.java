package com.alsadex.countdownstatusbarpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import java.util.Calendar;

/**
 * The detail screen of one countdown: its title, date, colour and priority flag, with Start and
 * Stop. Both save the command for CountdownStatusBarService, then start it.
 */
public class CountdownStatusBar extends Activity {

    SharedPreferences settings;
    private CountdownModel model;

    private EditText txtTitle;
    private DatePicker dateTarget;
    private Spinner spnColour;
    private CheckBox chkMaxPriority;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.countdown_icon_selection);
        // Opened as the list and the service open them, so all three read the same values.
        settings = getSharedPreferences(CountdownList.PREFS_NAME, MODE_MULTI_PROCESS);
        int modelId = getIntent().getIntExtra(CountdownList.EXTRA_COUNTDOWN_MODEL_ID, 1);
        model = CountdownHelper.LoadModel(new CountdownModel(modelId), settings);

        txtTitle = findViewById(R.id.txtTitle);
        dateTarget = findViewById(R.id.dateTarget);
        spnColour = findViewById(R.id.spnColour);
        chkMaxPriority = findViewById(R.id.chkMaxPriority);

        txtTitle.setText(model.getTitle());
        Calendar calCountdown = model.getCalCountdown();
        dateTarget.updateDate(calCountdown.get(Calendar.YEAR), calCountdown.get(Calendar.MONTH),
                calCountdown.get(Calendar.DATE));
        // The colour array is in code order, so the position is the colour code.
        spnColour.setSelection(model.getIntTextColor());
        chkMaxPriority.setChecked(model.isUseMaxPriorityFlag());

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startCountdown();
            }
        });
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopCountdown();
            }
        });
    }

    private void startCountdown() {
        model.setTitle(txtTitle.getText().toString());
        // DatePicker months are zero-based, as setCalCountdown expects.
        model.setCalCountdown(dateTarget.getYear(), dateTarget.getMonth(), dateTarget.getDayOfMonth());
        model.setIntTextColor(spnColour.getSelectedItemPosition());
        model.setUseMaxPriorityFlag(chkMaxPriority.isChecked());

        // An empty title or a date before today is refused, and nothing is saved.
        if (!CountdownHelper.canStartCountDown(model)) {
            CountdownHelper.toastIT(this, getString(R.string.cannot_start));
            return;
        }
        model.setServiceSavedToRun(true);
        CountdownHelper.saveState(model, settings);
        CountdownHelper.saveModelStartStop(settings, CountdownList.START_MODEL, model.getId());
        startService(new Intent(this, CountdownStatusBarService.class));
    }

    private void stopCountdown() {
        // stopCountDown saves whatever running flag the model holds, so it is cleared first.
        model.setServiceSavedToRun(false);
        CountdownHelper.stopCountDown(model, settings);
        CountdownHelper.saveModelStartStop(settings, CountdownList.STOP_MODEL, model.getId());
        startService(new Intent(this, CountdownStatusBarService.class));
    }
}
