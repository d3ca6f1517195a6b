package app.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import app.R;
import app.kit.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzScratchTest {
    static void png(View v, String f) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        d.iab.StoreHost.register();
        AppSettings.setUserPurchasedAdRemoval(androidx.test.core.app.ApplicationProvider.getApplicationContext(), true);
        android.app.Activity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        png(s.getWindow().getDecorView(), "/tmp/scratch/splash.png");
        AppSettings.incrementAppStartCount(s); AppSettings.incrementAppStartCount(s);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        png(a.getWindow().getDecorView(), "/tmp/scratch/more.png");
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.err.println("DIALOG " + d);
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) png(d.getWindow().getDecorView(), "/tmp/scratch/dialog" + d.hashCode() + ".png");
    }
}
