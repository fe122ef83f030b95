/* Stand-in for the maker's protocol factories bundle, which cannot be had: builds on the socket stand-ins. */
package it.zenvetec.supports;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.platform.tcp.SocketTcpConnSupport;
import it.zenvetec.platform.tcp.SocketTcpSupport;
import it.zenvetec.platform.udp.SocketUdpConnSupport;
import it.zenvetec.platform.udp.SocketUdpSupport;

import java.net.InetAddress;

public class FactoryProtocol {
	protected IOutputView view;
	protected String protocol;
	protected String name;

	public FactoryProtocol(IOutputView view, String protocol, String name) {
		this.view = view;
		this.protocol = protocol;
		this.name = name;
	}

	/** A connection to host:port over "TCP" or "UDP". */
	public IConnInteraction createClientProtocolSupport(String host, int port) throws Exception {
		if (protocol.equals("UDP"))
			return new SocketUdpConnSupport(new SocketUdpSupport(name, view).connectAsClient(host, port), port,
					InetAddress.getByName(host), view);
		return new SocketTcpConnSupport(name, new SocketTcpSupport(name, view).connectAsClient(host, port), view);
	}
}
