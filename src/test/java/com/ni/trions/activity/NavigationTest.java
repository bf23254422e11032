package com.ni.trions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.AppStart;
import com.ni.trions.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.details.BaseDetailFragment;
import app.details.DetailsFragment;

/**
 * J13: the drawer, swipes, the menu key and Back move between the screens, each setting the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Draws the window frame by frame: the drawer's slide advances only when it is drawn. */
    static void frames(BaseActivity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /** A fling from (x1, y1) to (x2, y2) over the window. */
    static void swipe(BaseActivity activity, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Lets the screen's animation end (a real-time executor clears the flag), then checks it and its toolbar. */
    static BaseDetailFragment screen(BaseActivity activity, String tag) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        BaseDetailFragment fragment = (BaseDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.base_content_frame);
        assertEquals(tag, fragment.getTag());
        // Only the screen's own icon and title: the action bar shows no title of its own.
        assertNull(((Toolbar) activity.findViewById(R.id.base_toolbar)).getTitle());
        TextView title = activity.findViewById(R.id.base_toolbar_title);
        assertEquals(activity.getString(fragment.getTitleRes()), title.getText().toString());
        assertEquals(fragment.getIconRes(), shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
        return fragment;
    }

    @Test
    public void drawerSwipesAndMenuKeyNavigate() throws Exception {
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        DrawerLayout drawer = activity.findViewById(R.id.base_menu_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.base_nav_view)).getMenu();
        screen(activity, "TRIONS_MAP");
        // The menu key comes through the window, where the toolbar's action bar would take it.
        for (boolean open : new boolean[]{true, false}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            frames(activity);
            assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
        }

        menu.performIdentifierAction(R.id.nav_info, 0);
        screen(activity, "TRIONS_INFO");
        swipe(activity, 300, 200, 100, 200);
        screen(activity, "TRIONS_PREF");
        swipe(activity, 300, 200, 100, 200);
        screen(activity, "TRIONS_ABOUT");
        swipe(activity, 300, 200, 100, 200);
        screen(activity, "TRIONS_ABOUT");
        swipe(activity, 100, 200, 300, 200);
        screen(activity, "TRIONS_PREF");
        // Swipe down closes a screen scrolled to its top.
        swipe(activity, 160, 100, 160, 400);
        screen(activity, "TRIONS_MAP");

        // The edge swipe opens the drawer; Back closes it, and Back works again once it has closed.
        swipe(activity, 10, 200, 250, 200);
        frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        menu.performIdentifierAction(R.id.nav_preferences, 0);
        frames(activity);
        screen(activity, "TRIONS_PREF");
        activity.onBackPressed();
        screen(activity, "TRIONS_MAP");
        menu.performIdentifierAction(R.id.nav_about, 0);
        screen(activity, "TRIONS_ABOUT");
        menu.performIdentifierAction(R.id.nav_map, 0);
        screen(activity, "TRIONS_MAP");
    }

    @Test
    public void recreatedActivityKeepsOneMap() throws Exception {
        Intent intent = AppStart.launch(new Intent(Intent.ACTION_MAIN)).getIntent();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        controller.recreate();
        AppStart.settle();
        BaseActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        screen(activity, "TRIONS_MAP");
    }

    @Test
    public void backRules() throws Exception {
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        Menu menu = ((NavigationView) activity.findViewById(R.id.base_nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_about, 0);
        screen(activity, "TRIONS_ABOUT").requireView().findViewById(R.id.about_tv_licence).performClick();
        screen(activity, "TRIONS_LICENCE");
        activity.onBackPressed();
        screen(activity, "TRIONS_ABOUT");
        activity.onBackPressed();
        screen(activity, "TRIONS_MAP");
        // Launched from the launcher, Back on the map keeps the app: the task moves back.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // Street view returns to the details, which collapse before returning to the map.
        BaseActivity linked = AppStart.launch(new Intent(Intent.ACTION_VIEW, BaseActivityTest.link("src=3&id=1")));
        Thread.sleep(1500);
        AppStart.settle();
        DetailsFragment details = (DetailsFragment) screen(linked, "TRIONS_DETAILS");
        details.requireView().findViewById(R.id.details_svp_image).performClick();
        screen(linked, "TRIONS_STREETVIEW");
        linked.onBackPressed();
        screen(linked, "TRIONS_DETAILS");
        assertTrue(details.topExpanded);
        linked.onBackPressed();
        screen(linked, "TRIONS_DETAILS");
        assertFalse(details.topExpanded);
        linked.onBackPressed();
        screen(linked, "TRIONS_MAP");
        // Opened by a link, Back on the map finishes.
        linked.onBackPressed();
        assertTrue(linked.isFinishing());
    }
}
