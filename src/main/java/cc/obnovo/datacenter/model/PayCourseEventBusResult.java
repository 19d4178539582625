/*
 * Carries the id of the user concerned in a course purchase result posted as an event.
 */
package cc.obnovo.datacenter.model;

/**
 * 购买课程的结果 (EventBus)
 */
public class PayCourseEventBusResult {

    private String userId;

    public PayCourseEventBusResult() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
