/*
 * One-shot global-layout listener for the details screen. After a layout pass it starts zooming
 * the map to the stored bounds, then unregisters itself from the root layout's tree observer.
 */
package app.details;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ni.trions.R;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final DetailsFragment owner;

    public LayoutListener(DetailsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() { final LinearLayout topLayout = owner.activity.findViewById(R.id.details_layout_top);

        final int layoutHeight = topLayout.getHeight(); final int paramsHeight = topLayout.getLayoutParams().height; final int topHeight = owner.topHeight; owner.startZoomToBounds();

        // Removing itself stops later layout passes from starting the zoom again. The removal only
        // works if the listener was registered on details_layout_root.
        owner.activity.findViewById(R.id.details_layout_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
