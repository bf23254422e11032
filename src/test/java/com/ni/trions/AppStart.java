package com.ni.trions;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ni.trions.activity.BaseActivity;
import com.ni.trions.activity.IntroActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.server.ReplacementServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the replacement server, then IntroActivity from a
 * MAIN/LAUNCHER intent (or a VIEW intent for the deep link given as -Duri=...), then the BaseActivity intent it
 * starts; draws the window to a PNG and prints its path. Run: mvn -B -q test -Dtest=AppStart [-Duri=URI]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Runs the main looper until the app's background work has answered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the device a validated internet connection, which the app checks before each request. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Launches IntroActivity with the given intent and returns the BaseActivity it opens, resumed. */
    public static BaseActivity launch(Intent intent) throws InterruptedException {
        ReplacementServer.start();
        online();
        intent.setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        settle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("uri");
        Intent intent = uri == null || uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        BaseActivity activity = launch(intent);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/trions-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to " + png.getAbsolutePath());
    }
}
