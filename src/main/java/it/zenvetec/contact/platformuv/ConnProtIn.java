/*
 * Abstract receiver thread: run hands control to a subclass's waitForRequest, sends any exception
 * to handleException, and then logs that it ends. Open connections are kept in curConns, and
 * terminate closes each of them. Messages go to the view when one is set, else to standard output.
 * println prints only when the ConnProtIn system property equals "set".
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

import java.util.Iterator;
import java.util.Vector;

/**
 * Receiver thread that waits for connection requests
 * and keeps track of the open connections
 *  
 */
public abstract class ConnProtIn extends Thread{
	protected Vector<IConnInteraction> curConns = new Vector<IConnInteraction>();
	protected Vector<String> receivedMsgIds    = new Vector<String>();  //history
	protected boolean withAnswer;
	protected  int portNum;
	protected  String receiver; 
	protected IOutputView view;
	protected boolean debug = false;
	protected String msgId;
	protected String portName="ConnProtIn";
	
 	public ConnProtIn( String portName, String receiver,String msgid, int port, boolean withAnswer, IOutputView view ){
 		this.portName = portName;
		this.receiver   = receiver;
		this.msgId        = msgid;
		this.portNum     = port;
		this.withAnswer = withAnswer;
		this.view        = view;
		setName("ConnProtIn" + receiver);
		if( System.getProperty("ConnProtIn") != null ) 
			debug = System.getProperty("ConnProtIn").equals("set");
	}
	
	@Override
	public void run(){
		waitForConnRequest();
	}
	
	protected abstract void waitForRequest() throws Exception;
	protected abstract void handleException(Exception e);
	
	protected  void waitForConnRequest(){
 		try {
			waitForRequest();
		}catch( Exception e){
			handleException(e);
		}
		println(" ends");
	}
 	
 	public void terminate(){
 		if( curConns == null ) return;	//already terminated
		doprintln("terminate closing nconn="+curConns.size()+" msgIdReceived="+receivedMsgIds.size()); 		
 		Iterator<IConnInteraction> iter = curConns.iterator();
 		// The iterator is taken before curConns is nulled, so it still walks the old vector. Any
 		// later terminate call then returns at once.
 		curConns = null;
 		while( iter.hasNext() ){
 			try{
 				IConnInteraction conn = iter.next();
 				conn.closeConnection();
 			}catch( Exception e){
 				doprintln("failure"+ e.getMessage()); 
 			}
 		}
 	}

 	protected void println(String msg){
 		if( debug) doprintln(msg);
 	}
 	
 	protected void doprintln(String msg){
 		String m= "    *%%%*   " + portName +" receiver="+receiver+ " on " + portNum + " " + msg;
 		if( view != null ) view.addOutput(m);
 		else System.out.println(m);
 	}
}
