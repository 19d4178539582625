/*
 * Carries one result string, such as RELEASE_SUCCESS or GOTO_ATTENTION. setResult returns this, so
 * new AttentionEventBusResult().setResult(GOTO_ATTENTION) builds one in a single expression.
 */
package cc.obnovo.datacenter.model;

public class AttentionEventBusResult {
    public static final String RELEASE_SUCCESS = "release_success";
    public static final String GOTO_ATTENTION = "goto_attention";
    private String result;

    public String getResult() {
        return result;
    }

    public AttentionEventBusResult setResult(String result) {
        this.result = result;
        return this;
    }
}
