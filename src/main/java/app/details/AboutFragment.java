/*
 * Shows the About screen as a detail fragment. BaseDetailFragment inflates its layout and fills
 * the toolbar from the three resource hooks. onViewCreated wires the licence, share, rate and
 * email rows to click handlers and formats the version label, and onCreate registers launchers for
 * the email and share activities. The email launcher's result reaches ActivityCallback, which sets
 * emailEnabled back to true.
 */
package app.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.listener.ListenerDispatcher;
import app.ui.ClickAction;
import app.util.ViewUtils;

import com.ni.trions.R;

import java.util.Objects;

public class AboutFragment extends BaseDetailFragment {
    public static final int DEFAULT_STATE = 0;

    /**
     * Both flags are reset in onCreateView. ActivityCallback sets emailEnabled again when the
     * email launcher returns.
     */
    public boolean emailEnabled = true;
    public boolean shareEnabled = true;
    public ActivityResultLauncher<Intent> emailLauncher;
    public ActivityResultLauncher<Intent> shareLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because AndroidX throws IllegalStateException when a launcher is
        // registered after the fragment has passed the CREATED state, so registering later, such
        // as from a click, would fail.
        this.emailLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityCallback(0, this));
        this.shareLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ListenerDispatcher(3, this));
    }

    @Override
    public boolean canCloseBySwipe() {
        View rootView = this.activity.findViewById(R.id.about_root);

        // The root is looked up in the activity rather than in this fragment's view; when it is
        // absent, the screen counts as not open and swipe-closing is refused.
        if (rootView == null) {
            return false;
        }
        return ViewUtils.isDisplayed(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        // One fragment instance can get a new view after an earlier one was destroyed, so both
        // actions are enabled again here and not only when the fields are initialised.
        this.emailEnabled = true;
        this.shareEnabled = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View licenceTextView = view.findViewById(R.id.about_tv_licence);
        // Kind 0 vibrates, then replaces this fragment with LicenceFragment, both sliding upward.
        licenceTextView.setOnClickListener(new NavigationClickListener(this, 0));

        final View shareTextView = view.findViewById(R.id.about_tv_share);
        shareTextView.setOnClickListener(new AboutClickListener(this, 0));

        final View rateTextView = view.findViewById(R.id.about_tv_rate);
        rateTextView.setOnClickListener(new ClickAction(2, this));

        final View emailTextView = view.findViewById(R.id.about_tv_email);
        emailTextView.setOnClickListener(new AboutClickListener(this, 1));

        final TextView versionTextView = view.findViewById(R.id.about_tv_version_number);
        versionTextView.setText(this.getString(R.string.about_version, "2.3.2"));
    }

    @Override
    public int getTitleRes() {
        return R.string.title_about;
    }

    @Override
    public int getIconRes() {
        return R.drawable.resized_information_w;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_about;
    }
}
