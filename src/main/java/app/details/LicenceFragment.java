/*
 * Detail screen for the licence layout, supplying its icon, layout and title resources. After the
 * view is created it keeps the scroll view, looked up through the activity, and passes it to
 * ViewUtils.isScrollable to decide whether a swipe may close the screen. The reference is dropped
 * in onDestroyView.
 */
package app.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.ni.trions.R;

import app.util.ViewUtils;

public class LicenceFragment extends BaseDetailFragment {
  public ScrollView scrollView;

  @Override
    public final boolean canCloseBySwipe() {
    return ViewUtils.isScrollable(scrollView);
  }

  @Override
    public final void onDestroyView() {
    super.onDestroyView();
    scrollView = null;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.scrollView = (ScrollView) this.activity.findViewById(R.id.licence_layout_root);
  }

  @Override
  public final int getIconRes() {
    return R.drawable.resized_copyleft_w;
  }

  @Override
  public final int getLayoutRes() {
    return R.layout.fragment_licence;
  }

  @Override
  public final int getTitleRes() {
    return R.string.title_licence;
  }
}
