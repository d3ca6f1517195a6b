/*
 * Shows a dialog that edits two playback settings: a repeat switch and a duration of minutes plus
 * seconds. Persisted values live in SimpleSettings under KEY_REPEAT and KEY_DURATION, and pending
 * edits go into the fragment's arguments under the same keys. getRepeat and getDuration prefer the
 * arguments and fall back to the persisted values. The duration pickers are shown only while
 * repeat is off. The positive button is enabled only when repeat is on or the duration is above
 * zero. The message with what -3 persists the values under that same condition and then dismisses
 * the dialog.
 */
package app.fragments;

import com.shawnlin.numberpicker.NumberPicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.R;

import d.fad7.Fad7;
import d.fad7.Fad7Handler;
import d.fad7.utils.Views;
import d.sp.simplesettings.SimpleSettingsProvider;

public class FragmentOfPlayerSettings extends BaseFragment implements Fad7Handler
{
    private static final String ID = "d858ef7c-4a16a042-b2a6ec0e-9cca7b7b.FragmentOfPlayerSettings";

    /**
     * The same key strings are used in the arguments bundle and in SimpleSettings.
     */
    private static final String KEY_REPEAT = ID + ".repeat";
    /**
     * Despite the KEY_ prefix, this holds the default value and not a key.
     */
    private static final boolean KEY_REPEAT_DEFAULT = true;
    private static final String KEY_DURATION = ID + ".duration";
    /**
     * Duration in milliseconds: one minute.
     */
    private static final long KEY_DURATION_DEFAULT = DateUtils.MINUTE_IN_MILLIS;


    // <editor-fold desc="Views">

    private CompoundButton switchRepeat;

    private View containerOfDurations;
    private NumberPicker numberPickerMinute;
    private NumberPicker numberPickerSecond;

    // </editor-fold>


    // <editor-fold desc="Listeners">

    private final NumberPicker.OnValueChangeListener onValueChangeListenerForNumberPickersOfDurations = (picker, oldVal, newVal) ->
    {
        // For example, 2 min and 30 s gives 120000 + 30000 = 150000 ms.
        final long minuteMillis = this.numberPickerMinute.getValue() * DateUtils.MINUTE_IN_MILLIS;
        final long secondMillis = this.numberPickerSecond.getValue() * DateUtils.SECOND_IN_MILLIS;

        // Each change of either picker rewrites the whole total; the largest value, 59 min 59 s,
        // is 3599000 ms.
        getArguments().putLong(KEY_DURATION, minuteMillis + secondMillis);

        // Rechecks the button, since a total of zero with repeat off must disable it.
        updatePositiveButtonState();
    };

    // <editor-fold/>


    // <editor-fold desc="Shared Preferences Kit">

    public static boolean loadRepeat(Context context)
    {
        // Returns true when nothing has been stored.
        return SimpleSettingsProvider.SimpleSettings.getBoolean(context, KEY_REPEAT, KEY_REPEAT_DEFAULT);
    }

    private static void storeRepeat(Context context, boolean repeat)
    {
        SimpleSettingsProvider.SimpleSettings.setValue(context, KEY_REPEAT, repeat);
    }


    /**
     * Returns one minute, 60000 ms, when nothing has been stored.
     */
    public static long loadDuration(Context context)
    {
        return SimpleSettingsProvider.SimpleSettings.getLong(context, KEY_DURATION, KEY_DURATION_DEFAULT);
    }

    private static void storeDuration(Context context, long duration)
    {
        SimpleSettingsProvider.SimpleSettings.setValue(context, KEY_DURATION, duration);
    }

    // <editor-fold/>


    // <editor-fold desc="Fragment Lifecycle">

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // A fresh dialog starts from the stored values, not from leftover edits
        if (savedInstanceState == null) getSettings().clear();

        super.onCreate(savedInstanceState);

        // Registers this fragment so that handleFad7Msg receives the dialog's messages.
        addFad7Handlers(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // When shown as a dialog, the layout is only inflated for the inflater that
        // Fad7.isUsedForAlertDialog accepts.
        if (getShowsDialog() && !Fad7.isUsedForAlertDialog(inflater))
        {
            return null;
        }
        else
        {
            View v = inflater.inflate(R.layout.fragment__of_player_settings, container, false);

            this.switchRepeat = Views.findById(v, R.id.switch__repeat);

            this.containerOfDurations = v.findViewById(R.id.container__of_durations);
            this.numberPickerMinute = Views.findById(v, R.id.number_picker__minute);
            this.numberPickerSecond = Views.findById(v, R.id.number_picker__second);

            return v;
        }

    }// onCreateView


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Captured once; the switch listener writes pending edits into this same bundle.
        Bundle arguments = getArguments();

