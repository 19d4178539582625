/*
 * Declares an empty presenter containing an empty nested listener interface.
 */
package cc.obnovo.presenter;

public class CancelFollowPresenter {

    public interface CancelFollowListener{

    }
}
