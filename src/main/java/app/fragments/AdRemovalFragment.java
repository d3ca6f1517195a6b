/*
 * Shows a dialog offering ad removal, with both buttons wired to one click listener. Cancel just
 * dismisses, and on dismissal the Intent passed in the arguments, if any, is started. Remove-ads
 * first drops that Intent from the arguments so that dismissing does not launch it. It then asks
 * MainActivity to start the purchase, or shows an error toast under any other activity, and
 * dismisses.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.App;
import app.R;
import app.activities.MainActivity;

import d.wls.ToastsService;

public class AdRemovalFragment extends BaseFragment {

  public static final String EXTRA_ACTIVITY_TO_SHOW_ON_CANCEL = "8e589652-57800742-d3bacde6-3a5826d3.AdRemovalFragment.ACTIVITY_TO_SHOW_ON_CANCEL";


  public AdRemovalFragment() {
    // Empty
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment__ad_removal, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    for (int resId : new int[] {
        R.id.cmd__remove_ads,
        R.id.cmd__cancel
      }) {
      view.findViewById(resId).setOnClickListener(onClickListenerOfCmdViews);
    }
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    try {
      // Missing arguments or a failed start land in the catch below and are only logged.
      Intent intentToShowOnCancel = getArguments().getParcelable(EXTRA_ACTIVITY_TO_SHOW_ON_CANCEL);
      if (null != intentToShowOnCancel) {
        getContext().startActivity(intentToShowOnCancel);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
  }

  private final View.OnClickListener onClickListenerOfCmdViews = (View v) -> {
    int id = v.getId();
    if (id == R.id.cmd__cancel) {
      dismiss();
    } else if (id == R.id.cmd__remove_ads) {
      // Remove "activity" to show
      getArguments().remove(EXTRA_ACTIVITY_TO_SHOW_ON_CANCEL);

      FragmentActivity activity = getActivity();
      if (activity instanceof MainActivity) {
        ((MainActivity) activity).startPurchasingMetronomeNoAds();
      } else {
        ToastsService.toastShort(getContext(), R.string.msg__unknown_error_try_again);
      }

      dismiss();
    }
  };

  private static final String ID = "8e589652-57800742-d3bacde6-3a5826d3.AdRemovalFragment";

}
