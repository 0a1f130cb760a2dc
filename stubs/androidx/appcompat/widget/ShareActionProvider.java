// Stands in for AndroidX (appcompat's ShareActionProvider), which can't be had here.
// Only what MainActivity needs (a type to cast to); the Android framework does the work.
package androidx.appcompat.widget;

import android.content.Context;

public class ShareActionProvider extends android.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }
}
