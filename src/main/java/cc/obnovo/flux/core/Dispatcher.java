package cc.obnovo.flux.core;

import de.greenrobot.event.EventBus;

public class Dispatcher {
    /**
     * Eagerly created singleton backed by the default EventBus.
     */
    private static Dispatcher instance = new Dispatcher();
    private final EventBus eventBus = EventBus.getDefault();

    public static Dispatcher getInstance() {
        return instance;
    }

    private Dispatcher() {
    }

    public void dispatch(final Action action) {
        // Action objects go to the default bus, so any subscriber registered for the action's type
        // can receive them.
        eventBus.post(action);
    }

    public void post(final Object publisher) {
        // Registers the given object on the bus; VOIPActionCreator passes its store here once,
        // when it is constructed.
        eventBus.register(publisher);
    }
}
