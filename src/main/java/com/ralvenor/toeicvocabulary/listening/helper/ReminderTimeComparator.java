package com.ralvenor.toeicvocabulary.listening.helper;

import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderItem;

import java.util.Comparator;

/**
 * Orders reminders by hour, then minute.
 */
public class ReminderTimeComparator implements Comparator<ReminderItem> {

    @Override
    public int compare(ReminderItem a, ReminderItem b) {
        if (a.hour != b.hour) {
            return Integer.compare(a.hour, b.hour);
        }
        return Integer.compare(a.minute, b.minute);
    }
}
