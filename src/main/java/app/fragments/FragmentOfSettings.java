/*
 * Shows a screen where the user chooses a SoundSet from a radio group. The button for the
 * persisted set is checked first. Afterwards, each new choice plays that set's low sound as a
 * preview and stores the set. A SoundPlayer is created in onViewCreated and released in onDestroy.
 * Creation and release run synchronized on the fragment, and playSound reads the field into a
 * local first.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.App;
import app.R;
import app.kit.UI;
import app.m.Sound;
import app.m.SoundPlayer;
import app.m.SoundSet;

import d.fad7.utils.Views;

import java.util.Arrays;

public final class FragmentOfSettings extends AdsFragment
{
    // <editor-fold desc="Views">

    private RadioGroup radioGroupSoundSet;

    // </editor-fold>


    // <editor-fold desc="Objects that cannot be reused after Fragment's closure">

    private SoundPlayer soundPlayer;

    // </editor-fold>


    // <editor-fold desc="Fragment Lifecycle">

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Written to the arguments before the superclass's onCreate runs, so the flag is already
        // present then.
        getArguments().putBoolean(EXTRA_USE_SMALL_BANNER, false);

        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment__of_settings, container, false);


        this.radioGroupSoundSet = Views.findById(v, R.id.radio_group__sound_set);

        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();

        UI.setTypefaceFromStringRes(context, R.string.font__header,
                view.findViewById(R.id.text__title)
        );

        UI.setTypefaceFromStringRes(context, R.string.font__list_item,
                view.findViewById(R.id.radio_button__classic_click),
                view.findViewById(R.id.radio_button__cowbell),
                view.findViewById(R.id.radio_button__drums),
                view.findViewById(R.id.radio_button__ourissanga),
                view.findViewById(R.id.radio_button__ourissanga_high_beat)
        );

        // Has no default, so a set that matches no case leaves every radio button unchecked.
        switch (SoundSet.load(context))
        {
            case CLASSIC_CLICK: radioGroupSoundSet.check(R.id.radio_button__classic_click); break;
            case COWBELL: radioGroupSoundSet.check(R.id.radio_button__cowbell); break;
            case DRUMS: radioGroupSoundSet.check(R.id.radio_button__drums); break;
            case OURISSANGA: radioGroupSoundSet.check(R.id.radio_button__ourissanga); break;
            case OURISSANGA_HIGH_BEAT: radioGroupSoundSet.check(R.id.radio_button__ourissanga_high_beat); break;
        }

        // The player is made, and the check above is done, before the listener is attached, so the
        // initial selection plays no sound and stores nothing.
        newSoundPlayer();

        this.radioGroupSoundSet.setOnCheckedChangeListener((group, checkedId) ->
        {
            final SoundSet soundSet;

            switch (checkedId)
            {
                case R.id.radio_button__classic_click: soundSet = SoundSet.CLASSIC_CLICK; break;
                case R.id.radio_button__cowbell: soundSet = SoundSet.COWBELL; break;
                case R.id.radio_button__drums: soundSet = SoundSet.DRUMS; break;
                case R.id.radio_button__ourissanga: soundSet = SoundSet.OURISSANGA; break;
                case R.id.radio_button__ourissanga_high_beat: soundSet = SoundSet.OURISSANGA_HIGH_BEAT; break;
                // An unknown id neither plays a sound nor stores a set.
                default: return;
            }

            // The preview plays before the choice is stored.
            playSound(soundSet.low);
            SoundSet.store(context, soundSet);

        });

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
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroy()
    {
        // The player is released before the superclass's onDestroy runs.
        dropSoundPlayer();
        super.onDestroy();
    }

    // <editor-fold/>


    private void newSoundPlayer()
    {
        // Releases any earlier player first, so a repeated call does not leave an old one
        // undropped.
        dropSoundPlayer();

        synchronized (this)
        {
            // Passes the number of SoundSet values to the constructor.
            this.soundPlayer = new SoundPlayer(getContext(), SoundSet.values().length);

        }// synchronized
    }


    private void playSound(Sound sound)
    {
        // A local copy means a drop that nulls the field cannot take effect between the null check
        // and the call.
        final SoundPlayer soundPlayer = this.soundPlayer;

        if (soundPlayer != null && sound != null)
        {
            try
            {
                soundPlayer.playSounds(0, Arrays.asList(sound), 0);
            }
            catch (Throwable tr)
            {
                // Any failure during playback is logged and swallowed, so the preview never breaks
                // the selection.
                Log.e(App.TAG, tr.getMessage(), tr);
            }
        }

    }// playSound


    /**
     * Nulling the field makes later playSound calls skip playback until newSoundPlayer runs again.
     */
    private synchronized void dropSoundPlayer()
    {
        if (this.soundPlayer != null)
        {
            this.soundPlayer.drop();
            this.soundPlayer = null;

        }// if

    }// dropSoundPlayer

}// FragmentOfSettings
