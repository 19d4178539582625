/*
 * Pairs a TCP and a UDP IP entry; no accessors are defined.
 */
package cc.obnovo.datacenter.model;

public class IPList {

	private IP tcp;

	private IP udp;

}
