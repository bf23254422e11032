/*
 * Click handler for the about screen. Action 0 opens a share chooser whose text joins the app
 * name, share text and app URL resources with spaces, and any other action opens an email composer
 * filled from string resources. Each path clears a flag on the fragment before launching, so
 * further clicks are ignored. If no app can handle the intent, it sets the flag back and shows an
 * error dialog.
 */
package app.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ni.trions.R;

/**
 * Handles click events for sharing or sending feedback/email, depending on the initialization mode.
 * This class implements the View.OnClickListener interface to listen for user clicks.
 */
public final class AboutClickListener implements View.OnClickListener {

  public final int action;
  public final AboutFragment fragment;

  public AboutClickListener(AboutFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    switch(action) {
      case 0:
        // The guard flag is cleared here and restored in this class only when launching fails.
        if (fragment.shareEnabled) {
          fragment.shareEnabled = false;
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.app_name) + " " + fragment.getString(R.string.about_share_text) + " " + fragment.getString(R.string.app_url));
          try {
            fragment.shareLauncher.launch(Intent.createChooser(shareIntent, fragment.getString(R.string.about_share_using)));
          } catch (ActivityNotFoundException e) {
            fragment.shareEnabled = true;
            String message = fragment.getString(R.string.sharing_no_client);
            fragment.activity.showErrorDialog(R.string.sharing_no_client, R.drawable.resized_share_w);
          }
        }
        break;
      default:
        if (fragment.emailEnabled) {
          fragment.emailEnabled = false;
          Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
          // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the
          // recipient is passed separately through EXTRA_EMAIL as a one-element array.
          emailIntent.setData(Uri.parse("mailto:"));
          emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{fragment.getString(R.string.email_address)});
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.email_subject));
          emailIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.email_text));
          try {
            fragment.emailLauncher.launch(emailIntent);
          } catch (ActivityNotFoundException e) {
            fragment.emailEnabled = true;
            String message = fragment.getString(R.string.email_no_client);
            fragment.activity.showErrorDialog(R.string.email_no_client, R.drawable.resized_email_w);
          }
        }
    }
  }
}
