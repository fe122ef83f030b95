/* Stand-in for the maker's protocol factories bundle, which cannot be had: builds on the socket stand-ins. */
package it.zenvetec.supports.tcp;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.ITcpConnection;
import it.zenvetec.platform.tcp.SocketTcpSupport;

public class FactoryTcpProtocol {
	protected IOutputView view;
	protected String name;

	public FactoryTcpProtocol(IOutputView view, String name) {
		this.view = view;
		this.name = name;
	}

	public ITcpConnection createServerSupport() {
		return new SocketTcpSupport(name, view);
	}
}
