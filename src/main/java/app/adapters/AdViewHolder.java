package app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import dla.ads.AdView;

/**
 * A list row that shows one ad view inside its container.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    private final ViewGroup container;

    public AdViewHolder(final ViewGroup container) {
        super(container);
        this.container = container;
    }

    public void showBannerAd(final AdView adView) {
        final View view = adView.getView();
        if (view.getParent() == container) {
            return;
        }
        container.removeAllViews();
        // A view can have only one parent: an ad view cached from another row leaves it first.
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
    }

    public void removeAllViews() {
        container.removeAllViews();
    }
}
