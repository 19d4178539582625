package cc.obnovo.flux.core;

/**
 * 状态容器State
 * 期待的状态结构
 */

public interface State extends Cloneable {
}
