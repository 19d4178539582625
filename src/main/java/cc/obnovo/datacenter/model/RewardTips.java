/*
 * Supplies the LLTips tip text from its private content field, so getTips returns null while
 * content is unset.
 */
package cc.obnovo.datacenter.model;

/**
 * 红包被领取的提示: op_content {content}
 */
public class RewardTips extends LLTips {

    private String content;

    @Override
    public String getTips() {
        return content;
    }
}
