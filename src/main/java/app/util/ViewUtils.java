package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import callbacks.ClosestModeClickListener;
import com.ni.trions.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers shared by the activity, the fragments and the background tasks.
 */
public final class ViewUtils {
    private static final String TRIONS_UTILS = "TRIONS_UTILS";

    /**
     * Reads the whole stream as UTF-8 text and closes it; a null stream gives "".
     */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int size;
            while ((size = input.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static int[] toIntArray(Set<String> values) {
        int[] ret = new int[values.size()];
        int i = 0;
        for (String value : values) {
            ret[i++] = Integer.parseInt(value);
        }
        return ret;
    }

    /**
     * True when the screen point lies inside the view's on-screen rectangle; false for a null view.
     */
    public static boolean isPointInView(View view, float rawX, float rawY) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) rawX, (int) rawY);
    }

    /**
     * True when the screen may close on a bottom swipe: the scroll view exists and is scrolled to
     * its top.
     */
    public static boolean isScrollable(ScrollView scrollView) {
        return scrollView != null && !scrollView.canScrollVertically(-1);
    }

    public static boolean isDisplayed(View view) {
        return view.isShown();
    }

    /**
     * Shows the view, or removes it from the layout.
     */
    public static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Distance text in the context's locale: whole metres below 1 km, else kilometres with one
     * decimal.
     */
    public static String formatDistance(Context context, double meters) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (meters < 1000.0) {
            return String.format(locale, "%d m", Math.round(meters));
        }
        return String.format(locale, "%.1f km", meters / 1000.0);
    }

    public static void log(String message) {
        Log.i(TRIONS_UTILS, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Start-up hook of the activity; it needs nothing done here beyond a trace.
     */
    public static void initialize(Activity activity) {
        Log.d(TRIONS_UTILS, "initialize: " + activity.getLocalClassName());
    }

    /**
     * Called after a GPS provider change: restarts the location updates when permitted, so the
     * fused client follows the providers now enabled, then checks the location settings, which
     * asks for their resolution when every provider is off.
     */
    public static void refreshLocationState(BaseActivity activity) {
        if (activity.hasLocationPermission()) {
            activity.startLocationUpdates();
        }
        new ClosestModeClickListener(0, activity).onClick(null);
    }
}
