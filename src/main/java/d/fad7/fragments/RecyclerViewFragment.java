/*
 * Shows an adapter's rows in a RecyclerView taken from a subclass layout, and swaps the list for
 * an empty text while the adapter has no rows. The adapter and the empty text resource can be set
 * before the view exists: they are kept in fields and applied in onCreateView. An observer
 * registered on the adapter calls updateEmptyView whenever the row count can change. onDestroyView
 * drops the views, so those calls do nothing until the view is created again.
 */
package d.fad7.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.fad7.Fad7;

/**
 * A list. The layout named by {@link #getLayoutResourceId()} holds a {@link RecyclerView} with ID
 * {@code @android:id/list}, and a {@link TextView} with ID {@code @android:id/empty}: the empty
 * text, shown while the adapter has no rows.
 */
public abstract class RecyclerViewFragment extends Fad7 {

	private RecyclerView recyclerView;
	private TextView textEmpty;
	private RecyclerView.Adapter<?> adapter;
	private int emptyTextResId;

	/**
	 * Only these three callbacks are overridden because item changes and moves keep the row count
	 * the same.
	 */
	private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {

		@Override
		public void onChanged() {
			updateEmptyView();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateEmptyView();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateEmptyView();
		}

	};

	/**
	 * @return the layout holding {@code @android:id/list} and {@code @android:id/empty}
	 */
	protected abstract int getLayoutResourceId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getShowsDialog() && !isUsedForAlertDialog(inflater)) return null;

		View result = inflater.inflate(getLayoutResourceId(), container, false);
		// Both IDs must exist in the layout, or the calls below fail on null.
		recyclerView = result.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		recyclerView.setAdapter(adapter);
		textEmpty = result.findViewById(android.R.id.empty);
		// 0 keeps whatever text the layout itself sets.
		if (emptyTextResId != 0) textEmpty.setText(emptyTextResId);
		updateEmptyView();
		return result;
	}

	@Override
	public void onDestroyView() {
		// Detaches the adapter so the discarded RecyclerView drops its own observer on the
		// adapter, which outlives it.
		if (recyclerView != null) recyclerView.setAdapter(null);
		recyclerView = null;
		textEmpty = null;
		super.onDestroyView();
	}

	public void setAdapter(RecyclerView.Adapter<?> adapter) {
		// The old adapter is unregistered first. Otherwise its changes would keep toggling these
		// views, and passing the same adapter again would register the observer twice, which
		// RecyclerView rejects.
		if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(adapterDataObserver);
		this.adapter = adapter;
		if (adapter != null) adapter.registerAdapterDataObserver(adapterDataObserver);
		if (recyclerView != null) recyclerView.setAdapter(adapter);
		updateEmptyView();
	}

	public void setEmptyText(int resId) {
		emptyTextResId = resId;
		// Without a view, onCreateView applies the stored ID later.
		if (textEmpty != null) textEmpty.setText(resId);
	}

	private void updateEmptyView() {
		// textEmpty is set and cleared together with recyclerView, so checking one covers both.
		// For example, 0 rows shows the empty text and hides the list.
		if (recyclerView == null) return;
		final boolean empty = adapter == null || adapter.getItemCount() == 0;
		textEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

}
