/*
 * Listens on a UDP port for one text line, parses it as a Message, records its connection and
 * message id in the inherited lists, and passes it to a new ConnReceiver thread that may answer
 * over the same connection. If receiving fails, handleException writes an exception tuple into the
 * LindaLike space and terminate closes the socket.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IUdpConnection;
import it.zenvetec.is.interfaces.protocols.IUdpInteraction;
import it.zenvetec.platform.udp.SocketUdpConnSupport;
import it.zenvetec.platform.udp.SocketUdpSupport;

import java.net.DatagramSocket;

/*
 * UdpIn waits for an incoming message and spawns a ConnReceiver.
 */
public class UdpIn extends ConnProtIn{
  protected IUdpConnection supportUdp;
  protected boolean goon=true;
  protected DatagramSocket sock;  
  public UdpIn(String receiver, String msgId, int portNum, boolean withAnswer, IOutputView view) {
    super( "UdpIn", receiver,msgId,portNum,withAnswer,view  );            
  }    
  protected void waitForRequest() throws Exception {
    supportUdp = new SocketUdpSupport("UdpIn"+receiver,view) ;
    sock = supportUdp.connectAsReceiver(portNum);
    IUdpInteraction kernelUdp    =   new SocketUdpConnSupport( sock ,portNum,null,view );
    curConns.add( kernelUdp );
    println( " \t*** UdpIn accepting   ");
    // Blocks until one datagram line arrives on portNum; the connection was built with a null peer
    // address, so no sender is fixed in advance.
    String receivedMsg = kernelUdp.receiveALine();
    IMessage mm      = new Message(receivedMsg);
    receivedMsgIds.add(mm.msgId());
    println( " \t*** UdpIn accepted "+mm+" " +  curConns.size() +" "+ receivedMsgIds.size() );
    /*
     * Create (and start) a ConnReceiver 
    */
    new ConnReceiver(receiver,mm, kernelUdp, withAnswer, view).start();     
  }
  
  protected void handleException(Exception ee) {
     try{
      // The tuple has the form receiver_msgId(udpIn,msgId,exception('text'),0), e.g.
      // r1_m1(udpIn,m1,exception('timeout'),0) for receiver r1, msgId m1 and message timeout.
      String mm = ""+receiver+"_"+msgId+"(udpIn,"+msgId+",exception('"+ee.getMessage()+"'),0)";
      LindaLike.getSpace().out(mm);      
      terminate();
    }catch(Exception e){
      doprintln("failure"+e.getMessage());
    }
  }
  public void terminate() {
    super.terminate();
    if( sock != null ) {
      // goon is cleared only when a socket exists, and sock is set to null so a second terminate
      // skips the close.
      goon = false;
      try{ 
        sock.close();
        sock = null;
      }catch( Exception e) {
        doprintln("failure"+e.getMessage());      
      }
    }
  }
 
}
