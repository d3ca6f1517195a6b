/*
 * Lists saved favorites from BeatProvider and makes the chosen one the current beat. A view model
 * holds a cursor on the favorites URI, and each cursor it delivers becomes a list of Favorite
 * objects and a fresh adapter. Picking a favorite stores its beats, beat count, tempo, division
 * and sound set, refreshes the home screen and restarts the player. Once play calls back, an
 * interstitial is posted onto uiHandler. On first creation an AdsFragment using the full native
 * layout is placed in the ad slot, if the layout has one.
 */
package app.fragments;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import app.App;
import app.R;
import app.activities.AdActivity;
import app.adapters.AdapterOfFavorites;
import app.kit.UI;
import app.m.BeatKit;
import app.m.Bpm;
import app.m.Division;
import app.m.Player;
import app.m.SoundSet;
import app.providers.BeatProvider;

import d.arch.AcuVm;
import d.fad7.fragments.RecyclerViewFragment;
import d.sp.SimpleContract;
import d.wls.ToastsService;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Favorites fragment</h1>
 */
public final class FragmentOfFavorites
    extends RecyclerViewFragment {

  /**
   * Constructor
   */
  public FragmentOfFavorites() {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Init
    modelOfFavorites = ViewModelProviders.of(this).get(ModelOfFavorites.class);
    // Observed with this fragment as lifecycle owner, and every delivered cursor replaces the
    // whole adapter.
    modelOfFavorites.cursor.observe(this, cursor -> {
      final Context context = getContext();
      try {
        setAdapter(new AdapterOfFavorites(context, buildFavorites(cursor), getFragmentManager())
          .setEventListener(favorite -> {
            // Store
            BeatKit.storeBeats(context, BeatKit.decodeBeatsOrDefault(favorite.encodedBeats));
            // The beats are decoded a second time only to store their count alongside the stored
            // list.
            BeatKit.storeBeatCount(context, BeatKit.decodeBeatsOrDefault(favorite.encodedBeats).size());
            Bpm.store(context, favorite.bpm);
            Division.store(context, favorite.division);
            SoundSet.store(context, favorite.soundSet);
            // Update
            HomeFragment.updateUI(context);
            // Stop playing
            Player.stop();
            // Play
            Player.play(context, () -> {
              // The play callback is re-posted through uiHandler, which was built with the
              // fragment, so the interstitial runs on that handler's thread.
              uiHandler.post(() -> {
                AdActivity.showInterstitialAdFromFragment(this, null);
              });
            });
          }));
        // A null or empty cursor still installs an empty adapter and replaces the loading text
        // with the no-data text.
        if (null == cursor || 0 == cursor.getCount()) {
          setEmptyText(R.string.text__no_data);
        }
      } catch (Throwable thr) {
        Log.e(App.TAG, thr.getMessage(), thr);
        ToastsService.toastShort(context, R.string.msg__unknown_error_try_again);
      }
    });
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (null == savedInstanceState) {
      setEmptyText(R.string.text__loading);
    }
    UI.setTypefaceFromStringRes(getContext(), R.string.font__header, view.findViewById(R.id.text__title));
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only on first creation, because on restore the child fragment manager brings back the
    // existing AdsFragment, and adding another would stack a second one.
    if (null == savedInstanceState) {
      if (null != getView().findViewById(R.id.fragment__ads)) {
        AdsFragment af = new AdsFragment();
        Bundle args = af.getArguments();
        // False makes a native ad use the unified layout rather than the list-sized one.
        args.putBoolean(AdsFragment.EXTRA_USE_SMALL_BANNER, false);
        getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment__ads, af)
            .commit()
        ;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private List<AdapterOfFavorites.Favorite> buildFavorites(Cursor cursor) {
    // A null cursor gives an empty list; otherwise column indexes are looked up once and each row,
    // from the first, becomes one Favorite, so a three-row cursor yields three favorites in cursor
    // order.
    List<AdapterOfFavorites.Favorite> favorites = new ArrayList<>(null == cursor ? 0 : cursor.getCount());
    if (null != cursor && cursor.moveToFirst()) {
      int idCi = cursor.getColumnIndex("_id");
      int nameCi = cursor.getColumnIndex("name");
      int beatsCi = cursor.getColumnIndex("beats");
      int bpmCi = cursor.getColumnIndex("bpm");
      int divisionCi = cursor.getColumnIndex("division");
      int soundSetCi = cursor.getColumnIndex("sound_set");
      do {
        AdapterOfFavorites.Favorite f = new AdapterOfFavorites.Favorite(
                                             cursor.getLong(idCi),
                                             cursor.getString(nameCi),
                                             cursor.getString(beatsCi),
                                             cursor.getInt(bpmCi),
                                             Division.tryFromOrdinalOrDefault(cursor.getInt(divisionCi)),
                                             SoundSet.tryFromOrdinalOrDefault(cursor.getInt(soundSetCi))
                                           );
        favorites.add(f);
      } while (cursor.moveToNext());
    }
    return favorites;
  }

  @Override protected int getLayoutResourceId() {
    return R.layout.fragment__of_favorites;
  }

  private final Handler uiHandler = new Handler();

  private ModelOfFavorites modelOfFavorites;

  protected final static class ModelOfFavorites extends AcuVm {

    public ModelOfFavorites(Application application) {
      super(application);
      // Init
      cursor.setParams(
        SimpleContract.getContentUri(application, BeatProvider.class, BeatProvider.Favorites.class),
        null, null, null, null
      );
    }
  }

}
