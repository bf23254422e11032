package app.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.AppStart;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J12: Info, About and Licence, opened from the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {
    private BaseActivity a;

    /** Starts the app (once) and opens a drawer item. */
    private Fragment open(int item) throws Exception {
        if (a == null) {
            a = AppStart.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        }
        ((NavigationView) a.findViewById(R.id.base_nav_view)).getMenu().performIdentifierAction(item, 0);
        AppStart.settle();
        return current();
    }

    private Fragment current() {
        return a.getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** A downward fling, through the activity's own touch dispatch. */
    private void swipeDown() throws Exception {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 250, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 400, 0));
        AppStart.settle();
    }

    /** Checks the screen's text, then scrolls it down in a viewport shorter than the text (or to its top). */
    private void scroll(int root, int text, boolean down) {
        ScrollView view = a.findViewById(root);
        assertEquals(a.getString(text), ((TextView) view.getChildAt(0)).getText().toString());
        view.layout(0, 0, view.getWidth(), 40);
        view.scrollTo(0, down ? 20 : 0);
    }

    /** Info shows its text and closes by a downward swipe only when scrolled to the top. */
    @Test
    public void info() throws Exception {
        assertEquals("TRIONS_INFO", open(R.id.nav_info).getTag());
        scroll(R.id.info_root, R.string.info_text, true);
        swipeDown();
        assertEquals("TRIONS_INFO", current().getTag());
        scroll(R.id.info_root, R.string.info_text, false);
        swipeDown();
        assertEquals("TRIONS_MAP", current().getTag());
    }

    /**
     * About shows the version; share (through the chooser) and email start one at a time until their
     * screen returns, and show an error dialog when nothing can handle them; rate opens the app's page.
     */
    @Test
    public void about() throws Exception {
        assertEquals("TRIONS_ABOUT", open(R.id.nav_about).getTag());
        assertEquals("Version 2.3.2", ((TextView) a.findViewById(R.id.about_tv_version_number)).getText().toString());
        ShadowActivity shadow = shadowOf(a);
        while (shadow.getNextStartedActivityForResult() != null) {
            // drops what the start launched (the permission request)
        }
        int[][] links = {{R.id.about_tv_share, R.string.sharing_no_client}, {R.id.about_tv_email, R.string.email_no_client}};
        for (int[] link : links) {
            for (int i = 0; i < 2; i++) {
                a.findViewById(link[0]).performClick();
                a.findViewById(link[0]).performClick();
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                assertNull(shadow.getNextStartedActivityForResult());
                shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
                Intent intent = started.intent;
                if (link[0] == R.id.about_tv_share) {
                    assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                    intent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                    assertEquals(Intent.ACTION_SEND, intent.getAction());
                    assertEquals("Trions shows where to sort your waste: " + a.getString(R.string.app_url),
                            intent.getStringExtra(Intent.EXTRA_TEXT));
                } else {
                    assertEquals(Intent.ACTION_SENDTO, intent.getAction());
                    assertEquals("mailto:", intent.getDataString());
                    assertArrayEquals(new String[]{a.getString(R.string.email_address)},
                            intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
                }
            }
        }
        a.findViewById(R.id.about_tv_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(a.getString(R.string.app_url), rate.getDataString());
        shadowOf(a.getApplication()).checkActivities(true);
        for (int[] link : links) {
            for (int i = 0; i < 2; i++) {
                a.findViewById(link[0]).performClick();
                TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_error_text);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(a.getString(link[1]), message.getText().toString());
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }

    /**
     * About's licence link vibrates and slides the Licence screen in; Licence shows its text, stays on a
     * downward swipe while scrolled down, and Back returns to About.
     */
    @Test
    public void licence() throws Exception {
        open(R.id.nav_about);
        a.findViewById(R.id.about_tv_licence).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LicenceFragment licence = (LicenceFragment) current();
        assertEquals("TRIONS_LICENCE", licence.getTag());
        assertEquals(300, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
        AppStart.settle();
        scroll(R.id.licence_layout_root, R.string.licence_text, true);
        swipeDown();
        assertEquals("TRIONS_LICENCE", current().getTag());
        a.onBackPressed();
        AppStart.settle();
        assertEquals("TRIONS_ABOUT", current().getTag());
    }
}
