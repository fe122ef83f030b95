/*
 * Immutable record of the protocol name, host and port registered for a subject and message id.
 */
package it.zenvetec.contact.platformuv;

public class ProtocolInfo {
	private String protocolName;
	private String hostName;
	private int portNum;

	public ProtocolInfo(String protocolName, String hostName, int portNum) {
		this.protocolName = protocolName;
		this.hostName = hostName;
		this.portNum = portNum;
	}

	public String getProtocolName() {
		return protocolName;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPortNum() {
		return portNum;
	}
}
