/*
 * Wraps a socket.io Emitter.Listener so that each callback also passes on the event name fixed at
 * construction. This lets one Listener handle many events and tell them apart.
 */
package app.com.studentsandtutors.chat.services;

import io.socket.emitter.Emitter;

class SocketEventListener extends Emitter implements Emitter.Listener {
    public interface Listener {
        void onEventCall(String event, Object... args);
    }

    private String mEvent;
    private Listener mListener;

    SocketEventListener(String event, Listener l) {
        mEvent = event;
        mListener = l;
    }

    @Override
    public void call(Object... objects) {
        // A null listener turns every event into a no-op.
        if (mListener != null) {
            mListener.onEventCall(mEvent, objects);
        }
    }
}
