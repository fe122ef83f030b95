/* Stand-in for the maker's interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.is.interfaces.protocols;

import java.net.DatagramSocket;

public interface IUdpConnection {
	DatagramSocket connectAsClient(String host, int port) throws Exception;
	DatagramSocket connectAsReceiver(int port) throws Exception;
}
