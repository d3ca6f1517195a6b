/*
 * Runs the metronome home screen, which offers a beat pattern editor, a BPM picker, start and stop
 * buttons, a timer display, a save-as-favorite action and a remove-ads entry. A Timer ticks every
 * 333 ms and posts work to the handler to read Player status and switch the start/stop and timer
 * views. Beats and BPM are written through BeatKit and Bpm as the user edits them and again on
 * pause. Stored values are loaded back into the views when the view is created and whenever the
 * ACTION_UPDATE_UI broadcast arrives. Dialogs report their results through handleFad7Msg, keyed by
 * task id.
 */
package app.fragments;

import com.shawnlin.numberpicker.NumberPicker;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.App;
import app.R;
import app.kit.AppSettings;
import app.kit.Duration;
import app.kit.Firebase;
import app.kit.UI;
import app.m.Beat;
import app.m.BeatKit;
import app.m.Bpm;
import app.m.Division;
import app.m.Player;
import app.m.SoundSet;
import app.providers.BeatProvider;
import app.widgets.BeatView;

import d.ads.admob.DSize;
import d.fad7.Fad7;
import d.fad7.Fad7Handler;
import d.fad7.fragments.InputDialog;
import d.fad7.utils.Views;
import d.gi3.Gi3;
import d.sp.SimpleContract;
import d.sp.utils.Strings;
import d.wls.ToastsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class HomeFragment extends AdsFragment implements Fad7Handler {

	/**
	 * The task ids and the broadcast action are all made by adding a suffix to ID, so they cannot
	 * collide with each other.
	 */
	private static final String ID = "6da5220a-eda9b368-9fa84ba3-49e5286d.HomeFragment", TASK_NEW_FAVORITE = ID+".new_favorite", TASK_METRONOME_SETTINGS = ID+".metronome_settings", ACTION_UPDATE_UI = ID+".update_ui";
	private final Handler uiHandler = new Handler();
	private final Timer uiUpdaterTimer = new Timer();
	private ImageView imageDivision;
	private BeatView beatView;
	private NumberPicker numberPickerBpm;
	private View cmdViewStart, cmdViewStop, cmdTimerOn, cmdTimerOff, cmdViewRemoveAds;
	private TextView textTimer;

	@Override public void onCreate(final Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		// These arguments are set before super.onCreate, so they are in place when the superclass
		// runs.
		arguments.putBoolean(EXTRA_USE_NATIVE_ADS, false);
		arguments.putSerializable(EXTRA_D_SIZE, DSize.MEDIUM_RECTANGLE);
		super.onCreate(savedInstanceState);

		// The timer starts before any view exists, which is why each view is checked for null. The
		// delay is 0 and the period is 333 ms. The timer thread only posts to uiHandler, so the
		// views are touched on the handler's thread. Any exception is logged so that a single bad
		// tick is not thrown out of the posted runnable.
		uiUpdaterTimer.scheduleAtFixedRate(new TimerTask() { @Override public void run() {uiHandler.post(() -> {
			try {
				final Context context = getContext();

				// Start, Stop
				final Player.Status status = Player.status();
				if (cmdViewStart != null) cmdViewStart.setVisibility(status.playing ? View.GONE : View.VISIBLE);
				if (cmdViewStop != null) cmdViewStop.setVisibility(status.playing ? View.VISIBLE : View.GONE);

				// Timer
				final View cmdOn = cmdTimerOn, cmdOff = cmdTimerOff;
				final TextView text = textTimer;
				if ((cmdOn != null) && (cmdOff != null) && (text != null)) {
					final boolean repeat;
					final Duration duration;
					if (status.playing) {
						repeat = status.repeat;
						// While playing, the remaining time is stopAt minus now, clamped at 0. A
						// stopAt that has already passed therefore shows 00:00 rather than a
						// negative value.
						duration = Duration.fromMillis(Math.max(0, status.stopAt - System.currentTimeMillis()));
					} else {
						// While stopped, the saved timer settings are shown instead, so changes
						// from the player settings dialog appear on the next tick.
						repeat = FragmentOfPlayerSettings.loadRepeat(context);
						duration = Duration.fromMillis(FragmentOfPlayerSettings.loadDuration(context));
					}
					// In repeat mode only the "on" view shows and the text is left unchanged.
					// Otherwise the duration is written as zero-padded minutes and seconds.
					if (repeat) {
						cmdOn.setVisibility(View.VISIBLE);
						cmdOff.setVisibility(View.GONE);
					} else {
						cmdOn.setVisibility(View.GONE);
						cmdOff.setVisibility(View.VISIBLE);
						text.setText(String.format("%02d:%02d", duration.minutes, duration.seconds));
					}
				}
			} catch (final Throwable t) {Log.e(App.TAG, t.getMessage(), t);}
		});}}, 0, 333);
	}

	@Override public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
		final View view = layoutInflater.inflate(R.layout.fragment__home, viewGroup, false);
		imageDivision = Views.findById(view, R.id.image__division);
		beatView = Views.findById(view, R.id.beat);
		numberPickerBpm = Views.findById(view, R.id.number_picker__bpm);
		cmdViewStart = view.findViewById(R.id.cmd__start);
		cmdViewStop = view.findViewById(R.id.cmd__stop);
		cmdTimerOn = view.findViewById(R.id.cmd__timer_on);
		cmdTimerOff = view.findViewById(R.id.cmd__timer_off);
		cmdViewRemoveAds = view.findViewById(R.id.cmd__remove_ads);
		textTimer = Views.findById(view, R.id.text__timer);
		return view;
	}

	@Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Context context = getContext();
		// The BPM is kept between 40 and 220, and with wrapping off the wheel stops at either end
		// instead of jumping from 220 to 40.
		numberPickerBpm.setMinValue(40);
		numberPickerBpm.setMaxValue(220);
		numberPickerBpm.setWrapSelectorWheel(false);
		// Each picker change and each beat edit is saved at once, so other code reading Bpm or
		// BeatKit sees the current values.
		numberPickerBpm.setOnValueChangedListener((picker, oldVal, newVal) -> Bpm.store(context, newVal));
		beatView.setEventListener(v -> BeatKit.storeBeats(context, v.cloneBeats()));
		UI.setTypefaceFromStringRes(context, R.string.font__header, numberPickerBpm, textTimer);

		// Set OnClickListeners
		final View[] cmdViews = {
			cmdViewStart, cmdViewStop,
			cmdTimerOn, cmdTimerOff,
			cmdViewRemoveAds
		};
		// Every one of these views must exist in the layout, because setOnClickListener is called
		// on each without a null check.
		for (final View cmdView : cmdViews) cmdView.setOnClickListener(onClickListenerOfCmdViews);
		final int[] cmdIds = {
			R.id.cmd__edit, R.id.cmd__favorite
		};
		for (final int cmdId : cmdIds) view.findViewById(cmdId).setOnClickListener(onClickListenerOfCmdViews);

		loadDataToViews();
	}

	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override public void onResume() {
		super.onResume();
		final Context context = getContext();
		// The remove-ads entry shows only when the user has neither bought ad removal nor holds a
		// subscription.
		cmdViewRemoveAds.setVisibility((!AppSettings.userPurchasedAdRemoval(context) && (!AppSettings.userHasSubscription(context))) ? View.VISIBLE : View.GONE);
	}

	@Override public void onPause() {
		final Context context = getContext();
		// The latest view state is saved before super.onPause.
		BeatKit.storeBeats(context, beatView.cloneBeats());
		Bpm.store(context, numberPickerBpm.getValue());
		super.onPause();
	}

	/**
	 * Cancelling the timer ends its thread, so no ticks are posted after the fragment is gone.
	 */
	@Override public void onDestroy() {uiUpdaterTimer.cancel(); super.onDestroy();}

	@Override protected IntentFilter shouldUseGi3() {
		return Gi3.newIntentFilter(null, ACTION_UPDATE_UI);
	}

	@Override protected void onReceiveGi3Broadcast(final BroadcastReceiver receiver, final Intent intent, final String action, final Uri uri) {
		super.onReceiveGi3Broadcast(receiver, intent, action, uri);
		// Any other action is left to the superclass handling above.
		if (ACTION_UPDATE_UI.equals(action)) loadDataToViews();
	}

	private void loadDataToViews() {
		final Context context = getContext();
		beatView.changeBeats(BeatKit.loadBeats(context));
		updateImageDivision();
		numberPickerBpm.setValue(Bpm.load(context));
	}

	/**
	 * Sends the broadcast that makes a listening HomeFragment reload beats, division and BPM from
	 * storage.
	 */
	public static void updateUI(final Context context) {Gi3.sendBroadcast(context, new Intent(ACTION_UPDATE_UI));}

	@Override public String fad7HandlerId() {return ID;}
	@Override public void handleFad7Msg(final Fad7 fad7, final String taskId, final Message message) {
		if (taskId == null) return;
		switch (taskId) {
			case TASK_NEW_FAVORITE: {
				if (message.what == -3) {
					addCurrentBeatToFavorites(Strings.toString(fad7.getCharSequenceValue(0), true));
					showInterstitialAd(null);
				}
			} break;

			case TASK_METRONOME_SETTINGS: {
				// -13 is the message passed to setOnDismissListener when the settings dialog
				// opens, so this runs when that dialog is dismissed.
				if (message.what == -13) {
					final Context context = getContext();
					updateImageDivision();
					final int beatCount = BeatKit.loadBeatCount(context);
					// The beat count may have changed in settings. For example, 4 beats with a new
					// count of 6 gain 2 default beats, while a new count of 3 keeps the first 3.
					final List<Beat> beats = Collections.unmodifiableList(beatView.cloneBeats());

					// Update count of beats if there is a need
					if (beats.size() != beatCount) {
						final List<Beat> newBeats;

						// Increase count of beats
						if (beats.size() < beatCount) {
							final List<Beat> list = new ArrayList<>(beats);
							for (int i = beats.size(); i < beatCount; i++) list.add(Beat.newDefault());
							newBeats = list;
						}

						// Decrease count of beats
						else newBeats = beats.subList(0, beatCount);
						beatView.changeBeats(newBeats);
						BeatKit.storeBeats(context, newBeats);
					}
				}
			} break;
		}
	}

	private void updateImageDivision() {
		// This is skipped when the view has not been inflated yet.
		if (imageDivision != null) imageDivision.setImageResource(Division.load(getContext()).resRawIcon);
	}

	private final View.OnClickListener onClickListenerOfCmdViews = v -> {
		final Context context = getContext();
		// A single listener serves all command views and dispatches on the clicked view's id.
		switch (v.getId()) {
			case R.id.cmd__edit: {
				// Playback stops before settings open, so the beats are not played while they are
				// being changed.
				Player.stop();
				final FragmentOfMetronomeSettings f = new FragmentOfMetronomeSettings();
				f.setTaskId(TASK_METRONOME_SETTINGS);
				f.addFad7Handlers(this);
				f.setNegativeButton(android.R.string.cancel);
				f.setPositiveButton(android.R.string.ok);
				f.setOnDismissListener(Message.obtain(null, -13));
				f.show(getFragmentManager());
			} break;

			case R.id.cmd__favorite: {
				final InputDialog d = new InputDialog();
				d.setInfoText(R.string.text__enter_name);
				d.setTaskId(TASK_NEW_FAVORITE);
				d.addFad7Handlers(this);
				d.setNegativeButton(android.R.string.cancel);
				d.setPositiveButton(android.R.string.ok);
				d.show(getFragmentManager());
			} break;

			case R.id.cmd__start: {
				// Stopping first makes start always begin a fresh run. The completion callback
				// goes through uiHandler before the interstitial is shown.
				Player.stop();
				Player.play(context, () -> uiHandler.post(() -> showInterstitialAd(null)));
			} break;

			case R.id.cmd__stop: {
				Player.stop();
				showInterstitialAd(null);
			} break;

			// Both timer buttons open the same dialog. It has no task id, and the ticking timer
			// picks up its saved values.
			case R.id.cmd__timer_on:
			case R.id.cmd__timer_off: {
				Player.stop();
				final FragmentOfPlayerSettings f = new FragmentOfPlayerSettings();
				f.setNegativeButton(android.R.string.cancel);
				f.setPositiveButton(android.R.string.ok);
				f.show(getFragmentManager());
			} break;

			case R.id.cmd__remove_ads: {
				final AdRemovalFragment f = new AdRemovalFragment();
				f.show(getFragmentManager());
			} break;
		}
	};

	/**
	 * The row is built from stored state, not from the views. Division and sound set are stored by
	 * enum ordinal, so reordering those enums changes the meaning of saved favorites.
	 */
	private void addCurrentBeatToFavorites(final String name) {
		final Context context = getContext();
		final ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("beats", BeatKit.encodeBeats(BeatKit.loadBeats(context)));
		cv.put("bpm", Bpm.load(context));
		cv.put("division", Division.load(context).ordinal());
		cv.put("sound_set", SoundSet.load(context).ordinal());

		// The analytics event is sent only if the insert did not throw. Any failure is logged and
		// a short error toast is shown.
		try {
			final Uri uri = SimpleContract.getContentUri(context, BeatProvider.class, BeatProvider.Favorites.class);
			context.getContentResolver().insert(uri, cv);
			Firebase.OneTimeEvent.USER_ADD_FAVORITE_METRONOME.send(context);
		} catch (final Throwable t) {
			Log.e(App.TAG, t.getMessage(), t);
			ToastsService.toastShort(context, R.string.msg__unknown_error_try_again);
		}
	}
}
