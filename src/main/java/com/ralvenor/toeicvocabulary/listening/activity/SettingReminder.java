/*
 * Shows the saved reminders as a sorted list and lets the user add new ones. onCreate must call
 * findViews before loadReminders, which parses the JSON array stored under the "reminders"
 * preference into ReminderItem objects. It sorts them with ReminderTimeComparator and hands that
 * same list to ReminderAdapter. The add button opens a time picker, and a chosen time adds the
 * reminder to the shared list, which is then resorted, saved through the adapter and rescheduled
 * via ReminderManager. Back and Up both finish the screen, first starting MainTabActivity when the
 * screen came from a notification and the tab screen is not active.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvenor.toeicvocabulary.listening.MainTabActivity;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.helper.ReminderTimeComparator;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderAdapter;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderItem;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderManager;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderNotifier;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingReminder extends BaseActivity {

    /**
     * Backs the adapter and is shared with the time-picker callback; it stays null until
     * loadReminders runs.
     */
    ArrayList<ReminderItem> reminders = null;
    private ListView reminderListView;
    private ReminderAdapter adapter;

    private boolean fromNotification = false;
    private FloatingActionButton addButton;
    /**
     * Reminder built by the add button, held while its time picker is open.
     */
    private ReminderItem newReminder;
    /**
     * Time of the last accepted onTimeSet; starting at 0 means the first callback is always
     * accepted.
     */
    private long lastTimeSetMillis = 0;

    private void findViews() {
        addButton = (FloatingActionButton) findViewById(R.id.btn_add);
        reminderListView = (ListView) findViewById(R.id.reminder_list);
    }

    private void loadReminders() {
        String remindersString = PrefUtils.getString(this, "reminders", "");
        reminders = new ArrayList<>();
        // Text without a '[' is not parsed, which leaves an empty list.
        if (remindersString.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(remindersString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    reminders.add(new ReminderItem(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // A bad entry stops parsing there, but items added before it stay in the list.
                e.printStackTrace();
            }
        }
        // Sorted before the adapter gets the list, so rows start in comparator order.
        Collections.sort(reminders, new ReminderTimeComparator());
        adapter = new ReminderAdapter(this, reminders);
        reminderListView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new reminder starts with all seven repeat flags (indices 0 to 6) set and
                // selected true, before any time is chosen.
                newReminder = new ReminderItem();
                newReminder.repeat[0] = true;
                newReminder.repeat[1] = true;
                newReminder.repeat[2] = true;
                newReminder.repeat[3] = true;
                newReminder.repeat[4] = true;
                newReminder.repeat[5] = true;
                newReminder.repeat[6] = true;
                newReminder.selected = true;
                showTimePicker(newReminder);
            }
        });
    }

    /**
     * Opens a 24-hour picker preset to the current hour and minute; the reminder joins the list
     * only when a time is set, so a cancelled picker leaves nothing behind.
     */
    private void showTimePicker(final ReminderItem reminder) {
        Calendar today = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Example: a second callback 400 ms after an accepted one returns here, so the
                // same reminder is not added twice.
                if (System.currentTimeMillis() - lastTimeSetMillis < 1000) {
                    // call only once a second
                    return;
                }
                lastTimeSetMillis = System.currentTimeMillis();
                reminder.hour = hourOfDay;
                reminder.minute = minute;
                reminders.add(reminder);
                // Resorted before notifyDataSetChanged so the new row appears in time order rather
                // than at the end.
                Collections.sort(reminders, new ReminderTimeComparator());
                adapter.notifyDataSetChanged();
                adapter.saveReminders();
                ReminderManager.getInstance().scheduleReminders(SettingReminder.this);
                adapter.showRepeatDialog(reminder);
            }
        }, today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE), true);
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        timePickerDialog.show();
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_setting;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initToolbar() {
        // Toolbar
        getSupportActionBar().setTitle(getString(R.string.remind_time_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views load; only the back and Up handlers below use it.
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        findViews();
        loadReminders();
        new ReminderNotifier(this).cancelNotification();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // MainTabActivity is started only when both conditions hold; otherwise finishing
                // just returns to the previous screen.
                if (fromNotification && !MainTabActivity.mainTabActive) {
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                finish();
                return true;
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same rule as the back key, so Up and back navigate alike.
                if (fromNotification && !MainTabActivity.mainTabActive) {
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
