/*
 * Serves sensor events to remote nodes: each client connects, sends its node name, gets an ack
 * line and then receives every local event whose id is listed in eventsToEmit. The constructor
 * registers one SensorEventHandler per event id with the node's event queue; that handler calls
 * newEvent, which writes the event to every registered RegisterRequestExecutor. Subclasses supply
 * the transport through init and waitForAConnection. Executors whose send fails are dropped and
 * their node remembered, so that when the same node registers again a reconnection from myNode to
 * it is requested.
 */
package it.zenvetec.inforeply.infrastructure;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.nodelike.platform.EventHandler;
import it.zenvetec.system.SituatedActiveObject;
import it.zenvetec.system.SituatedPlainObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

	public abstract class EventEmitterServer extends SituatedActiveObject{
		protected Vector<RegisterRequestExecutor> conns    = new Vector<RegisterRequestExecutor>();
		/**
		 * Keyed by the client's node name; a later registration under the same name triggers
		 * reconnectTo and clears the entry.
		 */
		protected Hashtable<String, RegisterRequestExecutor> failedConnections = new Hashtable<String, RegisterRequestExecutor>();
 		protected String [] eventsToEmit;
		protected String myNode;
		protected String port;
		/**
		 * Counts every line sent by any executor, including each initial ack.
		 */
		public int nRequest =  0;
		
		public EventEmitterServer(IOutputView outView,String name, String myNode,String port, String [ ]  eventsToEmit) throws Exception {
			super( outView,name  );
			this.myNode =  myNode;
			this.port   = port;
			this.eventsToEmit = eventsToEmit;
			SensorEventHandler evh0 = new SensorEventHandler("sensorEventHandler", outView);
			for (int i=0; i<eventsToEmit.length; i++){
				SysKbInfoReplInfr.njs.insertInEventHandlerWaitQueue(evh0, eventsToEmit[i]);
				println("event handler inserted for: " + eventsToEmit[i]);
			}		
	 	}
		
		public int nRequest(){  return nRequest; }

 		
 	 	protected void doJob() throws Exception{
 	 		int k = 1;
 	 		while(true){
 	 			// k only numbers the executors, e.g. the third client is served by
 	 			// RegisterRequestExecutor_3.
 	 			IConnInteraction conn = waitForAConnection(k);
				// The first line from a client is its node name, as RemoteEventsObserver sends it
				// before anything else; a client that ends before it, or whose ack fails, is closed
				// and the accept loop goes on.
				try{
					String nodeSenderName = conn.receiveALine();
					if( nodeSenderName == null ) throw new Exception("connection ended before the node name");
					RegisterRequestExecutor executor =
							new RegisterRequestExecutor(outView, "RegisterRequestExecutor_"+k, conn, nodeSenderName);
					addConn(nodeSenderName, executor);
				}catch(Exception e){
					println( "*** REGISTRATION FAILURE *** "+ e.getMessage());
					conn.closeConnection();
				}
 	 			k++;
 	 		}
 	 	}
 	 	
 	 	public synchronized void addConn(String nodeSenderName, RegisterRequestExecutor executor) throws Exception{
 	 		conns.add(executor);
 	 		if(failedConnections.get(nodeSenderName)!=null){
 	 			SysKbInfoReplInfr.getInstance(outView,null).reconnectTo(myNode, nodeSenderName);
 	 			failedConnections.remove(nodeSenderName);
 	 		}
 	 		
 	 	}
		 	 	
 	 	/**
 	 	 * Called from newEvent only after its iteration finishes, since removing from conns while
 	 	 * iterating it would make the Vector iterator fail.
 	 	 */
 	 	protected synchronized void removeConns(Vector<RegisterRequestExecutor> failedConns){
 	 		Iterator<RegisterRequestExecutor> iter = failedConns.iterator();
 	 		while(iter.hasNext()){
 	 			RegisterRequestExecutor toRemove = iter.next();
		 		conns.remove(toRemove);
 	 		}
 	 	}
 		
 		public synchronized void newEvent(IEventItem ev){ 			
 			String evId  = ev.getEventId();
 			String evMsg = ev.getMsg();
 			// For event id alarm and message high this yields alarm, then eon, then (high), the
 			// form RemoteEventsObserver splits at the first parenthesis.
 			String newEv = evId+SysKbInfoReplInfr.eon+"("+evMsg+")";

 			Iterator<RegisterRequestExecutor> iter = conns.iterator();
 			Vector<RegisterRequestExecutor>  failedConns = new Vector<RegisterRequestExecutor>();
 			while(iter.hasNext()){
 				RegisterRequestExecutor curExec = iter.next();
 				try{
 					curExec.update(newEv);
 				}catch(Exception e){
 					 println( "*** CONNECTION FAILURE *** "+ e.getMessage());
		 			 failedConns.add(curExec);
		 			 failedConnections.put(curExec.getSenderName(), curExec);
 				}
 			}
 			removeConns(failedConns);
 		}

 		protected abstract IConnInteraction waitForAConnection(int k) throws Exception;
 		protected abstract void init() throws Exception;

 		protected void startWork() throws Exception {
 			init();
 		}
 		protected void endWork() throws Exception  {
 		}
 		

 		
 		/*
 		 * An auxiliary class to handle requests for sensor event from a client node
 		 */
 		protected class RegisterRequestExecutor extends SituatedPlainObject{
 			protected IConnInteraction   connToClient;
 			protected String nodeSenderName;
 			protected String name;

 			public RegisterRequestExecutor(IOutputView outView, String name, IConnInteraction connToClient, String nodeSenderName) throws Exception{
 				super(outView);
 				this.name         = name;
 				this.connToClient = connToClient;
 				this.nodeSenderName = nodeSenderName;
				// The ack is sent from the constructor, so a client that cannot be written to is
				// never added to conns.
				update("ack");
 			}
 			 			
 			public String getSenderName(){ return nodeSenderName;}
 			
 			public void update(String m) throws Exception{
 				synchronized( EventEmitterServer.this ){ nRequest++; }
 				try{
 					connToClient.sendALine( m,true );
 				}catch(Exception e){
 					 println( name+" update ERROR= "+ e.getMessage());
 					 // Rethrowing lets newEvent mark this executor as failed and remember its node
 					 // name.
 					 throw new Exception( e.getMessage() );
 				}
 			}
 		}
 		
		protected class SensorEventHandler extends EventHandler{
			protected int n=1;
			protected double dt;
			protected boolean firstEvent=true;

			
			public SensorEventHandler(String name, IOutputView outView) throws Exception{
				super( name, outView);
			}
			public void doJob() throws Exception{
				IEventItem ev = getEventItem();
				// Drains all queued items, stopping at the first null.
				while( ev != null ){ 
					boolean isACopy=false;
					if( ev.getSubj() != null )
						isACopy = ev.getSubj().getName().equals(SysKbInfoReplInfr.eon) ;
					if( ! isACopy ){
						if( isIn( ev.getEventId(), eventsToEmit) ){
		    				newEvent(ev);
		    			}
					} 
					ev = getEventItem();
				} //while  
			} //doJob
			
			protected boolean isIn(String evId, String [] events){
				for(int i=0; i<events.length; i++){
					if( events[i].equals(evId)) 
						return true;
				}
				return false;
			}
		}
		
	}
