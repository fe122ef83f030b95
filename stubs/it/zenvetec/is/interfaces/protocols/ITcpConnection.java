/* Stand-in for the maker's interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.is.interfaces.protocols;

import java.net.ServerSocket;
import java.net.Socket;

public interface ITcpConnection {
	Socket connectAsClient(String host, int port) throws Exception;
	ServerSocket connectAsReceiver(int port) throws Exception;
	Socket acceptAConnection(ServerSocket serverSocket) throws Exception;
}
