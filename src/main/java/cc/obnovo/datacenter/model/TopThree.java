package cc.obnovo.datacenter.model;

/**
 * 前三名
 */
public class TopThree {
}
