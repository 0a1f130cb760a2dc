// Stands in for AndroidX (appcompat's AlertDialog and its Builder, shrunk names), which can't be had here.
// Only the members MainActivity calls; the Android framework does the work.
package b.b.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b_2 {

    private b_2() {
    }

    /** Dialog builder, handing on to android.app.AlertDialog.Builder. */
    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Cancelable. */
        public a_2 d(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** Message. */
        public a_2 h(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Negative button. */
        public a_2 i(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Neutral button. */
        public a_2 j(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        /** Positive button. */
        public a_2 m(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Title. */
        public a_2 o(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Custom view. */
        public a_2 p(View view) {
            builder.setView(view);
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog a() {
            return builder.create();
        }
    }
}
