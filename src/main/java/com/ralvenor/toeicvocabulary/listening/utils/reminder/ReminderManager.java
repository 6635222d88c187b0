/*
 * Turns the reminders kept in preferences as a JSON array into repeating weekly alarms that
 * broadcast ACTION_REMINDER to Receiver. setDefaultReminder writes one everyday 20:00 reminder and
 * then schedules it. scheduleReminders first cancels the alarms from its previous run, using the
 * count stored under reminders_num, then sets one alarm per selected reminder per repeat day, with
 * request codes counting up from 0. It stores the new count and a comma-separated list of reminder
 * weekdays under remind_day, and nextTime supplies each alarm's first firing time.
 */
package com.ralvenor.toeicvocabulary.listening.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Calendar;
import java.util.TreeSet;

/**
 * Schedules the stored reminders as weekly alarms that broadcast to Receiver.
 */
public class ReminderManager {
    public static final String ACTION_REMINDER = "com.ralvenor.toeicvocabulary.listening.reminder";
    /**
     * Created on the first getInstance call and kept for the life of the process; the instance
     * carries no other state.
     */
    private static ReminderManager instance;

    public static ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /**
     * One reminder, every day at 20:00, stored in the format ReminderAdapter.saveReminders writes.
     */
    public void setDefaultReminder(Context context) {
        ReminderItem item = new ReminderItem();
        item.hour = 20;
        item.minute = 0;
        item.selected = true;
        for (int i = 0; i < 7; i++) {
            item.repeat[i] = true;
        }
        JSONArray reminders = new JSONArray();
        reminders.put(item.toJson());
        PrefUtils.putString(context, "reminders", reminders.toString());
        // The time is also kept as plain text under remind_time; scheduleReminders does not read
        // this key.
        PrefUtils.putString(context, "remind_time", "20:00");
        scheduleReminders(context);
    }

    /**
     * Cancels the alarms of the previous run (request codes 0..reminders_num-1), then sets one
     * weekly alarm per selected reminder and repeat day (0 Sunday … 6 Saturday).
     */
    public void scheduleReminders(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // reminders_num is how many alarms the previous run set. Because their request codes were
        // 0 to n-1, cancelling those codes clears every earlier alarm, even when this run sets
        // fewer.
        int previous = PrefUtils.getInt(context, "reminders_num", 0);
        for (int i = 0; i < previous; i++) {
            manager.cancel(pendingIntent(context, i));
        }

        int count = 0;
        TreeSet<Integer> days = new TreeSet<>();
        try {
            // A missing list defaults to "[]" and sets no alarms. A malformed entry throws out of
            // the loop, keeping the alarms already set and the count reached so far, and that
            // count is still stored below.
            JSONArray reminders = new JSONArray(PrefUtils.getString(context, "reminders", "[]"));
            for (int r = 0; r < reminders.length(); r++) {
                ReminderItem item = new ReminderItem(reminders.getJSONObject(r));
                if (!item.selected) {
                    continue;
                }
                // Example: a selected reminder repeating on Monday and Wednesday (days 1 and 3)
                // takes request codes count and count+1, and the next reminder continues from
                // there, so codes never repeat within one run.
                for (int day = 0; day < 7; day++) {
                    if (item.repeat[day]) {
                        // The first firing comes from nextTime, and the alarm then repeats every 7
                        // days from that moment.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(day, item.hour, item.minute),
                                AlarmManager.INTERVAL_DAY * 7, pendingIntent(context, count));
                        count++;
                        days.add(day);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The count is stored even when it is zero, so the next run cancels exactly the alarms
        // this run set.
        PrefUtils.putInt(context, "reminders_num", count);
        // Because days is a TreeSet, each weekday appears once and in ascending order: days 3, 1
        // and 3 give "1,3", and no selected days give an empty string.
        StringBuilder remindDay = new StringBuilder();
        for (int day : days) {
            if (remindDay.length() > 0) {
                remindDay.append(',');
            }
            remindDay.append(day);
        }
        PrefUtils.putString(context, "remind_day", remindDay.toString());
    }

    private PendingIntent pendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction(ACTION_REMINDER);
        // The intent is identical for every alarm, so only the request code tells them apart;
        // asking again with the same code yields a PendingIntent that cancel matches.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The next time, from now, that falls on the given weekday (0 Sunday) at hour:minute.
     */
    static long nextTime(int day, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so day+1 maps the 0-based index onto it, and
        // adding 7 before % 7 keeps the result within 0..6. Example: if today is Thursday (5) and
        // day is 1 (Monday), (1+1-5+7)%7 = 4 days ahead.
        int ahead = (day + 1 - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        time.add(Calendar.DAY_OF_MONTH, ahead);
        // When the day is today and the time is already past, or exactly now, ahead is 0, so one
        // week is added; the result is therefore always strictly after now.
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_MONTH, 7);
        }
        return time.getTimeInMillis();
    }
}
