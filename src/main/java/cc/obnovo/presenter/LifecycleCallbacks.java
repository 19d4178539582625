package cc.obnovo.presenter;

/**
 * Lifecycle hooks a screen forwards to its presenter; each does nothing unless overridden.
 */
public interface LifecycleCallbacks {
    default void onStart() {}

    default void onResume() {}

    default void onPause() {}
}
