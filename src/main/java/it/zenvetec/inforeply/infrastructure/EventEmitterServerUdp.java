/*
 * Supplies a UDP transport for EventEmitterServer, where init binds one datagram socket on the
 * configured port.
 */
package it.zenvetec.inforeply.infrastructure;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.is.interfaces.protocols.IUdpConnection;
import it.zenvetec.platform.udp.SocketUdpConnSupport;
import it.zenvetec.supports.udp.FactoryUdpProtocol;

import java.net.DatagramSocket;

public class EventEmitterServerUdp extends EventEmitterServer{
	protected IUdpConnection supportUdp;
	protected DatagramSocket sock;  
	
	public EventEmitterServerUdp(IOutputView outView, String name, String myNode, String port,
			String[] events) throws Exception {
		super(outView,name,myNode,port,events);
	}


 	protected IConnInteraction waitForAConnection(int k) throws Exception{
 		// There is no accept step, so each call returns at once a new line connection over the
 		// same socket with no fixed peer; the accept loop then blocks in receiveALine waiting for
 		// a client's node name.
 		return new SocketUdpConnSupport( sock,Integer.parseInt(port),null,env.getOutputView() );
 	}

	protected void init() throws Exception {
  		FactoryUdpProtocol factory = new FactoryUdpProtocol(outView, "server");
  		supportUdp = factory.createServerSupport();
  		sock       = supportUdp.connectAsReceiver(Integer.parseInt(port));
	}
	
}
