/*
 * Opens the system share chooser with a text link to a place. The link is a base URL resource plus
 * src and id query parameters, for example "?src=2&id=abc". If no app can take the intent,
 * ActivityNotFoundException is caught and an error dialog is shown instead.
 */
package app.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.ni.trions.R;

public final class ShareClickListener implements View.OnClickListener {

    public final DetailsFragment fragment;
    public final int source;
    public final Object shareId;

    public ShareClickListener(DetailsFragment fragment, int source, Object shareId) {
        this.fragment = fragment;
        this.source = source;
        this.shareId = shareId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // shareId is concatenated in its string form, so a null id becomes the text "null".
        final String placeURL = fragment.getString(R.string.details_share_url) + "?src=" + source + "&id=" + shareId;

        intent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.details_share) + " " + placeURL + " ");
        Intent shareIntent = Intent.createChooser(intent, fragment.getString(R.string.about_share_using));
        try {
            fragment.startActivity(shareIntent);
        } catch (ActivityNotFoundException exception) {
            fragment.getString(R.string.sharing_no_client);
            fragment.activity.showErrorDialog(R.string.sharing_no_client, R.drawable.ic_share);
        }
    }
}
