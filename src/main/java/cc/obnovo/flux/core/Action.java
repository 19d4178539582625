/*
 * Marker for objects passed to Dispatcher.dispatch; it declares no methods.
 */
package cc.obnovo.flux.core;

public interface Action {
}
