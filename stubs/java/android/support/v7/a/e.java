// Stand-in for the support library's AlertDialog (e) and its Builder (e.a), on the framework AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class e {
    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setTitle */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setItems */
        public a a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /** show */
        public AlertDialog c() {
            return builder.show();
        }
    }
}