        final boolean repeat = getRepeat();
        final long    duration = getDuration();

        this.switchRepeat.setChecked(repeat);

        this.switchRepeat.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            arguments.putBoolean(KEY_REPEAT, isChecked);
            // Turning repeat on hides the duration pickers with GONE, so they take no space.
            containerOfDurations.setVisibility(isChecked ? View.GONE : View.VISIBLE);

            updatePositiveButtonState();
        });


        // Each picker spans 0 to 59, so the duration can be set from 0:00 to 59:59.
        this.numberPickerMinute.setMinValue(0);
        this.numberPickerMinute.setMaxValue(59);
        // For example, 150000 ms gives 2 minutes, and 150000 % 60000 = 30000 ms gives 30 seconds;
        // any leftover milliseconds below a second are dropped.
        this.numberPickerMinute.setValue((int) (duration / DateUtils.MINUTE_IN_MILLIS));
        // Without wrapping, scrolling past 59 stops there instead of returning to 0.
        this.numberPickerMinute.setWrapSelectorWheel(false);

        this.numberPickerSecond.setMinValue(0);
        this.numberPickerSecond.setMaxValue(59);
        this.numberPickerSecond.setValue((int) (duration % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS));
        this.numberPickerSecond.setWrapSelectorWheel(false);

        for (NumberPicker numberPicker : new NumberPicker[] {this.numberPickerMinute, this.numberPickerSecond})
        {
            // Listeners are attached after setValue, so the initial values are not written into
            // the arguments.
            numberPicker.setOnValueChangedListener(this.onValueChangeListenerForNumberPickersOfDurations);

        }// for

        // Sets the starting visibility; the switch listener only handles later changes.
        containerOfDurations.setVisibility(repeat ? View.GONE : View.VISIBLE);

    }// onViewCreated


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Brings the button in line with the current values, as well as after each change.
        updatePositiveButtonState();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // <editor-fold/>


    private boolean getRepeat()
    {
        final boolean result;

        Bundle arguments = getArguments();

        // containsKey tells an unset value apart from a stored false, so the persisted setting
        // applies until the user touches the switch.
        if (arguments.containsKey(KEY_REPEAT))
        {
            result = arguments.getBoolean(KEY_REPEAT, KEY_REPEAT_DEFAULT);
        }
        else
        {
            result = loadRepeat(getContext());
        }

        return result;

    }// getRepeat


    private long getDuration()
    {
        final long result;

        Bundle arguments = getArguments();

        if (arguments.containsKey(KEY_DURATION))
        {
            result = arguments.getLong(KEY_DURATION, KEY_DURATION_DEFAULT);
        }
        else
        {
            result = loadDuration(getContext());
        }

        return result;

    }// getDuration


    private void updatePositiveButtonState()
    {
        Dialog dialog = getDialog();

        // Returns without doing anything when the dialog is absent or is not an AlertDialog.
        if (!(dialog instanceof AlertDialog)) return;

        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

        if (positiveButton != null)
        {
            // For example, repeat off with 0:00 disables the button, and repeat off with 0:05
            // enables it.
            positiveButton.setEnabled(getRepeat() || getDuration() > 0);
        }

    }// updatePositiveButtonState


    // <editor-fold desc="Fad7Handler">

    @Override
    public void handleFad7Msg(@NonNull Fad7 fad7, String taskId, @NonNull Message msg)
    {
        if (msg.what == -3)
        {
            Context context = getContext();

            final boolean repeat = getRepeat();
            final long    duration = getDuration();

            // Repeats the button's rule; if it fails, nothing is persisted, but the dialog is
            // still dismissed.
            if (repeat || duration > 0)
            {
                storeRepeat(context, repeat);
                storeDuration(context, duration);
            }

            dismiss();

        }// if
    }


    @NonNull
    @Override
    public String fad7HandlerId()
    {
        return ID;
    }

    // </editor-fold>


    @NonNull
    @Override
    protected Object getSettingsId()
    {
        return ID;
    }
}
