/* Stand-in for the maker's TCP socket bundle, which cannot be had: plain java.net sockets, one text line a message. */
package it.zenvetec.platform.tcp;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.ITcpConnection;

import java.net.ServerSocket;
import java.net.Socket;

public class SocketTcpSupport implements ITcpConnection {
	protected String name;
	protected IOutputView view;

	public SocketTcpSupport(String name, IOutputView view) {
		this.name = name;
		this.view = view;
	}

	@Override
	public Socket connectAsClient(String host, int port) throws Exception {
		return new Socket(host, port);
	}

	@Override
	public ServerSocket connectAsReceiver(int port) throws Exception {
		return new ServerSocket(port);
	}

	@Override
	public Socket acceptAConnection(ServerSocket serverSocket) throws Exception {
		return serverSocket.accept();
	}
}
