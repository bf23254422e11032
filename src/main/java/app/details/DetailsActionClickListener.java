/*
 * Routes a click on a details action button by kind: kind 0 copies the entry's address, and any
 * other kind starts zooming the map to the stored bounds.
 */
package app.details;

import android.view.View;

public final class DetailsActionClickListener implements View.OnClickListener {
    public final int kind;

    public final DetailsFragment owner;

    public DetailsActionClickListener(DetailsFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) { switch (kind) { case 0: owner.copyAddress();
                break;
            default: owner.startZoomToBounds();
                break; } }
}
