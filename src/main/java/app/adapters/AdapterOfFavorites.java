/*
 * Lists saved favorite metronome setups from a caller-supplied list, one row each with name, sound
 * set, tempo and division icon. Tapping a row hands its Favorite to the EventListener, and the
 * row's overflow button opens a popup menu. The edit action opens a MetronomeEditorFragment whose
 * arguments are filled from the favorite, and the remove action deletes the favorite's row through
 * the app's content provider. The adapter never changes its own list or calls a notify method
 * after a delete, so the displayed rows stay as supplied.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.App;
import app.R;
import app.fragments.MetronomeEditorFragment;
import app.kit.UI;
import app.m.BeatKit;
import app.m.Division;
import app.m.SoundSet;
import app.providers.BeatProvider;

import d.fad7.utils.Views;
import d.sp.SimpleContract;
import d.wls.ToastsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AdapterOfFavorites extends RecyclerView.Adapter<AdapterOfFavorites.ViewHolderOfFavorites>
{
    @SuppressWarnings("unused")
    private static final String ID = "65922e1f-c7b792bf-efda9257-d1156f91" + '.' + AdapterOfFavorites.class.getSimpleName();
    
    private final Context context;
    /**
     * Held by reference, not copied; when null the adapter reports zero items.
     */
    private final List<Favorite> favorites;
    /**
     * Used only to show the editor dialog from the edit menu action.
     */
    private final FragmentManager fragmentManager;
    
    private EventListener eventListener;
    
    public AdapterOfFavorites(Context context, List<Favorite> favorites, FragmentManager fragmentManager)
    {
        this.context = context;
        this.favorites = favorites;
        this.fragmentManager = fragmentManager;
        // Ids come from Favorite.id, the provider row id, so the same favorite keeps its id when
        // the list order changes.
        setHasStableIds(true);
    }
    
    @Override
    public int getItemCount()
    {
        return favorites != null? favorites.size() : 0;
    }
    
    @Override
    public long getItemId(int pos)
    {
        return favorites.get(pos).id;
    }
    
    @NonNull @Override
    public ViewHolderOfFavorites onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter__of_favorites__list_item__favorite, parent, false);
        return new ViewHolderOfFavorites(rootView);
    }
    
    @Override
    public void onBindViewHolder(ViewHolderOfFavorites holder, int pos)
    {
        final Favorite favorite = favorites.get(pos);
        
        holder.content.setOnClickListener(v -> {
            if(eventListener != null) eventListener.favoriteClicked(favorite);
        });
        holder.textTitle.setText(favorite.name);
        UI.setTypefaceFromStringRes(context, R.string.font__list_item, holder.textTitle);
        
        holder.textSoundSet.setText(favorite.soundSet.resName);
        // The number is followed directly by the lower-cased tempo label with no space; for bpm
        // 120 and a label "BPM" the text is "120bpm".
        holder.textBpm.setText(String.format("%d%s", favorite.bpm, context.getString(R.string.bpm).toLowerCase(Locale.getDefault())));
        holder.imageDivision.setImageResource(favorite.division.resRawIcon);
        // Hides the divider only on the last row; with 5 favorites, position 4 satisfies 4 >= 4
        // and gets GONE, positions 0 to 3 keep it.
        holder.divider.setVisibility((pos >= favorites.size()-1)? View.GONE : View.VISIBLE);
        
        holder.cmdMore.setOnClickListener(v -> {
            // A new menu is built for each click and anchored to the tapped button; the lambda
            // captures this row's favorite.
            final PopupMenu menu = new PopupMenu(context, v);
            menu.inflate(R.menu.adapter__of_favorites__list_item__favorite);
            menu.setOnMenuItemClickListener(mnuItem -> {
                switch(mnuItem.getItemId()) {
                    case R.id.action__edit:
                        try {
                            final MetronomeEditorFragment fragMetronomeEditor = new MetronomeEditorFragment();
                            // Fills the fragment's own argument bundle under fixed string keys
                            // with the favorite's id, beats, name, tempo, division and sound set.
                            final Bundle args = fragMetronomeEditor.getArguments();
                            args.putLong("f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment.id", favorite.id);
                            // The decoded beats are copied into an ArrayList so the value put into
                            // the Bundle is Serializable.
                            args.putSerializable("f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment.beats", new ArrayList<>(BeatKit.decodeBeatsOrDefault(favorite.encodedBeats)));
                            args.putCharSequence("f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment.name", favorite.name);
                            args.putInt("f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment.bpm", favorite.bpm);
                            args.putSerializable("f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment.division", favorite.division);
                            args.putSerializable("f015f7d1-6e8a9f51-b6c1866a-acb7b304.MetronomeEditorFragment.sound_set", favorite.soundSet);
                            fragMetronomeEditor.show(fragmentManager);
                        } catch(Throwable thr) {
                            Log.e(App.TAG, thr.getMessage(), thr);
                            ToastsService.toastShort(context, R.string.msg__unknown_error_try_again);
                        }
                        return true;
                    case R.id.action__remove:
                        try {
                            // Builds the single-item URI from the provider class, its Favorites
                            // table class and the id, then deletes it with no extra selection.
                            context.getContentResolver().delete(SimpleContract.getContentItemUri(context, BeatProvider.class, BeatProvider.Favorites.class, favorite.id), null, null);
                        } catch(Throwable thr) {
                            Log.e(App.TAG, thr.getMessage(), thr);
                            ToastsService.toastShort(context, R.string.msg__unknown_error_try_again);
                        }
                        return true;
                }
                // Menu items other than edit and remove are left unhandled.
                return false;
            });
            menu.show();
        });
    }
    
    public AdapterOfFavorites setEventListener(@Nullable EventListener eventListener)
    {
        this.eventListener = eventListener;
        return this;
    }
    
    public interface EventListener
    {
        void favoriteClicked(Favorite favorite);
    }
    
    /**
     * Immutable row model; every field is final and set once by the constructor.
     */
    public static final class Favorite
    {
        public final long id;
        public final String name;
        public final String encodedBeats;
        public final int bpm;
        public final Division division;
        public final SoundSet soundSet;
        
        public Favorite(long id, String name, String encodedBeats, int bpm, Division division, SoundSet soundSet)
        {
            this.id = id;
            this.name = name;
            this.encodedBeats = encodedBeats;
            this.bpm = bpm;
            this.division = division;
            this.soundSet = soundSet;
        }
    }
    
    protected static final class ViewHolderOfFavorites extends RecyclerView.ViewHolder
    {
        private final View content;
        private final TextView textTitle;
        private final TextView textSoundSet;
        private final TextView textBpm;
        private final ImageView imageDivision;
        private final View cmdMore;
        private final View divider;
        
        public ViewHolderOfFavorites(View rootView)
        {
            super(rootView);
            
            // The click target, overflow button and divider are plain Views, so they use
            // findViewById instead of the typed helper.
            content = rootView.findViewById(R.id.content);
            textTitle = Views.findById(rootView, R.id.text__title);
            textSoundSet = Views.findById(rootView, R.id.text__sound_set);
            textBpm = Views.findById(rootView, R.id.text__bpm);
            imageDivision = Views.findById(rootView, R.id.image__division);
            cmdMore = rootView.findViewById(R.id.cmd__more);
            divider = rootView.findViewById(R.id.divider);
        }
    }
}
