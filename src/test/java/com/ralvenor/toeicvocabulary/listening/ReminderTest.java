/*
 * Tests the reminder feature under Robolectric. It covers the default reminder set when
 * MainTabActivity first starts, the SettingReminder list and its add, time, switch, repeat and
 * delete actions, the Receiver's notification and rescheduling, and the notification's buttons.
 * Reminders go into and come out of the "reminders" preference, a JSON array, through compact
 * "hh:mm S DDDDDDD" strings, so each expectation reads as text. assertScheduled derives the
 * expected weekly alarms from what is stored, then compares them with the AlarmManager shadow and
 * with the "reminders_num" count. Every helper that clicks or sends something idles the main
 * looper afterwards, so posted work has run before the test asserts.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenor.toeicvocabulary.listening.activity.SettingReminder;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.Receiver;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import english.mimosa.toeicvocabulary.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Every reminder alarm carries this action, so broadcasting it directly has the same effect as
     * an alarm firing.
     */
    private static final String ACTION = ReminderManager.ACTION_REMINDER;
    private Application app;
    private NotificationManager nm;
    private AlarmManager am;

    /**
     * Each test gets fresh handles on the application and its notification and alarm services,
     * whose shadows the assertions read.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        am = app.getSystemService(AlarmManager.class);
        // The flag is static state shared across tests; resetting it here and in tearDown stops
        // one test's value from changing another's back and home behaviour.
        MainTabActivity.mainTabActive = false;
        PrefUtils.putLong(app, "LAST_UPDATE_APPS_DATA_TIME", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        MainTabActivity.mainTabActive = false;
    }

    /** Stores reminders written "hh:mm S DDDDDDD" (S selected, D Sunday..Saturday, 1 = on). */
    private void store(String... items) throws Exception {
        // Character positions are fixed: 0-1 hour, 3-4 minute, 6 selected, 8-14 the days; for
        // example "21:30 1 0101000" becomes hour 21, minute 30, selected, with Monday and
        // Wednesday on.
        JSONArray a = new JSONArray();
        for (String s : items) {
            JSONArray repeat = new JSONArray();
            // Day d is read from character 8 + d, so index 0 is Sunday and index 6 is Saturday.
            for (int d = 0; d < 7; d++) repeat.put(s.charAt(8 + d) == '1');
            a.put(new JSONObject().put("hour", Integer.parseInt(s.substring(0, 2)))
                    .put("minute", Integer.parseInt(s.substring(3, 5)))
                    .put("isSelected", s.charAt(6) == '1').put("repeat", repeat));
        }
        // The whole list is replaced, and any reminders stored earlier are dropped.
        PrefUtils.putString(app, "reminders", a.toString());
    }

    private List<String> stored() throws Exception {
        // A missing key reads as "[]", which gives an empty list instead of an error.
        JSONArray a = new JSONArray(PrefUtils.getString(app, "reminders", "[]"));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            // The format is the inverse of store, so a stored value equals the string that was
            // passed to store; zero padding also makes the string sort below order reminders by
            // time.
            StringBuilder s = new StringBuilder(String.format(Locale.US, "%02d:%02d %d ",
                    o.getInt("hour"), o.getInt("minute"), o.getBoolean("isSelected") ? 1 : 0));
            for (int d = 0; d < 7; d++) s.append(o.getJSONArray("repeat").getBoolean(d) ? 1 : 0);
            out.add(s.toString());
        }
        Collections.sort(out); // the stored order is not kept: the screen sorts what it loads
        return out;
    }

    /** "d hh:mm" (d 0 = Sunday) of each alarm: weekly reminder broadcasts to Receiver, due within a week. */
    private List<String> alarms() {
        // The time is read once before the loop, so every alarm is checked against the same
        // window, which ends exactly seven days after it.
        long now = Calendar.getInstance().getTimeInMillis();
        List<String> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Each alarm must target Receiver with the reminder action and repeat weekly; any
            // other alarm fails here and is never counted.
            assertEquals(ACTION, i.getAction());
            assertEquals(Receiver.class.getName(), i.getComponent().getClassName());
            assertEquals(AlarmManager.INTERVAL_DAY * 7, a.interval);
            assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY * 7);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            // Calendar numbers Sunday as 1, so subtracting 1 gives the same 0 = Sunday index that
            // store and stored use.
            out.add(String.format(Locale.US, "%d %02d:%02d", c.get(Calendar.DAY_OF_WEEK) - 1,
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        // The sort makes the comparison independent of the order in which the code scheduled the
        // alarms.
        Collections.sort(out);
        return out;
    }

    /** The alarms are n, one per repeat day of each stored selected reminder. */
    private void assertScheduled(int n) throws Exception {
        // For example, a stored "07:30 1 1000011" expects "0 07:30", "5 07:30" and "6 07:30", and
        // an unselected reminder expects nothing.
        List<String> want = new ArrayList<>();
        for (String s : stored()) {
            for (int d = 0; d < 7; d++) {
                if (s.charAt(6) == '1' && s.charAt(8 + d) == '1') want.add(d + " " + s.substring(0, 5));
            }
        }
        Collections.sort(want);
        // Checking n against the expectation built from storage also confirms that the stored data
        // implies the count the test claims.
        assertEquals(n, want.size());
        assertEquals(want, alarms());
        // The default of -1 makes a missing "reminders_num" fail the check instead of passing as
        // zero.
        assertEquals(n, PrefUtils.getInt(app, "reminders_num", -1));
    }

    private List<String> rows(ListView list) {
        // The idle runs first, so adapter changes made by the last action are laid out before the
        // row views are read.
        shadowOf(getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            out.add(((TextView) v.findViewById(R.id.select_time)).getText() + " "
                    + ((TextView) v.findViewById(R.id.select_day)).getText()
                    + (((Checkable) v.findViewById(R.id.isSelected)).isChecked() ? " on" : " off"));
        }
        return out;
    }

    /**
     * The row index counts the ListView's current children, so it follows the sorted order on
     * screen, not the stored order.
     */
    private void click(ListView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void pickTime(int hour, int minute) {
        // The pickers drop a time set within a second of the last (at first, of 0); the clock starts near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The cast fails if the latest dialog is not the time picker that the last click should
        // have opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** In the repeat dialog, which shows the days checked as given, toggles a day, then OK. */
    private void toggleDay(int day, boolean... checked) {
        // The dialog's list is only populated after idling, so checked states are read after that;
        // checked needs seven values, Sunday first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(getMainLooper()).idle();
        for (int d = 0; d < 7; d++) assertEquals(checked[d], dialog.getListView().isItemChecked(d));
        dialog.getListView().performItemClick(null, day, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The intent carries only an action; idling afterwards lets the receivers run before the
     * caller asserts.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The first start with nothing stored writes a default reminder at 20:00 on all seven days and
     * schedules one alarm per day; a later start must leave an existing list alone.
     */
    @Test
    public void firstStartSetsTheDefaultReminderOnce() throws Exception {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(Collections.singletonList("20:00 1 1111111"), stored());
        assertEquals("20:00", PrefUtils.getString(app, "remind_time", null));
        assertScheduled(7);

        store("07:00 0 1000000");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(Collections.singletonList("07:00 0 1000000"), stored());
        // The seven alarms from the first start are still there, so starting again with reminders
        // already stored neither replaces the list nor reschedules it.
        assertEquals(7, alarms().size());
    }

    /**
     * The screen shows stored reminders sorted by time whatever their stored order, and opening it
     * removes the reminder notification.
     */
    @Test
    public void reminderScreenListsSortedClearsTheNotificationAndAdds() throws Exception {
        store("21:30 1 0101000", "07:05 0 1111111", "12:00 1 0000001");
        broadcast(ACTION);
        // With no "remind_day" set in this test, the broadcast still posts one notification.
        assertEquals(1, shadowOf(nm).size());
        SettingReminder screen = Robolectric.buildActivity(SettingReminder.class).setup().get();
        assertEquals(0, shadowOf(nm).size());
        ListView list = screen.findViewById(R.id.reminder_list);
        // Days are listed Sunday to Saturday by name, and the switch shows "on" for a selected
        // reminder.
        assertEquals(Arrays.asList("07:05 Sun, Mon, Tue, Wed, Thu, Fri, Sat off", "12:00 Sat on",
                "21:30 Mon, Wed on"), rows(list));

        // Add opens a time picker first and then the repeat dialog, where every day starts
        // checked; clicking Sunday unchecks it, which gives 0111111.
        screen.findViewById(R.id.btn_add).performClick();
        pickTime(6, 45);
        toggleDay(0, true, true, true, true, true, true, true);
        assertEquals(Arrays.asList("06:45 1 0111111", "07:05 0 1111111", "12:00 1 0000001",
                "21:30 1 0101000"), stored());
        // 9 alarms: six days for 06:45, one for 12:00 Saturday, two for 21:30 Monday and
        // Wednesday, and none for the unselected 07:05.
        assertScheduled(9);
        assertEquals("06:45 Mon, Tue, Wed, Thu, Fri, Sat on", rows(list).get(0));
    }

    @Test
    public void rowTimeSwitchRepeatAndDeleteStoreAndReschedule() throws Exception {
        store("08:00 1 1111111", "09:00 1 0000011");
        SettingReminder screen = Robolectric.buildActivity(SettingReminder.class).setup().get();
        ListView list = screen.findViewById(R.id.reminder_list);

        // Row 1 is 09:00 because rows are sorted; moving it to 07:30 makes it row 0, with 2 + 7 =
        // 9 alarms.
        click(list, 1, R.id.select_time);
        pickTime(7, 30);
        assertEquals(Arrays.asList("07:30 1 0000011", "08:00 1 1111111"), stored());
        assertScheduled(9);
        assertEquals(Arrays.asList("07:30 Fri, Sat on", "08:00 Sun, Mon, Tue, Wed, Thu, Fri, Sat on"), rows(list));

        // Row 1 is now 08:00; switching it off leaves only the two 07:30 alarms, and the row shows
        // "off".
        click(list, 1, R.id.isSelected);
        assertEquals(Arrays.asList("07:30 1 0000011", "08:00 0 1111111"), stored());
        assertScheduled(2);
        assertEquals("08:00 Sun, Mon, Tue, Wed, Thu, Fri, Sat off", rows(list).get(1));

        // The repeat dialog for 07:30 opens with Friday and Saturday checked; ticking Sunday gives
        // three alarms.
        click(list, 0, R.id.repeat_layout);
        toggleDay(0, false, false, false, false, false, true, true);
        assertEquals(Arrays.asList("07:30 1 1000011", "08:00 0 1111111"), stored());
        assertScheduled(3);
        assertEquals("07:30 Sun, Fri, Sat on", rows(list).get(0));
        // A tick then Cancel changes nothing: the dialog opens again with the stored days.
        click(list, 0, R.id.repeat_layout);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(getMainLooper()).idle();
        cancelled.getListView().performItemClick(null, 1, 1);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The reopened dialog shows Sunday, Friday and Saturday, not the Monday tick that was
        // cancelled; ticking Monday now gives 1100011.
        click(list, 0, R.id.repeat_layout);
        toggleDay(1, true, false, false, false, false, true, true);
        assertEquals(Arrays.asList("07:30 1 1100011", "08:00 0 1111111"), stored());

        // Delete asks for confirmation first; after OK only the unselected 08:00 remains, so no
        // alarms are left and "reminders_num" is 0.
        click(list, 0, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("08:00 0 1111111"), stored());
        assertScheduled(0);
        assertEquals(1, rows(list).size());
    }

    /**
     * "remind_day" is a comma-separated list of day indices, 0 = Sunday; the receiver posts a
     * notification only when today is in it.
     */
    @Test
    public void receiverNotifiesOnRemindDaysOnlyAndReschedulesOnSystemChanges() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        StringBuilder others = new StringBuilder();
        // For example, if today is 3 this builds "0,1,2,4,5,6", which leaves out only today.
        for (int d = 0; d < 7; d++) if (d != today) others.append(others.length() > 0 ? "," : "").append(d);
        PrefUtils.putString(app, "remind_day", others.toString());
        broadcast(ACTION);
        assertEquals(0, shadowOf(nm).size());
        PrefUtils.putString(app, "remind_day", others + "," + today);
        broadcast(ACTION);
        assertEquals(1, shadowOf(nm).size());

        // The three system actions and the ".cycle" action must each reschedule from storage.
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, ACTION + ".cycle"};
        for (int i = 0; i < actions.length; i++) {
            // Pass i stores a reminder on the first i + 1 days, for example "1110000" when i is 2,
            // so each pass expects a different count and shows that its own broadcast did the
            // work.
            store("10:15 1 " + "1111111".substring(0, i + 1) + "0000000".substring(i + 1));
            broadcast(actions[i]);
            assertScheduled(i + 1);
        }
        // After the last pass stored "1111000", rescheduling has rewritten "remind_day" from the
        // selected reminders' days.
        assertEquals("0,1,2,3", PrefUtils.getString(app, "remind_day", null));
    }

    @Test
    public void notificationOpensTheAppSnoozesAndOpensTheReminderScreen() throws Exception {
        // The broadcast posts the notification with id 0, which the test then takes from the
        // shadow.
        broadcast(ACTION);
        Notification n = shadowOf(nm).getNotification(0);
        // From Android 8 a notification is only shown on a channel the app has created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Tapping the notification body starts MainTabActivity.
        n.contentIntent.send();
        assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // From Android 8 a broadcast reaches a manifest receiver only when it names it.
        assertEquals(Receiver.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        // The time is read before the snooze action is sent, and the new alarm's trigger is
        // measured from it.
        long now = Calendar.getInstance().getTimeInMillis();
        // Action 0 snoozes: the notification goes away and one alarm is set about ten minutes
        // later, allowing five seconds either way.
        n.actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm snooze = alarms.get(0);
        assertTrue(Math.abs(snooze.triggerAtTime - now - 10 * 60 * 1000) < 5000);
        // filterEquals ignores extras, so this checks only that the alarm's intent has the
        // reminder action and targets Receiver.
        assertTrue(new Intent(ACTION).setClass(app, Receiver.class).filterEquals(shadowOf(snooze.operation).getSavedIntent()));
        // Firing the snooze alarm posts the notification again.
        shadowOf(am).fireAlarm(snooze);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());

        // Action 1 opens SettingReminder and marks the intent as coming from the notification.
        n.actions[1].actionIntent.send();
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingReminder.class.getName(), setting.getComponent().getClassName());
        assertTrue(setting.getBooleanExtra("from_notification", false));
        // Back and home open the main screen if it is not active, and only from the notification.
        Intent plain = new Intent(app, SettingReminder.class);
        // Each case holds the starting intent, the value of mainTabActive, and whether leaving the
        // screen should start MainTabActivity.
        Object[][] cases = {{setting, false, true}, {setting, true, false}, {plain, false, false}};
        for (Object[] c : cases) {
            MainTabActivity.mainTabActive = (Boolean) c[1];
            // Pass 0 sends the back key and pass 1 clicks the up arrow; both must finish the
            // screen.
            for (int home = 0; home < 2; home++) {
                SettingReminder screen = Robolectric.buildActivity(SettingReminder.class, (Intent) c[0]).setup().get();
                if (home == 1) shadowOf(screen).clickMenuItem(android.R.id.home);
                else screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertTrue(screen.isFinishing());
                Intent next = shadowOf(app).getNextStartedActivity();
                if ((Boolean) c[2]) assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
                else assertNull(next);
            }
        }
    }
}
