// Stand-in for the obfuscated support library's NotificationCompat (android.support.v4.app.w):
// the builder (c_2), big-text style (b_2) and action (a_2) that the services fill; x builds them.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import java.util.ArrayList;

public final class w {
    public static final class a_2 {
        final int icon;
        final CharSequence title;
        final PendingIntent intent;

        public a_2(int icon, CharSequence title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }
    }

    public abstract static class Style {
        /** Sets the builder whose notification gets this style. */
        public void a(c_2 builder) {
            builder.o = this;
        }

        abstract Notification.Style build();
    }

    public static final class b_2 extends Style {
        private CharSequence text;

        public b_2 a(CharSequence text) {
            this.text = text;
            return this;
        }

        @Override
        Notification.Style build() {
            return new Notification.BigTextStyle().bigText(text);
        }
    }

    public static final class c_2 {
        /** Carries the small icon and the flags. */
        public Notification N = new Notification();
        public Style o;
        /** The content intent. */
        public PendingIntent f;
        public ArrayList<a_2> b = new ArrayList<a_2>();
        final Context context;
        final String channelId;
        CharSequence title;
        CharSequence text;
        CharSequence ticker;
        Bitmap largeIcon;

        public c_2(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public c_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public c_2 b(CharSequence text) {
            this.text = text;
            return this;
        }

        public c_2 c(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public c_2 a(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }
    }
}
