/*
 * Wraps an editor's InputConnection so content committed by an input method is offered to the
 * target view through ViewCompat.performReceiveContent. The ListenerDispatcher's target must be a
 * View. When the view consumes all of the content the call returns true. Otherwise, or when the
 * read permission cannot be obtained, the call goes on to the wrapped connection.
 */
package m0;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import app.listener.ListenerDispatcher;

public final class ContentCommitInputConnection extends InputConnectionWrapper {
    public final ListenerDispatcher contentHost;

    public ContentCommitInputConnection(InputConnection targetConnection, ListenerDispatcher contentHost) {
        // false means the wrapped connection cannot be swapped out later.
        super(targetConnection, false);
        this.contentHost = contentHost;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        InputContentInfoCompat payload = InputContentInfoCompat.wrap(inputContentInfo);
        boolean result = false;
        // Throws ClassCastException if the dispatcher's target is not a View.
        View view = (View) this.contentHost.target;
        Bundle extras;
        // When the read-permission grant flag is set, permission must be requested before the content is passed on; if
        // that fails, default handling applies.
        if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                payload.requestPermission();
            } catch (Exception  exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                return super.commitContent(inputContentInfo, flags, opts);
            }
            InputContentInfo unwrappedPayload = (InputContentInfo) payload.unwrap();
            // Copies opts so the caller's Bundle is not modified when the content info is added.
            extras = opts == null ? new Bundle() : new Bundle(opts);
            // The unwrapped InputContentInfo travels in the extras under this key, so a receiver
            // can reach the object that holds the granted permission.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrappedPayload);
        } else {
            extras = opts;
        }

        ClipData clipData = new ClipData(payload.getDescription(), new ClipData.Item(payload.getContentUri()));
        // The builder picks its own implementation from API 31 upward.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(payload.getLinkUri());
        builder.setExtras(extras);
        // performReceiveContent returns the part the view did not consume, so null means
        // everything was accepted.
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            result = true;
        }
        if (result) {
            return true;
        }

        // Reached when the view left some content unconsumed.
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
