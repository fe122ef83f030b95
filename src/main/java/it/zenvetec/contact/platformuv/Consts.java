/*
 * Holds two public string constants: a jar file name and a label.
 */
package it.zenvetec.contact.platformuv;

public class Consts {
	public static final String tcpBasicJar   = "it.zenvetec.platform.tcp_1.4.0.jar";
	public static final String dspaceAnswer = "dspaceAnswer";
}
