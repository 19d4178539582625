package cc.obnovo.presenter;

/**
 * Marker interface with no methods.
 */
public interface LifecycleCallbacks {
}
