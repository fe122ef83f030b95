/*
 * Acts as the client side of EventEmitterServer: doJob sends this node's name, waits for the ack
 * line and then loops forever, parsing each line of the form functor(payload). Lines whose functor
 * carries the eon marker are either forwarded as e1 messages through CommLogic, for remote
 * signals, or raised as local events with DummyEmitter as their source; all other lines are
 * dropped.
 */
package it.zenvetec.inforeply.infrastructure;

import it.zenvetec.contact.platformuv.CommLogic;
import it.zenvetec.contact.platformuv.LindaLike;
import it.zenvetec.contact.platformuv.Message;
import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.nodelike.platform.NodejsLike;
import it.zenvetec.supports.FactoryProtocol;
import it.zenvetec.system.SituatedActiveObject;

/*  
 * Receives the events emitted by a remote node and raises them locally
 */
public class RemoteEventsObserver extends SituatedActiveObject{
  /**
   * Shared by all instances and appended to the given name, e.g. REvObs1 with nInst 0 becomes
   * REvObs10.
   */
  protected static int nInst = 0;
  protected FactoryProtocol factory;
  protected IConnInteraction connClient;
  protected boolean ackReceived=false;
protected String curNodeName;
protected CommLogic comSup;
protected IContactComponent dummy = new DummyEmitter();
  
public RemoteEventsObserver(IOutputView outView, String name,  String curNodeName, IConnInteraction connClient) {   
  super( outView, name +nInst );
  this.curNodeName = curNodeName;
  nInst++;
  this.connClient = connClient;
}

public int getAckNum(){  return ackReceived ? 1 : 0; }

  
  protected void doJob() throws Exception{
      connClient.sendALine( curNodeName );
      /*
       * The first reply is the ack
       */
      String msg = connClient.receiveALine();
      ackReceived = true;
      /*
       * After sending the ack, the remote node provides events,
       * each when available, see RegisterRequestExecutor within EventEmitterServer
       */ 
      while( true ) {
        msg = connClient.receiveALine();
        // Only the first ( and the last character delimit the payload, e.g. a1(b(2)) gives functor
        // a1 and payload b(2); a line without ( makes substring throw and ends doJob.
        String msgfunctor = msg.substring(0,msg.indexOf("("));
        msg             = msg.substring(msg.indexOf("(")+1, msg.length()-1);
          if( msgfunctor.contains(SysKbInfoReplInfr.eon )){
            int p = msgfunctor.indexOf(SysKbInfoReplInfr.eon);
            // Cutting at the marker restores the event id that EventEmitterServer prefixed to it.
            msgfunctor = msgfunctor.substring(0,p); 
            /*
             * Remote signals are forwarded as messages instead of being raised as events
             */
            if( msgfunctor.startsWith("xyremoteSignalxy ") ){
              // CommLogic is created on the first remote signal and reused for later ones.
              if( comSup == null) comSup = new CommLogic(outView);
              LindaLike.getSpace();
              String msignal = msgfunctor+"("+msg+")";
              IMessage m     = new Message(msignal); 
              comSup.outOnly(getName(), "e1", m);
              println("out"+msignal );
            }else{
              INodejsLike njs = NodejsLike.getNodejsLike(outView);
              njs.raiseEvent(dummy, msgfunctor, msg);
            }
          }
      }//while
  }//doJob
  

  protected void startWork() throws Exception {}
    
  protected void endWork() throws Exception {
    println("\t\t" + getName() + " ENDS" );
    connClient.closeConnection();
  }

}
