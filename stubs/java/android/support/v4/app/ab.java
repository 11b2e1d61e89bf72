// Stand-in for the support library's NotificationCompat (ab) and its Builder (ab.d), on the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ab {
    public static class d {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setAutoCancel */
        public d a(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        /** setContentTitle */
        public d a(CharSequence title) { builder.setContentTitle(title); return this; }
        /** setContentText */
        public d b(CharSequence text) { builder.setContentText(text); return this; }
        /** setColor */
        public d b(int argb) { builder.setColor(argb); return this; }
        /** setSmallIcon */
        public d a(int icon) { builder.setSmallIcon(icon); return this; }
        /** setContentIntent */
        public d a(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        /** build */
        public Notification a() { return builder.build(); }
    }
}
