/*
 * Declares an empty presenter class with no members.
 */
package cc.obnovo.presenter;

public class CheckRewardGotPresenter {
}
