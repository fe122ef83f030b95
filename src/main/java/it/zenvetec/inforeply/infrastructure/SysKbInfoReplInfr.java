/*
 * Builds the communication layer for a set of nodes described in a Prolog configuration. The
 * constructor loads the theory and helper rules, then fills nodes from every node/4 fact.
 * createInfoReplInfrastructure starts a TCP event server on this node's configured port and one
 * connection thread toward each other node. One instance is kept in mySelf and the event loop in
 * the static njs. Under startUpMode(synch), creation blocks until every peer has connected both
 * ways. createMainLoop runs the event loop afterwards until terminate.
 */
package it.zenvetec.inforeply.infrastructure;

import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Theory;
import alice.tuprolog.Var;

import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.nodelike.platform.EventHandler;
import it.zenvetec.nodelike.platform.NodejsLike;
import it.zenvetec.system.SituatedPlainObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SysKbInfoReplInfr   extends SituatedPlainObject{
/**
 * Values returned by a connection thread's getCurState; only READY threads are started on
 * creation, and READY or TERMINATED ones are restarted by reconnectTo.
 */
public enum ConnectionThreadStates{ READY, RUNNING, CONNECTED, TERMINATED };
/**
 * Set by the constructor once loading succeeds and reset to null if it fails, so every getInstance
 * after the first success returns the same object.
 */
public static SysKbInfoReplInfr mySelf = null;

public static  final int repeatTime       = 50;
/**
 * Written into the inputTimeOut system property just before the event server is created.
 */
public static  final String serverTimeOut = "200000";
public static  final String configFile    = "sysConfig.pl";
public static String[] sysnodes =  null;
public static String eon        = "xyotherNodexy";
//Rules added to the configuration theory to query the system nodes
public static  final String configRules   = " nodes( NodeList ) :- findall( X, node( X, NAME, Y,Z ), NodeList ).\nnumOfNodes( N ) :- findall( X, node( X, NAME,Y,Z ), Res ), length( Res,N).\n";

public static void setVerboseMode() { njs.setVerboseMode();     };  

/**
 * Assigned by the constructor; the getNodejsLike methods return it when set, otherwise a new basic
 * instance each call that is not stored.
 */
protected static INodejsLike  njs = null;
public static INodejsLike  getNodejsLike()
  {  if( njs != null ) return njs;
     return NodejsLike.createBasic(null);
  }
public static INodejsLike  getNodejsLike( IOutputView outView )
  {  if( njs != null ) return njs; 
     return NodejsLike.createBasic(outView);
  }

//================================================================================================
public static SysKbInfoReplInfr getInstance( IOutputView outView ) throws Exception { 
  if( mySelf !=  null ) return mySelf;
  // The stream closes when the constructor returns, so the theory must be read entirely inside the
  // constructor.
  try( InputStream f = new FileInputStream( configFile ) ){ return new SysKbInfoReplInfr(outView, f); }
}

//================================================================================================
public static SysKbInfoReplInfr getInstance(  ) throws Exception { 
  if( mySelf !=  null ) return mySelf;
  try( InputStream f = new FileInputStream( configFile ) ){ return new SysKbInfoReplInfr(null, f); }
}
//================================================================================================
public static SysKbInfoReplInfr  getInstance(  InputStream f ) {  
  if( mySelf !=  null ) return mySelf;
	return new SysKbInfoReplInfr(null, f); 
 }
//================================================================================================
public static SysKbInfoReplInfr  getInstance(  IOutputView outView, InputStream f  ) { 
  if( mySelf !=  null ) return mySelf;
	return new SysKbInfoReplInfr(outView, f); 
  }
//================================================================================================
public Prolog getEngine( ){ return engine; }

public Vector<String> nodes = new Vector<String>();
protected Prolog      engine = new Prolog();
protected Hashtable<String, Boolean> attemptConns = new Hashtable<String, Boolean>();
protected EventEmitterServerTcp serverTcp;	
protected PerceiveConnectionThread percth;
protected int connectionNum       = 0;
protected Vector<PerceiveConnectionThread> conns;

//-----------------------------------------------------------------------------------------------
public SysKbInfoReplInfr( IOutputView outView, InputStream f) {
	   super( outView );
	   // A later construction keeps only superclass state, leaving engine and nodes as their
	   // fresh, empty field values.
	   if( mySelf != null ) return;
	   try{
	 	 	 njs = NodejsLike.getNodejsLike(outView);
		 	 engine = new Prolog();
		 	 nodes  = new Vector<String>(); 
		 	 engine.clearTheory();
	 	     engine.setTheory(  new Theory(  f )  );
	 	     // Adds nodes/1, which collects the first argument of every node/4 fact, and
	 	     // numOfNodes/1, which counts them.
	 	     engine.addTheory( new Theory( configRules ));
	 	     // Set before setTheNodes so that a failure there is undone by the catch, which resets
	 	     // it and rethrows with the cause.
	 	     mySelf = this;
	 	     setTheNodes( );
   	} catch(Exception e){ mySelf = null; throw new RuntimeException("configuration not loaded: " + e.getMessage(), e); }
}

//-----------------------------------------------------------------------------------------------
public void createInfoReplInfrastructure( String node, String[] events) throws Exception { 
  println("CREATING infrastructure to emit/perceive node=" + node + " / " + nodes.size()); 
  createInfrastructureToEmit(node, events);
  createInfrastructureToPerceive(node);
  // In synch mode, poll every repeatTime ms until the server has counted one request per other
  // node (4 configured nodes need 3), then wait for every thread in conns to call incConnNum.
  if( checkPrologStyleProperty("startUpMode(synch)"  ) ){
  	while( serverTcp.nRequest() < nodes.size() - 1 ) Thread.sleep(repeatTime);
	waitForAllConnection( );
	println("\tcreateInfoReplInfrastructure synch DONE = " +  serverTcp.nRequest() + "/" + (nodes.size()-1));
  }
}	
public void createInfrastructureToEmit(String node, String[] events) throws Exception { 
  String port = getMyPort( node );
  setServerTimeout();
  serverTcp = new EventEmitterServerTcp(outView, "EventEmitterServerTcp", node, port, events );
  serverTcp.start();
  println( "createInfrastructureToEmit\tnode=" + node + " on port:" + port);
}
//-----------------------------------------------------------------------------------------------
public void createInfrastructureToPerceive(String myNode) throws Exception { 
  // Each call replaces the list; percth ends up holding the thread for the last peer visited.
  conns = new Vector<PerceiveConnectionThread>();
  Iterator<String> iter = nodes.iterator();
  while( iter.hasNext() ){
    String curNode =  iter.next();
    if(  
        curNode.equals( myNode ) ) continue;
    percth = PerceiveConnectionThread.getInstance( outView, 
      "connTo" + curNode, this, engine, myNode, curNode);
    // Threads in other states are still added, so waitForAllConnection expects an incConnNum for
    // them too.
    if(  percth.getCurState() == ConnectionThreadStates.READY )  percth.start();
	conns.add( percth );
  }										
}
/**
 * notifyAll wakes waitForAllConnection, which rechecks its count in a loop.
 */
public synchronized void incConnNum(){ connectionNum++;  notifyAll(); }
/**
 * Requires createInfrastructureToPerceive to have run first, since conns is null before that.
 */
public synchronized void waitForAllConnection(  ) throws Exception { 
   while( connectionNum <  conns.size() ) { wait(); }   
}
public PerceiveConnectionThread getPerceiveConnectionThread(){  return percth; }
//-----------------------------------------------------------------------------------------------
public void reconnectTo( String myNode, String curNode) throws Exception {
  percth = PerceiveConnectionThread.getInstance( outView, 
    "connTo" + curNode, this, engine, myNode, curNode );
   println( myNode + " reconnectTo " + curNode +  " STATE=" + percth.getCurState());
	// RUNNING or CONNECTED threads are left alone; percth is replaced by this peer's thread either
	// way.
	if(  percth.getCurState() == ConnectionThreadStates.READY
	  || percth.getCurState() == ConnectionThreadStates.TERMINATED  ) percth.restart();
}
//-----------------------------------------------------------------------------------------------
public boolean checkPrologStyleProperty( String goal) throws Exception { 
  // A terminating period is appended, so "startUpMode(synch)" succeeds only if the theory proves
  // that goal.
  SolveInfo sol = engine.solve(   goal+ ".");
  return sol.isSuccess();
}
//-----------------------------------------------------------------------------------------------
public int getNumOfNodes(){ return nodes.size(); }
	
/**
 * Appends without clearing nodes, and leaves it unchanged when nodes(N) fails.
 */
public void setTheNodes()  throws Exception { 
  SolveInfo sol = engine.solve("nodes(N)."    );
  if( sol.isSuccess() ){
  	Term t   	   = sol.getSolution();
    Term arg 	   = ((Struct) t).getArg( 0 );    
    // Argument 0 of the solved nodes(N) is the variable N, bound to the list of names; each
    // element is stored as its Prolog text.
    Struct listNodes = (Struct) ((Var) arg).getTerm();
    Iterator<Term> iter = listNodes.listIterator();
    while( iter.hasNext() ){
       String nodeName = "" + iter.next() ;
       println("SysKbInfoReplInfr | found node  " + nodeName);
       nodes.add( nodeName );
    }
    println("SysKbInfoReplInfr | THE SYSTEM HAS  " + nodes.size() + " NODES");
  }
}
//-----------------------------------------------------------------------------------------------
protected String getMyPort( String node) throws Exception { 
  // The name is spliced into the goal, so it must be a Prolog atom; with node(n1, a, h, 8010),
  // argument 3 binds Z and "8010" is returned.
  SolveInfo sol = engine.solve("node(" +  node + ",ROBOT,Y,Z)."   );  
  if( sol.isSuccess() ){
    Term t   	= sol.getSolution();
    Term arg 	= ((Struct) t).getArg( 3 );    
    Term port 	= ((Var) arg).getTerm();
    System.out.println("port=" + port  + " for " + node);  
    return "" + port;
  }
  else throw new Exception("no node");  
}
//-----------------------------------------------------------------------------------------------
public void addEventHandler( EventHandler eventHandler, String eventName  ){
  njs.insertInEventHandlerWaitQueue(eventHandler, eventName);
}
//-----------------------------------------------------------------------------------------------
public void   setServerTimeout(){ System.setProperty("inputTimeOut", serverTimeOut);	}
public void   setMyNode( String nodeIP ){        System.setProperty("myNode", nodeIP);	}
public static void  setSysNodes( String[] applicationNodes ){ sysnodes = applicationNodes;  	}
/**
 * Clears the external-events flag that createMainLoop sets before starting the loop.
 */
public static void terminate(){
	njs.unsetWithExternalEvents(); 
}
//--------------------------------------------------------------------------------------------
public void createMainLoop( ) throws Exception { 
  njs.setWithExternalEvents();
  njs.startMainLoop();
}
}
