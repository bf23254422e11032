package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ni.trions.R;

/**
 * Animates a view's height from one value to another over anim_time; each frame sets the layout
 * height and asks for a new layout.
 */
public final class PanelAnimation extends Animation {
    public final View view;
    public final int fromHeight;
    public final int toHeight;

    public PanelAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        setDuration(view.getResources().getInteger(R.integer.anim_time));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
