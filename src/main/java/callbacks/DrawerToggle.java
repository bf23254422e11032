package callbacks;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.activity.BaseActivity;

/**
 * Drawer toggle which keeps the activity's drawer flags up to date and
 * clears the checked items of the navigation menu.
 */
public final class DrawerToggle extends androidx.appcompat.app.b_2 {
    public final BaseActivity activity;
    public final DrawerLayout drawer;
    public final NavigationView navView;

    /**
     * The drawer is passed twice: the first goes to the superclass, and the second is stored and
     * used in d(). activity2 only goes to the superclass.
     */
    public DrawerToggle(BaseActivity activity, Activity activity2,
                        DrawerLayout drawer, Toolbar toolbar,
                        DrawerLayout drawerLayout,
                        NavigationView navigationView) {
        super(activity2, drawer, toolbar);
        this.activity = activity;
        this.drawer = drawerLayout;
        this.navView = navigationView;
    }

    @Override
    public void a() {
        if (this.d) {
            // Math.min(1, Math.max(0, 0)) is always 0, so both branches pass 0.
            e(Math.min(1.0F, Math.max(0.0F, 0.0F)));
        } else {
            e(0.0F);
        }
        activity.invalidateOptionsMenu();
        // Both flags are cleared here and again in c(); d() sets backNavigationLocked.
        activity.backNavigationLocked = false;
        activity.unusedFlag = false;
        // These loops only read fragments and back stack entries and change no state.
        var backStack = activity.getSupportFragmentManager().c.f();
        if (backStack != null) {
            for (var fragment : backStack) {
                if (fragment == null) continue;
                fragment.toString();
            }
        }
        var supportFragmentManager = activity.getSupportFragmentManager();
        for (int i = 0; i < (supportFragmentManager.d == null ? 0 : supportFragmentManager.d.size()); i++) {
            supportFragmentManager.d.get(i).getName();
        }
    }

    @Override
    public void c() {
        e(0.0F);
        if (e) {
            a.d(f);
        }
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
    public void d() {
        activity.backNavigationLocked = true;
        // unusedFlag, cleared in a() and c(), decides whether drawer.d() runs.
        if (activity.unusedFlag) {
            drawer.d();
        }
    }
}
