package callbacks;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

/**
 * Drawer toggle which keeps the activity's drawer flags up to date and
 * clears the checked items of the navigation menu.
 */
public final class DrawerToggle extends ActionBarDrawerToggle {
    public final BaseActivity activity;
    public final DrawerLayout drawer;
    public final NavigationView navView;

    /**
     * The drawer is passed twice: the first goes to the superclass, and the second is stored and
     * used in onDrawerStateChanged(). activity2 only goes to the superclass.
     */
    public DrawerToggle(BaseActivity activity, Activity activity2,
                        DrawerLayout drawer, Toolbar toolbar,
                        DrawerLayout drawerLayout,
                        NavigationView navigationView) {
        super(activity2, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.activity = activity;
        this.drawer = drawerLayout;
        this.navView = navigationView;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // 0 is passed instead of slideOffset, so the indicator does not move while sliding.
        super.onDrawerSlide(drawerView, 0.0F);
        activity.invalidateOptionsMenu();
        // Both flags are cleared here and again in onDrawerClosed(); onDrawerStateChanged() sets
        // backNavigationLocked while the drawer moves.
        activity.backNavigationLocked = false;
        activity.unusedFlag = false;
        // These loops only read fragments and back stack entries and change no state.
        var backStack = activity.getSupportFragmentManager().getFragments();
        if (backStack != null) {
            for (var fragment : backStack) {
                if (fragment == null) continue;
                fragment.toString();
            }
        }
        var supportFragmentManager = activity.getSupportFragmentManager();
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.getBackStackEntryAt(i).getName();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.backNavigationLocked = false;
        activity.unusedFlag = false;
        // Ensure any navigation item state is reset
        var menu = navView.getMenu();
        for (int index = 0; index < menu.size(); index++) {
            menu.getItem(index).setChecked(false);
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        activity.backNavigationLocked = newState != DrawerLayout.STATE_IDLE;
        // unusedFlag, cleared in onDrawerSlide() and onDrawerClosed(), decides whether the drawer
        // is closed.
        if (activity.unusedFlag) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }
}
