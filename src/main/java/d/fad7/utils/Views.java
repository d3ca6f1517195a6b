package d.fad7.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Normally, an application needs to define a field in an Activity like this:
 * 
 * <pre>
 * private EditText editTextName;
 * </pre>
 * 
 * Then, initialize it in {@link Activity#onCreate(android.os.Bundle)}:
 * 
 * <pre>
 * editTextName = (EditText) findViewById(R.id.edittext_name);
 * </pre>
 * 
 * <b>FAD7</b> reduces the code to:
 * 
 * <pre>
 * private EditText editTextName = findById(this, R.id.edittext_name);
 * </pre>
 * <p>
 * Reduced the lines of code :P. It's good, right?
 * <p>
 * Additionally, {@link #getText(TextView, boolean)} may come in handy when we
 * always use {@link String#trim()}.
 * <p>
 * If you take a look at the library, you may find there are other useful
 * methods for {@link View}s as well.</p>
 */
public final class Views {

	/**
	 * This is useful when you have to use more than 1 line of the code to
	 * initialize a field. Normally in that case you will create a separate
	 * abstract method, then initialize the field there. But in <b>FAD7</b>,
	 * you can just create a static method, then initialize the field with it,
	 * so everything becomes much easier (especially when you need to pass other
	 * parameters to the function).
	 * 
	 * <h2>Example</h2>
	 * 
	 * <pre>
	 * public class TestFindByIdTwoLinesOfCode extends Activity {
	 * 
	 *      private View view1 = findById(this, R.id.view1);
	 * 
	 *      private View view2;
	 * 
	 *      &#064;SuppressWarnings(&quot;unchecked&quot;)
	 *      private static &lt;T extends View&gt; T findViewByIdTwoLinesOfCode(View parent, int id) {
	 *          // now nothing can prevent you from calling findById() :)
	 *          View view = findById(parent, R.id.view2);
	 *          view.setEnabled(false);
	 *          return (T) view;
	 *      }
	 * 
	 *      &#064;Override
	 *      protected void onCreate(Bundle savedInstanceState) {
	 *          super.onCreate(savedInstanceState);
	 *          setContentView(R.layout.layout);
	 *          view2 = findViewByIdTwoLinesOfCode(view1, R.id.view2);
	 *      }
	 * }
	 * </pre>
	 * 
	 * @param parent
	 *            the parent view
	 * @param id
	 *            the ID
	 * @return the view in the parent view having the specified ID
	 */
	public static <T extends View> T findById(View parent, int id) {
		// T is inferred from the assignment target. A wrong target type fails with
		// ClassCastException at the caller, not here. The result is null when no descendant has
		// the id.
		return parent.findViewById(id);
	}

	/**
	 * Calls:
	 * 
	 * <pre>
	 * parent.findViewById(id);
	 * </pre>
	 * 
	 * @param parent
	 *            the parent <b>Activity</b>
	 * @param id
	 *            the ID
	 * @return the view in the parent <b>Activity</b> having the specified ID
	 */
	public static <T extends View> T findById(Activity parent, int id) {
		// The real type check happens where the caller assigns the result. The result is null
		// if the id is absent from the content view.
		return parent.findViewById(id);
	}

	/**
	 * Calls:
	 * 
	 * <pre>
	 * parent.findViewById(id);
	 * </pre>
	 * 
	 * @param parent
	 *            the parent <b>Dialog</b>
	 * @param id
	 *            the ID
	 * @return the view in the parent <b>Dialog</b> having the specified ID
	 */
	public static <T extends View> T findById(Dialog parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * Calls:
	 * 
	 * <pre>
	 * parent.findViewById(id);
	 * </pre>
	 * 
	 * @param parent
	 *            the parent <b>Window</b>
	 * @param id
	 *            the ID
	 * @return the view in the parent <b>Window</b> having the specified ID
	 */
	public static <T extends View> T findById(Window parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * Gets raw {@link String} from component's text, optionally trimmed (see
	 * {@link String#trim()}).
	 * <p>
	 * For example, when you have:
	 * 
	 * <pre>
	 * <EditText android:id="@+id/edittext"
	 *           android:text="  abc "
	 *           android:layout_width="fill_parent"
	 *           android:layout_height="wrap_content" />
	 * </pre>
	 * 
	 * and invoke:
	 * 
	 * <pre>
	 * <b>findById</b>(activity, R.id.edittext).getText()
	 * </pre>
	 * 
	 * you will get a {@link String} {@code "  abc "}, but when you have
	 * trimming, the result would be {@code "abc"}.
	 * </p>
	 * 
	 * @param component
	 *            the input component
	 * @param trimming
	 *            {@code true} to trim the result (see {@link String#trim()}).
	 * @return the {@link String} of the component (trimmed if requested), or
	 *         {@code null} when its text is null
	 */
	public static String getText(TextView component, boolean trimming) {
		// component must not be null. A null text yields null, not an empty string, so callers
		// must check.
		CharSequence text = component.getText();
		if (text == null) return null;
		String result = text.toString();
		// trim strips characters up to U+0020 from both ends, so "  abc " becomes "abc" and "   "
		// becomes "".
		return (trimming ? result.trim() : result);
	}

	/**
	 * Calls {@code getText(component, <b>false</b>)}.
	 * 
	 * @param component
	 *            the input component
	 * @return converted {@link String}
	 * @see #getText(TextView, boolean)
	 */
	public static String getText(TextView component) {
		return getText(component, false);
	}

	/**
	 * Converts {@link String} from {@link #getText(TextView, boolean)} to
	 * <b>char[]</b>.
	 * 
	 * <h2>Example</h2>
	 * To get a char[] of component having id {@code R.id.passwordField}:
	 * 
	 * <pre>
	 * Activity activity;
	 * char[] password = getCharArray(findById(activity, R.id.passwordField));
	 * </pre>
	 * 
	 * but the import should be {@code d.fad7.utils.Views.*}
	 * 
	 * @param component
	 *            the input component
	 * @param trimming
	 *            {@code true} to trim the result (see {@link String#trim()}).
	 * @return converted <b>char[]</b>, or <b>null</b> when its text is null
	 */
	public static char[] getCharArray(TextView component, boolean trimming) {
		String result = getText(component, trimming);
		// Each call returns a new array the caller owns and may overwrite. The String from getText
		// is not cleared.
		return result != null ? result.toCharArray() : null;
	}

	/**
	 * Calls {@code getCharArray(component, <b>false</b>)}.
	 * 
	 * @param component
	 *            the input component
	 * @return converted <b>char[]</b>, or <b>null</b> when its text is null
	 * @see #getCharArray(TextView, boolean)
	 */
	public static char[] getCharArray(TextView component) {
		return getCharArray(component, false);
	}

	// =========================================================================
	// Android-specific.
	// =========================================================================

	/**
	 * Shows soft input for a {@link View}, maybe because we don't have that
	 * initiative.
	 * <p>
	 * Example (showing soft input for {@link EditText}):
	 * 
	 * <pre>
	 * <b>showSoftInput</b>(activity, findById(activity, R.id.editText));
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param context
	 *            the context, easy to get: {@code activity}, {@code dialog} or
	 *            {@code myFragment.getActivity()}
	 * @param view
	 *            the view
	 */
	public static void showSoftInput(Context context, View view) {
		// Flag 0 asks for neither SHOW_IMPLICIT nor SHOW_FORCED.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * Hides virtual keyboard.
	 * <p>
	 * Note: by default, the virtual keyboard is hidden automatically. However,
	 * in some cases, after you change the screen orientation, everything holds
	 * well, except this annoying foo.
	 * </p>
	 * 
	 * <h2>Usage</h2>
	 * 
	 * <pre>
	 * public class YourClass extends Activity {
	 * 
	 * 	public void somethingYouWantToInvokeThisUtilityMethod() {
	 * 		// Here is the code. We use anonymous class only to make it compact,
	 * 		// making it clear that we can extend whatever we want :P.
	 * 		MyApplication.runOnUiThread(new Runnable() {
	 * 
	 * 			&#064;Override
	 * 			public void run() {
	 * 				try {
	 * 					hideSoftInput(YourClass.this, findByView(YourClass.this, R.id.YOUR_VIEW));
	 * 				} catch (Exception e) {
	 * 					show(e);
	 * 				}
	 * 			}
	 * 		});
	 * 	}
	 *  
	 *  <b>private void</b> show(Exception e) {
	 *  	// TODO show the exception
	 *  }
	 * }
	 * </pre>
	 * 
	 * @param context
	 *            context
	 * @param view
	 *            the view whose window token (see
	 *            {@link View#getWindowToken()}) is used as a fallback
	 */
	public static void hideSoftInput(Context context, View view) {
		// Never throws from the reflective path: any Throwable, including a missing hidden method,
		// falls through to the window-token hide below. The view is only used in that fallback, so
		// it must be non-null and attached for its token to be non-null.
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// Reach the hidden closeCurrentInput() through reflection.
			Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class,
					Class[].class);
			// The lookup goes through a reflected Class.getDeclaredMethod rather than a direct
			// call. The result must also be made accessible before it is invoked.
			getDeclaredMethod.setAccessible(true);
			// The null stands for the parameter-types array, so this looks up a no-argument
			// closeCurrentInput. getDeclaredMethod searches only the manager's concrete class, not
			// its superclasses.
			Method closeCurrentInput = (Method) getDeclaredMethod.invoke(inputMethodManager.getClass(),
					"closeCurrentInput", null);
			closeCurrentInput.setAccessible(true);
			closeCurrentInput.invoke(inputMethodManager);
			Log.i("FAD7::0.8.0", "Closed the fucking fuck virtual keyboard");
		} catch (Throwable e) {
			// Just for safety, we don't really want to throw anything.
			Log.e("FAD7::0.8.0", e.getMessage(), e);

			// don't break us :)
			final IBinder windowToken = view.getWindowToken();
			// Both hide calls reuse the same token. A view not yet attached to a window gives a
			// null token.
			inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
			inputMethodManager.hideSoftInputFromInputMethod(windowToken, 0);
		}
	}

	public static <T> ArrayAdapter<T> newSpinnerArrayAdapter(Context context, T[] data,
			int resourceDefined, int resourceDropDownView) {
		// The adapter is backed by the given array as a fixed-size list, so adding to or removing
		// from the adapter is not supported. The array's elements are what the spinner shows.
		ArrayAdapter<T> result = new ArrayAdapter<T>(context, resourceDefined, data);
		result.setDropDownViewResource(resourceDropDownView);
		return result;
	}

	public static <T> ArrayAdapter<T> newSpinnerArrayAdapter(Context context, T[] data) {
		// Uses the platform's stock spinner item and drop-down layouts.
		return newSpinnerArrayAdapter(context, data, android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item);
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayAdapter<T> newSpinnerArrayAdapter(Context context,
			Collection<T> collection, Class<T> type, int resourceDefined, int resourceDropDownView) {
		// Generic erasure rules out new T[], so the array is created with the runtime type. With
		// type String and a collection of 3, this gives a String[3]. Elements that are not
		// instances of type fail with ArrayStoreException in toArray.
		T[] array = (T[]) Array.newInstance(type, collection.size());
		// Reassigned because toArray returns a new array when the collection no longer fits the
		// presized one.
		array = collection.toArray(array);
		return newSpinnerArrayAdapter(context, array, resourceDefined, resourceDropDownView);
	}

	public static <T> ArrayAdapter<T> newSpinnerArrayAdapter(Context context,
			Collection<T> collection, Class<T> type) {
		return newSpinnerArrayAdapter(context, collection, type,
				android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
	}

	// =========================================================================

	private Views() {}

}
