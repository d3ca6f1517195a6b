/*
 * Shows a dialog where the user picks a beat count from 2 to 12 and one of eight Division values.
 * Edits are held in the fragment's settings store under keys built from ID. loadBeatCount and
 * loadDivision fall back to the values persisted through BeatKit and Division when no valid edit
 * is pending. One click listener serves all ten buttons: it changes the pending value and
 * refreshes the beat text or the division highlight. Views are bound in onCreateView and then
 * filled and wired in onViewCreated. When handleFad7Msg gets a message whose what is -3, it
 * persists the pending values, requests an interstitial ad and dismisses the dialog.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;
import app.kit.UI;
import app.m.BeatKit;
import app.m.Division;

import d.fad7.Fad7;
import d.fad7.Fad7Handler;
import d.fad7.utils.Views;

public class FragmentOfMetronomeSettings extends BaseFragment implements Fad7Handler
{
    /**
     * One string serves as the key prefix, the Fad7 handler id and the settings id, so all three
     * stay tied to this fragment.
     */
    private static final String ID = "01a5ac40-d0e428f7-f358f71a-af4e9a1e.FragmentOfMetronomeSettings";

    /**
     * Pending edits live under these keys until handleFad7Msg copies them into persistent storage.
     */
    private static final String KEY_BEAT_COUNT = ID + ".beat_count";
    private static final String KEY_DIVISION = ID + ".division";


    // <editor-fold desc="Views">

    private TextView textBeats;

    /**
     * One image per Division; updateImagesOfDivisions matches them by reference to move the
     * selected background.
     */
    private ImageView imageDivisionA;
    private ImageView imageDivisionB;
    private ImageView imageDivisionC;
    private ImageView imageDivisionD;
    private ImageView imageDivisionE;
    private ImageView imageDivisionF;
    private ImageView imageDivisionG;
    private ImageView imageDivisionH;

    // </editor-fold>


    // <editor-fold desc="Listeners">

    private final View.OnClickListener onClickListenerOfCmdViews = v ->
    {
        // Stays null for the two beat buttons, so the division branch after the switch only runs
        // for division buttons.
        Division selectedDivision = null;

        switch (v.getId())
        {
            case R.id.cmd__division_a: selectedDivision = Division.A; break;
            case R.id.cmd__division_b: selectedDivision = Division.B; break;
            case R.id.cmd__division_c: selectedDivision = Division.C; break;
            case R.id.cmd__division_d: selectedDivision = Division.D; break;
            case R.id.cmd__division_e: selectedDivision = Division.E; break;
            case R.id.cmd__division_f: selectedDivision = Division.F; break;
            case R.id.cmd__division_g: selectedDivision = Division.G; break;
            case R.id.cmd__division_h: selectedDivision = Division.H; break;

            case R.id.cmd__increment_beats:

                // loadBeatCount already replaces an out-of-range stored value, so the increment
                // starts from a valid count; at 12 the result 13 fails the check and nothing
                // changes.
                int incremented = loadBeatCount() + 1;

                if (incremented <= 12)
                {
                    storeBeatCount(incremented);
                    updateTextBeats(incremented);
                }
                break;

            case R.id.cmd__decrement_beats:

                int decremented = loadBeatCount() - 1;

                // The lower bound 2 matches the range loadBeatCount accepts; at 2 the result 1 is
                // rejected and the count stays.
                if (decremented >= 2)
                {
                    storeBeatCount(decremented);
                    updateTextBeats(decremented);
                }
                break;

        }// switch

        if (selectedDivision != null)
        {
            // Storing first means later loadDivision calls, including the one in handleFad7Msg,
            // see the new choice.
            storeDivision(selectedDivision);
            updateImagesOfDivisions(selectedDivision);

        }// if

    };// listener

    // <editor-fold/>


    // <editor-fold desc="Fragment Lifecycle">

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // A fresh dialog starts from the stored values, not from leftover edits
        if (savedInstanceState == null) getSettings().clear();

        // The store is cleared before the superclass's onCreate runs.
        super.onCreate(savedInstanceState);

        // Registers this fragment so that handleFad7Msg receives the dialog's messages.
        addFad7Handlers(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // When shown as a dialog, the layout is only inflated for the inflater that
        // Fad7.isUsedForAlertDialog accepts; otherwise no view is returned and the view fields
        // stay null.
        if (getShowsDialog() && !Fad7.isUsedForAlertDialog(inflater))
        {
            return null;
        }
        else
        {
            View v = inflater.inflate(R.layout.fragment__of_metronome_settings, container, false);

            this.textBeats = Views.findById(v, R.id.text__beats);

            this.imageDivisionA = Views.findById(v, R.id.image__division_a);
            this.imageDivisionB = Views.findById(v, R.id.image__division_b);
            this.imageDivisionC = Views.findById(v, R.id.image__division_c);
            this.imageDivisionD = Views.findById(v, R.id.image__division_d);
            this.imageDivisionE = Views.findById(v, R.id.image__division_e);
            this.imageDivisionF = Views.findById(v, R.id.image__division_f);
            this.imageDivisionG = Views.findById(v, R.id.image__division_g);
            this.imageDivisionH = Views.findById(v, R.id.image__division_h);

            return v;
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        // Fills the views from pending edits, or from the persisted values when nothing valid is
        // pending.
        updateTextBeats(loadBeatCount());
        updateImagesOfDivisions(loadDivision());

        UI.setTypefaceFromStringRes(context, R.string.font__header,
                this.textBeats
        );

        // Every button shares one listener, whose switch tells them apart by view id.
        int[] cmdIds =
        {
                R.id.cmd__decrement_beats,
                R.id.cmd__increment_beats,
                R.id.cmd__division_a,
                R.id.cmd__division_b,
                R.id.cmd__division_c,
                R.id.cmd__division_d,
                R.id.cmd__division_e,
                R.id.cmd__division_f,
                R.id.cmd__division_g,
                R.id.cmd__division_h
        };

        for (int cmdId : cmdIds)
        {
            view.findViewById(cmdId).setOnClickListener(this.onClickListenerOfCmdViews);

        }// for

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
        super.onDestroy();
    }

    // <editor-fold/>


    private int loadBeatCount()
    {
        // The default 0 lies outside 2 to 12, so a missing key drops through to the persisted
        // count, as would a stored 13.
        int result = getSettings().getInt(KEY_BEAT_COUNT, 0);

        if (result < 2 || result > 12) result = BeatKit.loadBeatCount(getContext());

        return result;
    }


    private void updateTextBeats(int count)
    {
        // Guards against the text view being null when onCreateView returned no layout.
        if (this.textBeats != null) this.textBeats.setText(Integer.toString(count));
    }


    private void storeBeatCount(int count)
    {
        getSettings().putInt(KEY_BEAT_COUNT, count);
    }


    private Division loadDivision()
    {
        // Returns null when no division has been picked yet, which triggers the persisted
        // fallback.
        Division result = (Division) getSettings().getSerializable(KEY_DIVISION);
        if (result == null) result = Division.load(getContext());

        return result;
    }


    private void updateImagesOfDivisions(@NonNull Division selected)
    {
        View selectedView;

        // The default branch returns and leaves every background as it was.
        switch (selected)
        {
            case A: selectedView = this.imageDivisionA; break;
            case B: selectedView = this.imageDivisionB; break;
            case C: selectedView = this.imageDivisionC; break;
            case D: selectedView = this.imageDivisionD; break;
            case E: selectedView = this.imageDivisionE; break;
            case F: selectedView = this.imageDivisionF; break;
            case G: selectedView = this.imageDivisionG; break;
            case H: selectedView = this.imageDivisionH; break;
            default: return;
        }

        View[] views =
        {
                this.imageDivisionA, this.imageDivisionB, this.imageDivisionC, this.imageDivisionD,
                this.imageDivisionE, this.imageDivisionF, this.imageDivisionG, this.imageDivisionH,
        };

        // Exactly one image gets the selected background, because views are compared by identity.
        for (View view : views)
        {
            if (selectedView == view) view.setBackgroundResource(R.drawable.circular_button__bgr__selected);
            else view.setBackgroundResource(R.drawable.circular_button__bgr);
        }

    }// updateImagesOfDivisions


    private void storeDivision(Division division)
    {
        // A null division is ignored, so the previously stored choice remains.
        if (division != null) getSettings().putSerializable(KEY_DIVISION, division);
    }


    // <editor-fold desc="Fad7Handler">

    @Override
    public void handleFad7Msg(@NonNull Fad7 fad7, String taskId, @NonNull Message msg)
    {
        // Only what == -3 is acted on; any other message is ignored. The load methods return
        // persisted values for anything not edited, so unchanged settings are written back as they
        // were.
        if (msg.what == -3)
        {
            Context context = getContext();

            BeatKit.storeBeatCount(context, loadBeatCount());
            Division.store(context, loadDivision());

            // The ad is requested before dismiss.
            showInterstitialAd(null);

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
