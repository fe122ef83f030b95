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
	protected boolean rowMsg = false;
	protected int rowLength = 0;
	protected int rowMsgLength = 0;
	protected String msgAvailable = null;
	protected String msgRawAvailable = null;
	protected RawBuffer rowBufferAvailable = null;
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
		rowMsg = true;
	}
	
	public void resetRawMsg()   throws Exception {
		println(  "resetRawMsg");
		rowMsg = false;
	}

	public boolean receiveRawCompleted()   throws Exception {
		return receiveRawCompleted;
	}   


	public synchronized RawBuffer receiveRaw()   throws Exception {
			println("receiveRaw rowBufferAvailable="+rowBufferAvailable);
			requestOn = true;
			notifyAll();
			while (rowBufferAvailable==null) { 
				wait();
			}
			RawBuffer m       = rowBufferAvailable;
			rowBufferAvailable = null;
			if(m.dim == 0) resetRawMsg();
			return m;
		 
	};     


	public synchronized void receiveTheAnswwer(  ) throws Exception {
		try{
			if( rowMsg ){
				while (!requestOn ){ 
					wait();
				}
				if( rowLength >= rowMsgLength ) {
					rowBufferAvailable = new RawBuffer();
					notifyAll();
					return;
				}
				String raw = conn.receiveALine(  );
				RawBuffer buf = new RawBuffer();
				if( raw == null ) goon = false;
				else {
					buf.data = raw.getBytes(StandardCharsets.UTF_8);
					buf.dim  = buf.data.length;
					rowLength += buf.dim;
				}
				rowBufferAvailable = buf;
				requestOn = false;
				notifyAll();
			}else{
				msgAvailable = conn.receiveALine(  );
				if( msgAvailable != null ) {
					if( msgAvailable.equals( RunTimeKb.endOfRawStr ) ){
						System.out.println("***receiveTheAnswwer received "+RunTimeKb.endOfRawStr+" conn="+conn);
					}else{
						checkAndStoreAnswer( msgAvailable );
					}
					requestOn = false;
					notifyAll();
					return; 
				} else {
					goon = false;
					return;
				}
			}
		}catch(Exception e){
			System.out.println("$$$ ReceiveThread terminates: "+e.getMessage());
			throw e;
		}
 	}
 
	@Override
	public void run() {
		try{
			while( goon ){
				receiveTheAnswwer( );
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
 
 	protected void forward_rowReady( String M ) throws Exception {
 		M = MsgUtil.putInEnvelope(M); 
 		IMessage m = new Message(""+receiver+"_rowReady("+getName()+",rowReady,"+M+",0)");
		conn.sendALine( m.toString() );
 	}
	
	protected void checkAndStoreAnswer( String receivedMsg ){
		try{		 
			IMessage mm = new Message( receivedMsg );   
			String answer = chekForAnswer(receivedMsg, mm);
			if( answer != null ) {
				if( mm.msgContent().startsWith("internalMsg_rawComm"  )) {
	 				forward_rowReady("setRawMsg done"); 
					rowLength       = 0;
	 				Struct st = (Struct) Term.createTerm(mm.msgContent());
					rowMsgLength    = Integer.parseInt(""+st.getArg(0)); 
					setRawMsg();
					return;
				}
  				core.out( answer );
			}else{
				 boolean withAnsw = RunTimeKb.getInputConnMsg( mm.msgId( ));
				 receiveAndStore(mm, withAnsw );
			}  				
		}catch(Exception e){
			System.out.println(" |||| ERROR "+ e.getMessage() );
		} 
	}
	
	@Override
	protected void doprintln(String msg) {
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
