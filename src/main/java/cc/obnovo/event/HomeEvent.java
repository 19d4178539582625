/*
 * Declares an event with no fields, so only its type carries meaning.
 */
package cc.obnovo.event;

public class HomeEvent {
}
