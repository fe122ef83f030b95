/* Stand-in for the maker's protocol factories bundle, which cannot be had: builds on the socket stand-ins. */
package it.zenvetec.supports.udp;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IUdpConnection;
import it.zenvetec.platform.udp.SocketUdpSupport;

public class FactoryUdpProtocol {
	protected IOutputView view;
	protected String name;

	public FactoryUdpProtocol(IOutputView view, String name) {
		this.view = view;
		this.name = name;
	}

	public IUdpConnection createServerSupport() {
		return new SocketUdpSupport(name, view);
	}
}
