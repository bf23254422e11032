package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.details.AboutFragment;

/**
 * Click listener whose action depends on kind: 1 asks the activity for the location permission
 * again (the location snackbar's action), 2 opens the app's page (About's rate link).
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                ((BaseActivity) target).requestLocationPermission();
                break;
            default:
                AboutFragment fragment = (AboutFragment) target;
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.app_url))));
                break;
        }
    }
}
