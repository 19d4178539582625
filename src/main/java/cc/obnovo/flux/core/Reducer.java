/*
 * Ties an action type to a state type; it declares no methods.
 */
package cc.obnovo.flux.core;

public interface Reducer<A extends Action, S extends State> {
}
