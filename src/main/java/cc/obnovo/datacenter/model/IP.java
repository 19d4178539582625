/*
 * Holds one host and port, both as strings, with no accessors.
 */
package cc.obnovo.datacenter.model;

public class IP {

	/*"ip_list":{"tcp":{"host":"192.168.0.231","port":"9302"},"udp":{"host":"","port":""}}*/

	private String port;

	private String host;

}
