/*
 * Provides the behaviour shared by the detail screens. Subclasses supply the layout, toolbar
 * title, toolbar icon and swipe-close rule through abstract methods. This class inflates the
 * layout, fills the activity's toolbar on start and plays the enter and exit animations. onCreate
 * loads push-up-in and push-down-out only where no animation is set yet, so a caller can preload
 * others with loadEnterAnimation or loadExitAnimation. The activity reference works the same way:
 * a value the caller set is kept, otherwise getActivity() is used.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import animation.AnimationEndTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseDetailFragment extends Fragment {
    public BaseActivity activity;
    public Animation enterAnimation;
    public Animation exitAnimation;
    public boolean animating;

    public final void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public Animation loadEnterAnimation(int id) {
        // Presetting works only before onCreate runs, because onCreate loads a default only when
        // the field is still null; NavigationClickListener relies on this for the switch from
        // About to Licence.
        return this.enterAnimation = AnimationUtils.loadAnimation(this.activity, id);
    }

    public Animation loadExitAnimation(int id) {
        return this.exitAnimation = AnimationUtils.loadAnimation(this.activity, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.activity == null) {
            this.activity = (BaseActivity) this.getActivity();
        }

        super.onCreate(savedInstanceState);
        if (this.enterAnimation == null) {
            this.enterAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.push_up_in);
        }
        if (this.exitAnimation == null) {
            this.exitAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.push_down_out);
        }
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (enter) {
            animation = this.enterAnimation;
        } else {
            animation = this.exitAnimation;
        }

        // A new single-thread executor is made for each animation. animating is set before
        // AnimationEndTask kind 1 is scheduled to run once the animation's duration in
        // milliseconds has passed.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        this.animating = true;
        executor.schedule(new AnimationEndTask(1, this), animation.getDuration(), TimeUnit.MILLISECONDS);
        // The scheduled task still runs; the thread ends after it.
        executor.shutdown();
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null root, the layout_ attributes of the layout's top view are not turned into
        // LayoutParams at inflation time.
        return inflater.inflate(this.getLayoutRes(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        BaseActivity activity = this.activity;
        int toolbarRes = this.getTitleRes();
        int drawableRes = this.getIconRes();

        // The toolbar views belong to the activity, so the activity's layout must contain
        // base_toolbar_title by the time any detail fragment starts.
        TextView titleTextView = activity.findViewById(R.id.base_toolbar_title);
        final String title = activity.getString(toolbarRes);
        titleTextView.setText(title);
        titleTextView = activity.findViewById(R.id.base_toolbar_title);
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName();
    }

    public abstract int getTitleRes();

    public abstract int getIconRes();

    public abstract int getLayoutRes();

    public abstract boolean canCloseBySwipe();
}
