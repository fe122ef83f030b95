/* Stand-in for the maker's UDP socket bundle, which cannot be had: plain java.net datagrams, one text line a datagram. */
package it.zenvetec.platform.udp;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IUdpConnection;

import java.net.DatagramSocket;

public class SocketUdpSupport implements IUdpConnection {
	protected String name;
	protected IOutputView view;

	public SocketUdpSupport(String name, IOutputView view) {
		this.name = name;
		this.view = view;
	}

	/** A socket on a free local port; the peer is given to SocketUdpConnSupport. */
	@Override
	public DatagramSocket connectAsClient(String host, int port) throws Exception {
		return new DatagramSocket();
	}

	@Override
	public DatagramSocket connectAsReceiver(int port) throws Exception {
		return new DatagramSocket(port);
	}
}
