package app.details;

import android.view.View;

/**
 * The long click counts as consumed only when copyAddress returns true.
 */
public final class DetailsLongClickListener implements View.OnLongClickListener {

    public final DetailsFragment owner;

    public DetailsLongClickListener(DetailsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        return owner.copyAddress(); }
}
