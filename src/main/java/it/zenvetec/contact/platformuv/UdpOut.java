/*
 * Opens the client side of a UDP link toward the inherited hostname and portNum and returns a
 * line-oriented connection whose datagrams are addressed to the resolved host.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.is.interfaces.protocols.IUdpConnection;
import it.zenvetec.is.interfaces.protocols.IUdpInteraction;
import it.zenvetec.platform.udp.SocketUdpConnSupport;
import it.zenvetec.platform.udp.SocketUdpSupport;

import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * UdpOut extends ConnProtOut an denotes a client-side representation
 * of a connection request realted to the output 'msgId' of 'sender'
 */

public class UdpOut extends ConnProtOut{
  protected IUdpConnection supportUdp;
  protected IUdpInteraction connection;  

  public UdpOut(String receiver, String msgId,   String sender, IOutputView view) throws Exception {
    super( receiver, msgId, sender, view );
  }
  
  public IConnInteraction doConnect() throws Exception { 
    supportUdp = new SocketUdpSupport("UdpOut"+sender,view);    
    DatagramSocket sock  = supportUdp.connectAsClient(hostname, portNum);
    // The peer InetAddress is resolved and handed to SocketUdpConnSupport here, whereas UdpIn
    // passes null because it has no fixed peer.
    InetAddress ia =InetAddress.getByName(hostname);
    connection = new SocketUdpConnSupport(sock,portNum,ia,view);
    println( "New connection done as client to "+portNum+" for msgId=" +msgId );
    return connection;    
  }  
}
