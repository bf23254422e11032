package m0;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.listener.ListenerDispatcher;
import j0.d0_2;
import j0.f_2;

/**
 * Sends IME content commits to the target view and falls back to the wrapped connection when the
 * view does not take them.
 */
public final class c_2 extends InputConnectionWrapper {
    public final d a;

    public c_2(InputConnection targetConnection, ListenerDispatcher contentHost) {
        super(targetConnection, false);
        this.a = contentHost;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        e_2 payload = inputContentInfo == null ? null : (new e_2(new e_2.a_2(inputContentInfo)));
        boolean result = false;
        // The dispatcher's target must be a View here.
        View view = (View)((ListenerDispatcher)this.a).target;
        Bundle extras;
        // When flag bit 1 is set, permission must be requested before the content is passed on; if
        // that fails, default handling applies.
        if ((flags & 1) != 0) {
            try {
                ((e_2.a_2)payload.a).b();
            } catch (Exception  exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                return super.commitContent(inputContentInfo, flags, opts);
            }
            InputContentInfo unwrappedPayload = (InputContentInfo) (((e_2.a_2)payload.a).a());
            // Copies opts so the caller's bundle is not modified when the extra is added.
            extras = opts == null ? new Bundle() : new Bundle(opts);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrappedPayload);
        } else {
            extras = opts;
        }

        e_2.a_2 impl = (e_2.a_2)payload.a;
        ClipData clipData = new ClipData(impl.a.getDescription(), new ClipData.Item(impl.a.getContentUri()));
        f_2.b_2 builder;
        // Picks a different builder from API 31 upward.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new f_2.a_2(clipData, 2);
        } else {
            builder = new f_2.c_2(clipData, 2);
        }
        builder.a(impl.a.getLinkUri());
        builder.setExtras(extras);
        // Only a null return counts as handled; anything else goes to the wrapped connection.
        if (d0_2.i(view, builder.build()) == null) {
            result = true;
        }
        if (result) {
            return true;
        }

        return super.commitContent(inputContentInfo, flags, opts);
    }
}
