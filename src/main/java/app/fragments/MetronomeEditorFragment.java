package app.fragments;

import com.shawnlin.numberpicker.NumberPicker;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.App;
import app.R;
import app.adapters.AdapterOfDivisions;
import app.kit.UI;
import app.m.Beat;
import app.m.BeatKit;
import app.m.Division;
import app.m.SoundSet;
import app.providers.BeatProvider;
import app.widgets.BeatView;

import d.fad7.Fad7;
import d.fad7.Fad7Handler;
import d.fad7.utils.Views;
import d.sp.SimpleContract;
import d.sp.utils.Strings;
import d.wls.ToastsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that edits one favorite, opened on the values its caller puts in the arguments. Edits of
 * beats, BPM and division are kept in getSettings(), the name and sound set views keep their own
 * state; only message -3 writes them to the favorite's row, so any other way of closing discards
 * them.
 */
public class MetronomeEditorFragment extends BaseFragment implements Fad7Handler
{
    private static final String ID = "f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment";

    private static final String KEY_ID = ID + ".id";
    private static final String KEY_BEATS = ID + ".beats";
    private static final String KEY_NAME = ID + ".name";
    private static final String KEY_BPM = ID + ".bpm";
    private static final String KEY_DIVISION = ID + ".division";
    private static final String KEY_SOUND_SET = ID + ".sound_set";


    // <editor-fold desc="Views">

    private EditText editTextName;
    private BeatView beatView;
    private NumberPicker numberPickerBpm;
    private RecyclerView listDivisions;
    private Spinner spinnerSoundSet;

    // </editor-fold>


    public MetronomeEditorFragment()
    {
        super();

        // The caller only fills the arguments and shows the dialog, so the editor sets its own
        // buttons.
        setNegativeButton(android.R.string.cancel);
        setPositiveButton(android.R.string.ok);
    }


    // <editor-fold desc="Fragment Lifecycle">

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // A fresh dialog starts from the favorite, not from leftover edits
        if (savedInstanceState == null) getSettings().clear();

        super.onCreate(savedInstanceState);

        addFad7Handlers(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (getShowsDialog() && !Fad7.isUsedForAlertDialog(inflater))
        {
            return null;
        }
        else
        {
            View v = inflater.inflate(R.layout.fragment__metronome_editor, container, false);

            this.editTextName = Views.findById(v, R.id.edit_text__name);
            this.beatView = Views.findById(v, R.id.beat);
            this.numberPickerBpm = Views.findById(v, R.id.number_picker__bpm);
            this.listDivisions = Views.findById(v, R.id.list__divisions);
            this.spinnerSoundSet = Views.findById(v, R.id.spinner__sound_set);

            return v;
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        // On a re-creation the name and sound set views restore their own state after this.
        this.editTextName.setText(getArguments().getCharSequence(KEY_NAME));

        this.beatView.changeBeats(loadBeats());
        this.beatView.setEventListener(beatView -> getSettings().putSerializable(KEY_BEATS, new ArrayList<>(beatView.cloneBeats())));

        this.numberPickerBpm.setMinValue(40);
        this.numberPickerBpm.setMaxValue(220);
        this.numberPickerBpm.setWrapSelectorWheel(false);
        this.numberPickerBpm.setValue(loadBpm());
        this.numberPickerBpm.setOnValueChangedListener((picker, oldVal, newVal) -> getSettings().putInt(KEY_BPM, newVal));
        UI.setTypefaceFromStringRes(context, R.string.font__header, this.numberPickerBpm);

        this.listDivisions.setLayoutManager(new GridLayoutManager(context, 4));
        this.listDivisions.setAdapter(new AdapterOfDivisions(context, loadDivision())
                .setEventListener((oldDivision, newDivision) -> getSettings().putSerializable(KEY_DIVISION, newDivision)));

        // Item positions are the SoundSet ordinals.
        final SoundSet[] soundSets = SoundSet.values();
        final String[] soundSetNames = new String[soundSets.length];
        for (SoundSet soundSet : soundSets) soundSetNames[soundSet.ordinal()] = getString(soundSet.resName);
        this.spinnerSoundSet.setAdapter(Views.newSpinnerArrayAdapter(context, soundSetNames));
        this.spinnerSoundSet.setSelection(((SoundSet) getArguments().getSerializable(KEY_SOUND_SET)).ordinal());

    }// onViewCreated

    // <editor-fold/>


    /**
     * The pending edit of the key if there is one, otherwise the favorite's value in the arguments.
     */
    private Bundle pending(String key)
    {
        return getSettings().containsKey(key) ? getSettings() : getArguments();
    }


    @SuppressWarnings("unchecked")
    private List<Beat> loadBeats()
    {
        return (List<Beat>) pending(KEY_BEATS).getSerializable(KEY_BEATS);
    }


    private int loadBpm()
    {
        return pending(KEY_BPM).getInt(KEY_BPM);
    }


    private Division loadDivision()
    {
        return (Division) pending(KEY_DIVISION).getSerializable(KEY_DIVISION);
    }


    // <editor-fold desc="Fad7Handler">

    @Override
    public void handleFad7Msg(@NonNull Fad7 fad7, String taskId, @NonNull Message msg)
    {
        if (msg.what == -3)
        {
            Context context = getContext();

            // The same columns as HomeFragment.addCurrentBeatToFavorites
            ContentValues values = new ContentValues();
            values.put("name", Strings.toString(this.editTextName.getText(), true));
            values.put("beats", BeatKit.encodeBeats(loadBeats()));
            values.put("bpm", loadBpm());
            values.put("division", loadDivision().ordinal());
            values.put("sound_set", this.spinnerSoundSet.getSelectedItemPosition());

            try
            {
                context.getContentResolver().update(SimpleContract.getContentItemUri(context, BeatProvider.class, BeatProvider.Favorites.class, getArguments().getLong(KEY_ID)), values, null, null);
            }
            catch (Throwable thr)
            {
                Log.e(App.TAG, thr.getMessage(), thr);
                ToastsService.toastShort(context, R.string.msg__unknown_error_try_again);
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
