/*
 * Routes each message to a target held only through a weak reference. Once the target has been
 * collected, incoming messages are dropped without reaching dispatchMessage.
 */
package org.alradex.player;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> targetRef;

    protected abstract void dispatchMessage(T t, Message message);

    public WeakHandler(T t) {
        this.targetRef = new WeakReference<>(t);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        T target = this.targetRef.get();
        if (target == null) {
            return;
        }
        dispatchMessage(target, message);
    }
}
