/*
 * Shows a splash screen and then opens MainActivity, first waiting for an interstitial ad when the
 * user has neither ad removal nor a subscription and a boolean resource allows it. The wait polls
 * every 250 ms on a Handler until the ad is loaded or a maximum time from an integer resource has
 * passed; when an ad is shown, MainActivity opens once it is closed. Back and onDestroy remove the
 * Handler and its pending polls.
 */
package app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import app.R;
import app.kit.AppSettings;

import d.fad7.utils.Views;
import d.res.Ru;

import java.util.concurrent.atomic.AtomicReference;

public final class SplashActivity extends AdActivity {
    /**
     * Held in an AtomicReference so destroyHandler can clear it; a poll that then finds it null
     * stops rescheduling.
     */
    private final AtomicReference<Handler> handler = new AtomicReference<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        assignIntentBuilder().setUseToolbarAsActionBar(false)
                             .setLayoutId(R.layout.activity__splash);
        
        super.onCreate(savedInstanceState);
        
        if (!AppSettings.userPurchasedAdRemoval(this)
            && !AppSettings.userHasSubscription(this)
            && getResources().getBoolean(R.bool.activity__splash__show_interstitial_ads)
        ) {
            final long startTime = System.currentTimeMillis();
            // The runnable is stored in a reference so the lambda can post itself again.
            final AtomicReference<Runnable> runnable = new AtomicReference<>();
            // Polls until the interstitial ad is loaded or the max loading time has passed
            runnable.set(() -> {
                if (isFinishing()) {
                    return;
                }
                
                if ((System.currentTimeMillis() - startTime) >= getResources().getInteger(R.integer.activity__splash__interstitial_ads__max_loading_time)) {
                    startMainActivityAndFinish();
                } else {
                    if (
                            isInterstitialAdLoaded()
                    ) {
                        
                        // If showing fails, MainActivity opens at once; otherwise
                        // onInterstitialAdClosed opens it.
                        if (!showInterstitialAd(null)) {
                            startMainActivityAndFinish();
                        }
                    } else {
                        final Handler h = handler.get();
                        if (!isFinishing() && h != null) {
                            h.postDelayed(runnable.get(), 250);
                        }
                    }
                }
            });
            
            handler.set(new Handler());
            handler.get().postDelayed(runnable.get(), 250);
        } else {
            startMainActivityAndFinish();
        }
        final int color = Ru.getColor(this, R.color.activity__splash__text__loading);
        // A fully transparent color leaves the layout's text color unchanged.
        if (Color.alpha(color) > 0) {
            ((TextView) Views.findById(this, R.id.text__loading)).setTextColor(color);
        }
    }
    
    @Override
    public void onBackPressed() {
        destroyHandler();
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        destroyHandler();
        super.onDestroy();
    }
    
    @Override
    protected void onInterstitialAdClosed() {
        super.onInterstitialAdClosed();
        
        startMainActivityAndFinish();
    }
    
    private void destroyHandler() {
        final Handler h = handler.getAndSet(null);
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
    }
    
    private void startMainActivityAndFinish() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }
}
