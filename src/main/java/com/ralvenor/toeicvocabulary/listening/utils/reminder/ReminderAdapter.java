/*
 * Binds the reminder list to rows showing time, on/off switch and repeat days, and edits that same
 * list in place from the row controls. Every change follows the same sequence: update the
 * ReminderItem, write the whole list to the reminders preference with saveReminders, refresh the
 * rows with notifyDataSetChanged, then ask ReminderManager to reschedule. The list is held by
 * reference from the caller, so these edits are visible outside the adapter.
 */
package com.ralvenor.toeicvocabulary.listening.utils.reminder;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.helper.ReminderTimeComparator;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;

public class ReminderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReminderItem> reminders;
    /**
     * Time of the last accepted time pick, shared by all rows, so a pick on any reminder within
     * one second of the previous one is dropped.
     */
    private long lastTimePickedMillis = 0;

    public ReminderAdapter(Context context, ArrayList<ReminderItem> reminders) {
        this.context = context;
        this.reminders = reminders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here; getItem and getView assume a non-null list.
        if (reminders != null) {
            return reminders.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Rows are reused through convertView, so every listener is set again on each bind to act
        // on the row's current item.
        if (convertView != null) {
            v = convertView;
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.reminder_item, null);
        }
        final TextView timeView = (TextView) v.findViewById(R.id.select_time);
        final SwitchCompat switchView = (SwitchCompat) v.findViewById(R.id.isSelected);
        final TextView dayView = (TextView) v.findViewById(R.id.select_day);
        View repeatLayout = v.findViewById(R.id.repeat_layout);
        ImageView deleteImageView = (ImageView) v.findViewById(R.id.btn_delete);

        final ReminderItem item = reminders.get(position);
        // Pads single digits with a leading zero: hour 7 and minute 5 show as 07:05.
        timeView.setText((item.hour > 9 ? item.hour : "0" + item.hour) + ":" + (item.minute > 9 ? item.minute : "0" + item.minute));
        switchView.setChecked(item.selected);
        String dayStr = "";
        // Index i picks entry i of the week_simple array; each ticked name gets a trailing ", "
        // that the last two characters cut removes, so days 1 and 3 give "name1, name3" and no
        // ticked day leaves the text empty.
        for (int i = 0; i < item.repeat.length; i++) {
            if (item.repeat[i]) {
                dayStr += context.getResources().getStringArray(R.array.week_simple)[i] + ", ";
            }
        }
        dayView.setText(dayStr.length() > 0 ? dayStr.substring(0, dayStr.length() - 2) : dayStr);

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this runs the switch has already toggled itself; this puts it back,
                // and the rebind from notifyDataSetChanged then shows the flipped item.selected.
                switchView.setChecked(!switchView.isChecked());
                item.selected = !item.selected;
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(timeView, item);
            }
        });

        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDialog(item);
            }
        });

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });

        return v;
    }

    private void showTimePicker(TextView timeView, ReminderItem item) {
        // The item's time seeds the picker; Calendar is lenient, so an unset item with hour and
        // minute -1 rolls back to 22:59 of the previous day and the picker opens there.
        Calendar mCurrentTime = Calendar.getInstance();
        try{
            mCurrentTime.setTimeInMillis(System.currentTimeMillis());
            mCurrentTime.set(Calendar.HOUR_OF_DAY, item.hour);
            mCurrentTime.set(Calendar.MINUTE, item.minute);
            mCurrentTime.set(Calendar.SECOND,0);
        }catch (Exception e){
            e.printStackTrace();
        }

        TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // Ignore repeated callbacks within one second
                if (System.currentTimeMillis() - lastTimePickedMillis < 1000){
                    return;
                }
                lastTimePickedMillis = System.currentTimeMillis();

                item.hour = hourOfDay;
                item.minute = minuteOfHour;
                // The list is saved before sorting, so the stored order stays as it was until the
                // next save; only the displayed order changes now.
                saveReminders();
                Collections.sort(reminders, new ReminderTimeComparator());
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        }, mCurrentTime.get(Calendar.HOUR_OF_DAY), mCurrentTime.get(Calendar.MINUTE), true);
        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        mTimePicker.show();
    }

    public void showRepeatDialog(final ReminderItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.repeat_title_text);

        // Ticks write into a copy of item.repeat. OK keeps the copy, saves and reschedules; Cancel
        // only closes the dialog, leaving item.repeat as it was.
        final boolean[] repeat = item.repeat.clone();
        builder.setMultiChoiceItems(R.array.week, repeat, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                repeat[which] = isChecked;
            }
        });

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                item.repeat = repeat;
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Serialises the items in their current list order through toJson and replaces the whole
     * stored value; an empty list stores "[]".
     */
    public void saveReminders() {
        JSONArray reminders = new JSONArray();
        for (ReminderItem item : this.reminders) {
            reminders.put(item.toJson());
        }

        PrefUtils.putString(context, "reminders", reminders.toString());
    }

    private void showDeleteDialog(final ReminderItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.repeat_title_text);
        builder.setMessage(R.string.delete_tip);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ReminderItem does not override equals, so this removes that exact object rather
                // than any item with the same time.
                reminders.remove(item);
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
