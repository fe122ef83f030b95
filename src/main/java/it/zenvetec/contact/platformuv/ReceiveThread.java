/*
 * A thread that reads lines from one connection and works in two modes. In message mode each line
 * is parsed into a Message. Answers go to core.out, and other messages are stored with the answer
 * flag recorded in RunTimeKb. A raw-communication request switches to raw mode, where each line is
 * handed to a consumer calling receiveRaw through a wait/notify handshake on requestOn and
 * rawBufferAvailable, until the expected byte count is reached. When the connection returns null
 * the loop ends and the still-open connection is handed to a new ConnReceiver.
 */
package it.zenvetec.contact.platformuv;

import alice.tuprolog.Struct;
import alice.tuprolog.Term;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

import java.nio.charset.StandardCharsets;

/*
 * ===============================================================
 * 
 * CLASS ReceiveThread
 * 
 * ===============================================================
 */
class ReceiveThread extends ConnInputReceiver {
	protected boolean rawMsg = false;
	/**
	 * Counts UTF-8 bytes received in raw mode and is compared with rawMsgLength, the total
	 * announced by the raw-communication request.
	 */
	protected int rawLength = 0;
	protected int rawMsgLength = 0;
	protected String msgAvailable = null;
	protected String msgRawAvailable = null;
	protected RawBuffer rawBufferAvailable = null;
	/**
	 * Set by the consumer in receiveRaw and cleared by the reader after it delivers a buffer, so
	 * at most one buffer is pending at a time.
	 */
	protected boolean requestOn = false;
	protected boolean goon = true;

	protected String receiver;
	protected boolean receiveRawCompleted = false;
	protected IOutputView view;


	public ReceiveThread(String receiver, IConnInteraction connection, IOutputView view) throws Exception {
		super("RecThreadConnFrom_" + receiver, connection, null);
		this.receiver = receiver;
		this.view = view;
		println(  "CREATED");
	} 			

 	public void setRawMsg()   throws Exception {
		receiveRawCompleted = false;
		rawMsg = true;
	}
	
	public void resetRawMsg()   throws Exception {
		println(  "resetRawMsg");
		rawMsg = false;
	}

	public boolean receiveRawCompleted()   throws Exception {
		return receiveRawCompleted;
	}   


	/**
	 * Called by the consumer thread. It signals a request, then waits until the reader publishes a
	 * buffer, and takes ownership by clearing the slot. A zero dim marks the end of raw data and
	 * switches back to message mode.
	 */
	public synchronized RawBuffer receiveRaw()   throws Exception {
			println("receiveRaw rawBufferAvailable="+rawBufferAvailable);
			requestOn = true;
			notifyAll();
			while (rawBufferAvailable==null) { 
				wait();
			}
			RawBuffer m       = rawBufferAvailable;
			rawBufferAvailable = null;
			if(m.dim == 0) resetRawMsg();
			return m;
		 
	};     


	/**
	 * Runs under the object's monitor. The wait calls release the monitor so receiveRaw can enter.
	 * Example: rawMsgLength 10 with lines of 6 and 5 bytes gives rawLength 6 and then 11, so the
	 * third request gets an empty buffer without reading the connection.
	 */
	public synchronized void receiveTheAnswer(  ) throws Exception {
		try{
			if( rawMsg ){
				// Blocks until a consumer asks, so no line is read ahead of demand.
				while (!requestOn ){ 
					wait();
				}
				if( rawLength >= rawMsgLength ) {
					rawBufferAvailable = new RawBuffer();
					notifyAll();
					return;
				}
				String raw = conn.receiveALine(  );
				RawBuffer buf = new RawBuffer();
				// A null line ends the loop, but the empty buffer is still published so a waiting
				// consumer wakes up.
				if( raw == null ) goon = false;
				else {
					buf.data = raw.getBytes(StandardCharsets.UTF_8);
					buf.dim  = buf.data.length;
					rawLength += buf.dim;
				}
				rawBufferAvailable = buf;
				requestOn = false;
				notifyAll();
			}else{
				msgAvailable = conn.receiveALine(  );
				if( msgAvailable != null ) {
					// The end-of-raw marker is only printed, never stored as a message.
					if( msgAvailable.equals( RunTimeKb.endOfRawStr ) ){
						System.out.println("***receiveTheAnswer received "+RunTimeKb.endOfRawStr+" conn="+conn);
					}else{
						checkAndStoreAnswer( msgAvailable );
					}
					requestOn = false;
					notifyAll();
					return; 
				} else {
					// A null line means the connection has closed, so requestOn is left unchanged
					// and no one is notified.
					goon = false;
					return;
				}
			}
		}catch(Exception e){
			System.out.println("$$$ ReceiveThread terminates: "+e.getMessage());
			throw e;
		}
 	}
 
