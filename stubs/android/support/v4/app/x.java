// Stand-in for the obfuscated support library's notification builder (android.support.v4.app.x):
// it builds a w.c_2 through the platform Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.os.Build;

public final class x {
    private final w.c_2 builder;

    public x(w.c_2 builder) {
        this.builder = builder;
    }

    @SuppressWarnings("deprecation")
    public Notification b() {
        w.c_2 c = builder;
        Notification.Builder platform = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? new Notification.Builder(c.context) : new Notification.Builder(c.context, c.channelId);
        platform.setSmallIcon(c.N.icon).setContentTitle(c.title).setContentText(c.text)
                .setTicker(c.ticker).setLargeIcon(c.largeIcon).setContentIntent(c.f);
        if (c.o != null) {
            platform.setStyle(c.o.build());
        }
        for (w.a_2 action : c.b) {
            platform.addAction(action.icon, action.title, action.intent);
        }
        Notification notification = platform.build();
        notification.flags |= c.N.flags;
        return notification;
    }
}
