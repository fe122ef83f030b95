/*
 * Runs once per node pair: doJob moves the state from READY to RUNNING, resolves curNode's address
 * and port with a Prolog query, retries a TCP connection every 50 ms, then hands the connection to
 * a RemoteEventsObserver and ends as TERMINATED. Instances are kept in a static table so that
 * getInstance returns the same object for a given pair until resetMyInstances replaces the table.
 */
package it.zenvetec.inforeply.infrastructure;

import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Var;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.supports.FactoryProtocol;
import it.zenvetec.system.SituatedActiveObject;

import java.util.Hashtable;

/*
 * Looks up the address of a node in the Prolog knowledge base, keeps trying
 * to connect to it and then starts a RemoteEventsObserver on the connection.
 */
public class PerceiveConnectionThread extends SituatedActiveObject{
	public   volatile boolean  perceiverTerminated     = false;
	/**
	 * Both flags end the retry loop in connectTo; perceiverTerminated is public so another thread
	 * can stop an endless attempt to reach a node that stays down.
	 */
	public   boolean  perceiverConnected      = false;
	protected SysKbInfoReplInfr.ConnectionThreadStates     myState             = SysKbInfoReplInfr.ConnectionThreadStates.READY;
	protected String  myNode;
	protected String  curNode;
	/**
	 * Replaced by the engine passed to the constructor, so queries run against the caller's
	 * knowledge base.
	 */
	protected Prolog  engine = new Prolog();
	protected Hashtable<String,Boolean> attemptConns = new  Hashtable<String,Boolean>(); 
	protected SysKbInfoReplInfr sysInfr;
	protected FactoryProtocol factory = new FactoryProtocol(null,"TCP","SysKbInfoReplyInfrast") ;
	protected int nObs=1;
	protected static Hashtable<String,PerceiveConnectionThread> myinstances = new Hashtable<String,PerceiveConnectionThread>();
	
	public static void resetMyInstances(){
		myinstances = new Hashtable<String,PerceiveConnectionThread>();
	}
	
	public static PerceiveConnectionThread getInstance( 
			IOutputView outView, String name, SysKbInfoReplInfr sysInfr, 
			Prolog engine, String myNode, String curNode){
		// The key is the plain concatenation of the two names, e.g. n1 and n2 give n1n2.
		PerceiveConnectionThread instance = myinstances.get(myNode+curNode);
		if( instance == null ){
			instance = new PerceiveConnectionThread(outView, name, sysInfr, engine, myNode, curNode);		
			myinstances.put(myNode+curNode, instance);
		}
		return instance;
	}
	
	public PerceiveConnectionThread(IOutputView outView,String name, 
			SysKbInfoReplInfr sysInfr, Prolog engine, String myNode, String curNode) {
		super( outView, name );
		this.sysInfr = sysInfr;
		this.engine  = engine;
		this.myNode = myNode; 
		this.curNode =  curNode;
		myState      = SysKbInfoReplInfr.ConnectionThreadStates.READY;	
	}
	
	public SysKbInfoReplInfr.ConnectionThreadStates getCurState(){ return myState; }
	
	protected void doJob() throws Exception{
		myState = SysKbInfoReplInfr.ConnectionThreadStates.RUNNING;
		connectTo( myNode, curNode);
		myState = SysKbInfoReplInfr.ConnectionThreadStates.TERMINATED;
	}
	
	public void restart(){
		PerceiveConnectionThread instance = new PerceiveConnectionThread(outView, this.getName(), sysInfr, engine, myNode, curNode);		
		myinstances.remove(myNode+curNode);
		myinstances.put(myNode+curNode, instance);
		instance.start();
	}

	
	
	protected void connectTo( String myNode, String curNode ){
		SolveInfo sol ;
		try{
			// The fact is expected as node(curNode, NAME, Y, Z); tuProlog arguments count from 0,
			// so arg 2 is the address Y and arg 3 the port Z. If no fact matches, no connection is
			// attempted and the thread ends.
			sol  = engine.solve("node("+ curNode +",NAME, Y,Z)."); 
			if( sol.isSuccess() ){
				Term term     = sol.getSolution();
				Term arg2 = ((Struct)term).getArg(2);
				Term curNodeAddrTerm = ((Var)arg2).getTerm();
 				String curNodeAddrStr  = curNodeAddrTerm.toString();
 				// Quotes are stripped because a quoted atom prints with them, e.g. 'host' becomes
 				// host.
 				String curNodeAddr     = curNodeAddrStr.replace("'", "");
				Term arg3 = ((Struct)term).getArg(3);
				String curNodePort     = ""+ ((Var)arg3).getTerm();
 				connectTo(myNode, curNode, curNodeAddr, curNodePort);
 			}
		}catch(Exception e){
			// Errors from the query or the connection setup are printed and not rethrown, so doJob
			// still sets TERMINATED.
			println( " ERROR "+ e.getMessage());	
		}
	}
	

	
	protected void connectTo(
		 String myNode, String curNode,
		 String curNodeAddr, String curNodePort  ) throws Exception{
		
 		// nObs makes each call's observer name distinct, e.g. REvObs1 then REvObs2.
 		String obsName  =  "REvObs"+nObs++;
 		IConnInteraction connClient = null;
		while( ! perceiverConnected && ! perceiverTerminated ){		
			try{
				// Any failure here, including a refused connection, is retried after 50 ms with no
				// limit on attempts.
				connClient = factory.createClientProtocolSupport( curNodeAddr,  Integer.parseInt(curNodePort) );
				myState = SysKbInfoReplInfr.ConnectionThreadStates.CONNECTED;
				perceiverConnected = true;
				// Each successful link is counted in sysInfr.
				sysInfr.incConnNum();
			}catch(Exception e){
				Thread.sleep(SysKbInfoReplInfr.repeatTime);
			}			
		}
		if( perceiverConnected ){
			println( "\tPerceiveConnectionThread CONNECTED TO -> "+ curNode
					+ " @"+curNodeAddr+":"+curNodePort );
			myState = SysKbInfoReplInfr.ConnectionThreadStates.TERMINATED;
			// The observer identifies itself to the remote emitter with myNode, which that server
			// keeps as the sender name.
			RemoteEventsObserver evObs = new RemoteEventsObserver( outView, obsName, myNode, connClient);
			evObs.start();
		}
	}//connectTo
	
	public boolean checkPrologStyleProperty(String goal) throws Exception{
		SolveInfo sol  = engine.solve(goal+".");
		return sol.isSuccess();
	}


	protected void startWork() throws Exception {}
	protected void endWork() throws Exception {}
}
