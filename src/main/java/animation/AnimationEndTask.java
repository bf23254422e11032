package animation;

import app.details.BaseDetailFragment;

/**
 * Runs when a screen animation has ended. Kind 1 clears the fragment's animating flag, so Back is
 * accepted again.
 */
public final class AnimationEndTask implements Runnable {
    public final int kind;
    public final Object target;

    public AnimationEndTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((BaseDetailFragment) target).animating = false;
        }
    }
}
