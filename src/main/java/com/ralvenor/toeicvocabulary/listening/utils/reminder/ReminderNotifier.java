/*
 * Builds, cancels and snoozes the reminder notification, always under notification id 0, so a new
 * one replaces the old and cancel removes it. showNotification posts it with a snooze action that
 * broadcasts the later action to Receiver and a settings action that opens SettingReminder. snooze
 * cancels the notification and sets an alarm that sends the reminder action back to Receiver ten
 * minutes later, which shows it again.
 */
package com.ralvenor.toeicvocabulary.listening.utils.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralvenor.toeicvocabulary.listening.MainTabActivity;
import com.ralvenor.toeicvocabulary.listening.activity.SettingReminder;
import com.ralvenor.toeicvocabulary.listening.helper.DateUtils;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

import english.mimosa.toeicvocabulary.R;

import java.util.Calendar;

public class ReminderNotifier {
    private Context context;

    public ReminderNotifier(Context context) {
        this.context = context;
    }

    public void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void snooze() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);

        Intent intent;
        // 10 * 60 * 1000 = 600000 ms, ten minutes.
        long delaySnoozeTime = 10 * 60 * 1000;

        long triggerTime = Calendar.getInstance().getTimeInMillis() + delaySnoozeTime;
        intent = new Intent(context, Receiver.class);
        intent.setAction("com.ralvenor.toeicvocabulary.listening.reminder");
        intent.putExtra("id", 2048);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the reminders_num preference plus 2049, e.g. 2050 for the default 1;
        // with the same code and intent, snoozing again before it fires replaces the pending
        // alarm. AlarmManager.set is inexact from API 19, so it may fire somewhat late.
        manager.set(AlarmManager.RTC_WAKEUP, triggerTime, PendingIntent.getBroadcast(context,
                PrefUtils.getInt(context, "reminders_num", 1) + 2048 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

    }

    public void showNotification() {
        Log.d("app.debug", "show");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // From Android 8.0 notifications need a channel; creating the existing "reminder"
            // channel again keeps the importance the user chose.
            notificationManager.createNotificationChannel(new NotificationChannel("reminder",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminder");

        Intent mainIntent = new Intent(context, MainTabActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.ic_listening);
        builder.setContentTitle(context.getString(R.string.app_name));
        String title = context.getString(R.string.notification_text);

        // 0 means no exercise has been recorded and keeps the default text; a gap of three days or
        // more switches to the text carrying the day count from DateUtils.daysBetween, e.g. 5.
        long lastExerciseTime = PrefUtils.getLong(context, "last_exercise_time", 0L);

        if (lastExerciseTime > 0) {
            if (DateUtils.daysBetween(lastExerciseTime, System.currentTimeMillis()) >= 3) {
                title = context.getString(R.string.notification_text_by_day, String.valueOf(DateUtils.daysBetween(lastExerciseTime, System.currentTimeMillis())));
            }
        }

        builder.setContentText(title);
        builder.setColor(Color.WHITE);
        builder.setContentIntent(contentIntent);

        Intent intent = new Intent(context, Receiver.class);
        intent.setAction("com.ralvenor.toeicvocabulary.listening.reminder.later");
        intent.putExtra("id", 2048);
        PendingIntent laterPi = PendingIntent.getBroadcast(context, 2048, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent(context, SettingReminder.class);
        intent.putExtra("id", 2049);
        intent.putExtra("from_notification", true);
        PendingIntent settingPi = PendingIntent.getActivity(context, 2049, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(0, context.getString(R.string.snooze), laterPi);
        builder.addAction(0, context.getString(R.string.setting), settingPi);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (notificationManager != null) {
            notificationManager.notify(0, builder.build());
        }
    }

}
