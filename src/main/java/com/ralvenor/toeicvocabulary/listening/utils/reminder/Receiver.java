/*
 * Handles the reminder broadcasts: boot, clock and time-zone changes and the cycle action
 * reschedule reminders through ReminderManager, the reminder action shows the notification on days
 * listed in the remind_day preference, and the later action snoozes it.
 */
package com.ralvenor.toeicvocabulary.listening.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

import java.util.Calendar;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;

        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals("com.ralvenor.toeicvocabulary.listening.reminder.cycle")) {
            ReminderManager.getInstance().scheduleReminders(context);
        }

        // endsWith also accepts a prefixed reminder action; the later and cycle actions end
        // differently, so they never match this branch.
        if (action.endsWith("com.ralvenor.toeicvocabulary.listening.reminder")) {
            String remind_day = PrefUtils.getString(context, "remind_day", "0,1,2,3,4,5,6");
            if (remind_day != null) {
                // A plain substring test on the comma list: on Tuesday the index is 2, found in
                // the default "0,1,2,3,4,5,6" but not in "1,3".
                if (remind_day.contains(getTodayIndex(context) + "")) {
                    ReminderNotifier learnNotifier = new ReminderNotifier(context);
                    learnNotifier.showNotification();
                }
            } else {
                ReminderNotifier learnNotifier = new ReminderNotifier(context);
                learnNotifier.showNotification();
            }
        } else if (action.endsWith("com.ralvenor.toeicvocabulary.listening.reminder.later")) {
            ReminderNotifier learnNotifier = new ReminderNotifier(context);
            learnNotifier.snooze();
        }
    }

    public int getTodayIndex(Context context) {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so this gives 0 for Sunday through 6
        // for Saturday.
        return now.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
