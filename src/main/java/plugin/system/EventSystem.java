/*
 * A process-wide event bus: getInstance lazily creates one shared EventSystem, listeners register
 * with addEventListener, and onReceiveEvent forwards each (event, tag) pair to them. Utility's
 * timer and time helpers deliver their results through it.
 */
package plugin.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventSystem {

    private static EventSystem instance;
    private String tempKey = "";
    private Thread _onlineThread = null;

    public static EventSystem getInstance() {
        if (instance == null) {
            instance = new EventSystem();
        }

        return instance;
    }

    public interface EventListener {
        void onReceiveEvent(int event, String tag);
    }

    public interface EventOnlineParamsListener {
        void onFetchConfig(String config);
    }

    private List<EventListener> _arr_listener;
    private Map<String, EventOnlineParamsListener> _dic_onlineListener;

    public EventSystem() {
        _arr_listener = new ArrayList<EventListener>();
        _dic_onlineListener = new HashMap<String, EventOnlineParamsListener>();
    }

    public void addEventListener(EventListener listener) {
        _arr_listener.add(listener);
    }

    /**
     * Calls listeners synchronously on the caller's thread, in registration order. A listener
     * added twice is called twice, and there is no way to remove one.
     */
    public void onReceiveEvent(final int event, final String tag) {
        for (final EventListener listener : _arr_listener) {
            listener.onReceiveEvent(event, tag);
        }
    }
}