	/**
	 * Loops until goon turns false. A normal end passes the same connection to a ConnReceiver
	 * named after this thread. An exception instead closes the connection.
	 */
	@Override
	public void run() {
		try{
			while( goon ){
				receiveTheAnswer( );
			}
			println( "ENDS"  );
			
			// Hand the still open connection over to a ConnReceiver
			if( conn == null ) return;
			println  ( "Now create a ConnReceiver input");
			ConnReceiver cr = new ConnReceiver("inConn_source_"+this.getName( ), conn, view );
			cr.start() ;
			
		}catch(Exception e){
			System.out.println("WARNING:"+e.getMessage()); 
			try {
				conn.closeConnection();
			} catch (Exception e1) {
				System.out.println("ERROR "+e1);				
			}
			goon = false;
		}
	}
 
 	/**
 	 * Wraps the text with MsgUtil.putInEnvelope and sends it back over the same connection, with
 	 * the message id built from the receiver name plus "_rowReady".
 	 */
 	protected void forward_rowReady( String M ) throws Exception {
 		M = MsgUtil.putInEnvelope(M); 
 		IMessage m = new Message(""+receiver+"_rowReady("+getName()+",rowReady,"+M+",0)");
		conn.sendALine( m.toString() );
 	}
	
	/**
	 * Any exception is printed and swallowed, so one malformed line does not stop the receive
	 * loop.
	 */
	protected void checkAndStoreAnswer( String receivedMsg ){
		try{		 
			IMessage mm = new Message( receivedMsg );   
			String answer = checkForAnswer(receivedMsg, mm);
			if( answer != null ) {
				if( mm.msgContent().startsWith("internalMsg_rawComm"  )) {
	 				// The acknowledgement is sent before switching to raw mode, and the counter is
	 				// reset. The expected length comes from the first argument of the content
	 				// term, so a first argument of 1024 sets rawMsgLength to 1024.
	 				forward_rowReady("setRawMsg done"); 
					rawLength       = 0;
	 				Struct st = (Struct) Term.createTerm(mm.msgContent());
					rawMsgLength    = Integer.parseInt(""+st.getArg(0)); 
					setRawMsg();
					return;
				}
  				core.out( answer );
			}else{
				 // The answer flag is looked up by msgId alone and defaults to false when nothing
				 // was recorded.
				 boolean withAnsw = RunTimeKb.getInputConnMsg( mm.msgId( ));
				 receiveAndStore(mm, withAnsw );
			}  				
		}catch(Exception e){
			System.out.println(" |||| ERROR "+ e.getMessage() );
		} 
	}
	
	@Override
	protected void doprintln(String msg) {
		// Prefixes each trace with the thread name, so output from several receive threads can be
		// told apart.
		String m = getName()+" | "+msg;
		if( view != null ) view.addOutput(m);
		else System.out.println( m );
	}	

	@Override
	protected void println(String msg) {
		if( !debug ) return;
		doprintln(msg);
	}
}
