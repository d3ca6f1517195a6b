package d.fad7;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An activity set up by its intent: see {@link IntentBuilder}.
 * <p>
 * A subclass may change its own intent before {@link #onCreate(Bundle)}, with
 * {@link #assignIntentBuilder()}:
 *
 * <pre>
 * assignIntentBuilder().setUseToolbarAsActionBar(false).setLayoutId(R.layout.activity__main);
 * super.onCreate(savedInstanceState);
 * </pre>
 */
public class ActivityWithFragments extends AppCompatActivity {

	private static final String ID = "1ef8a5d1-af21271a-db076f0b-e747e2e7.ActivityWithFragments";

	private static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = ID + ".use_toolbar_as_action_bar";
	private static final String EXTRA_LAYOUT_ID = ID + ".layout_id";
	private static final String EXTRA_TITLE = ID + ".title";
	private static final String EXTRA_HOME_AS_UP = ID + ".home_as_up";

	private IntentBuilder intentBuilder;

	private BroadcastReceiver gi3Receiver;

	/**
	 * @return a builder over this activity's own intent
	 */
	protected IntentBuilder assignIntentBuilder() {
		if (intentBuilder == null) intentBuilder = new IntentBuilder(this, getIntent());
		return intentBuilder;
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		final boolean useToolbar = intent.getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false);
		final int layoutId = intent.getIntExtra(EXTRA_LAYOUT_ID, 0);

		super.onCreate(savedInstanceState);

		if (useToolbar) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(newToolbar(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (layoutId != 0) getLayoutInflater().inflate(layoutId, root, true);
			setContentView(root);
			setSupportActionBar((Toolbar) root.getChildAt(0));
		} else if (layoutId != 0) {
			setContentView(layoutId);
		}

		if (intent.hasExtra(EXTRA_TITLE)) setTitle(intent.getCharSequenceExtra(EXTRA_TITLE));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && intent.getBooleanExtra(EXTRA_HOME_AS_UP, false))
			actionBar.setDisplayHomeAsUpEnabled(true);

		IntentFilter filter = shouldUseGi3();
		if (filter != null) {
			gi3Receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveGi3Broadcast(this, intent, intent.getAction(), intent.getData());
				}

			};
			LocalBroadcastManager.getInstance(this).registerReceiver(gi3Receiver, filter);
		}
	}

	/**
	 * @return a toolbar themed and coloured as the theme's action bar
	 */
	private Toolbar newToolbar() {
		TypedValue value = new TypedValue();
		Context context = this;
		if (getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarTheme, value, true)
				&& value.resourceId != 0)
			context = new ContextThemeWrapper(this, value.resourceId);
		Toolbar result = new Toolbar(context);
		if (getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true))
			result.setBackgroundColor(value.data);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home
				&& getIntent().getBooleanExtra(EXTRA_HOME_AS_UP, false)) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (gi3Receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(gi3Receiver);
			gi3Receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * @return a filter of in-app broadcasts to receive while this activity is alive, or
	 *         {@code null} for none
	 */
	protected IntentFilter shouldUseGi3() {
		return null;
	}

	protected void onReceiveGi3Broadcast(BroadcastReceiver receiver, Intent intent, String action,
			Uri data) {
		// Nothing here.
	}

	// =========================================================================
	// IntentBuilder
	// =========================================================================

	/**
	 * Builds the intent that sets up an {@link ActivityWithFragments}.
	 */
	public static class IntentBuilder {

		private final Context context;
		private final Intent intent;

		public IntentBuilder(Context context, Class<? extends Activity> activityClass) {
			this(context, new Intent(context, activityClass));
		}

		private IntentBuilder(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		public Intent getIntent() {
			return intent;
		}

		/**
		 * Calls {@code setUseToolbarAsActionBar(true)}.
		 */
		public <T extends IntentBuilder> T setUseToolbarAsActionBar() {
			return setUseToolbarAsActionBar(true);
		}

		/**
		 * @param use
		 *            {@code true} to put a toolbar above the content and use it as the action bar
		 *            (then the window has no title bar of its own)
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setUseToolbarAsActionBar(boolean use) {
			intent.putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, use);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setLayoutId(int layoutId) {
			intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setTitle(CharSequence title) {
			intent.putExtra(EXTRA_TITLE, title);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setHomeAsUp(boolean homeAsUp) {
			intent.putExtra(EXTRA_HOME_AS_UP, homeAsUp);
			return (T) this;
		}

		/**
		 * Makes the activity start as a new task, in place of the current one.
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T makeRestartTask() {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			return (T) this;
		}

		public void start() {
			context.startActivity(intent);
		}

	}

	// =========================================================================
	// FragmentInfo
	// =========================================================================

	/**
	 * A fragment's class and arguments.
	 */
	public static class FragmentInfo {

		private final Class<? extends Fragment> clazz;
		public final Bundle args;

		public FragmentInfo(Class<? extends Fragment> clazz, Bundle args) {
			this.clazz = clazz;
			this.args = args;
		}

		/**
		 * @return a new fragment with a copy of the arguments
		 */
		public Fragment newFragment() {
			try {
				Fragment result = clazz.newInstance();
				if (args != null) result.setArguments(new Bundle(args));
				return result;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}

}
