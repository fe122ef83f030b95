package it.zenvetec.contact.platformuv;

import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Var;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.platforms.ILindaLike;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Defines a SoC from a LindaLike coordination model.
 * A tuple is represented by a term mmm/2, that is
 * 
 * mmm( msgContent, msgNum ) 
 */
public class LindaLike extends Observable implements ILindaLike {
	
	protected static ILindaLike space       = null;
	private static int msgCounter           = 1;
	
	private static Prolog engine = null;
	
	private boolean debug = false;
	protected IOutputView view = null;
	protected String spaceName="";
	
	
	protected LindaLike(IOutputView view, String spaceName) {
		if( this.view == null ) {  
	 		this.view = view;
	 	}
		this.spaceName = spaceName;
		engine = new Prolog();
		String debugOn = System.getProperty("coreTrace");
		if( debugOn != null ) debug = debugOn.equals("set");
    }
	
	/**
	 * Gets a new singleton space identified by spaceName
	 */
	public static synchronized ILindaLike initSpace( IOutputView aview, String spaceName ) {
		LindaLike myspace = new LindaLike(aview, spaceName);
		space             = myspace;
		
		myspace.doprintln(" ******************************************** ");
		myspace.doprintln( " LindaLike: init and cleans a singleton space " + spaceName );
        myspace.doprintln(" ******************************************** ");
		
		myspace.clean();
        return space;
	}
	
	/**
	 * Gets the singleton SoC, without observable; view is disabled
	 */
	public static synchronized ILindaLike getSpace() {
		if (space == null) {
			LindaLike myspace = new LindaLike( null,  "defaultSpace");

			myspace.doprintln(" ******************************************** ");
			myspace.doprintln(" LindaLike creates a singleton space no view");
            myspace.doprintln(" ******************************************** ");
			
			space = myspace;
		}
        return space;
	}
	
	/**
	 * Gets the singleton SoC, without observable; view is enabled
	 */
	public static synchronized ILindaLike getSpace(IOutputView view) {
		if (space == null) {
			LindaLike myspace = new LindaLike( view,  "defaultSpace");
			space = myspace;
			myspace.doprintln(" **************************************** ");
			myspace.doprintln(" LindaLike creates a singleton space");
            myspace.doprintln(" **************************************** ");
		}
        return space;
	}
	
	/**
	 * The SoC core is a prolog engine
	 */
	public static synchronized Prolog getEngine() {
		return engine;
	}
	
    
    /**
     * Cleans the space, observers included
     */
    public synchronized void clean() {
    	if( space != null && engine != null ){
    		engine.clearTheory();
    		((LindaLike) space).deleteObservers();
    		msgCounter = 1;
    	}
	}
    
    /**
     * Gets the singleton  SoC, with an observable
     * @param observ - the registered observer
     */
	public static synchronized ILindaLike getSpace( Observer observ) {
		if (space == null) {
			System.out.println(" **************************************************** ");
			System.out.println(" LindaLike creates a singleton space with an observer");			
            System.out.println(" **************************************************** ");
			LindaLike myspace = new LindaLike( null, "defaultSpace");
			space     = myspace;
		}
		register( observ );
        return space;
	}
	
	/**
	 * Registers an observer to the core
	 * @param obj
	 */
    public static void register(Observer obj) {
    	if( space != null ) ((LindaLike) space).addObserver(obj);
    }
    
    public static void unregister(Observer obj) {
    	if( space != null ) ((LindaLike) space).deleteObserver(obj);
    }
    
    protected void raiseObservableEvent( String msg ) {
	 	setChanged();
		try {
			notifyObservers( msg );
		} catch (Exception e) {
			println( "raiseObservableEvent error " + e);
		}
	}

    
	/**
	 * Core operations
	 */
	
	@Override
	public synchronized IMessage in(String queryS) throws Exception {
		Term term         = null;
		while( true ) {
			try {
				/*
				 * Engine solves the query: retract( mmm( msg, MsgNum ) )
		         */ 	
	            String myQuery = "mmm(" + queryS + ","+ "MsgNum)";
				
				term = queryT( "retract(" + myQuery + ")" ); //consumes 

	            Term   content     = ((Struct)term).getArg(0);  //content is mmm(...)
	            Term   userContent = ((Struct)content).getArg(0);
	            Term   userMsgNum  = ((Struct)content).getArg(1); //content is MsgNum
	            
	            println( "in/1 " + queryS + " gets: "+ userContent +" "+ userMsgNum );
	            
	            raiseObservableEvent( "IN" + term.toString());
	            						
				Term varN = userMsgNum;  	//could be a variable
				if (userMsgNum instanceof Var){
					varN = ((Var)userMsgNum).getTerm();
				}
				
				int N = -1;
				if (varN instanceof alice.tuprolog.Number)
					N = ((alice.tuprolog.Number) varN).intValue();
				else N = 0;
	            return new Message(N, userContent );
			} catch (Exception e) {
	            println("in WAITS *** " + queryS );
	            /*
	             * Waits for some out
	             */
				wait();
	            println("in RESUMES *** " + queryS );
	            
			}
		}
	}
   
	/*
	 * Reads (without consuming) a tuple whose number is greater than LastMsgNum
	 */
	@Override
	public synchronized IMessage rd(int LastMsgNum, String queryMsg) throws Exception {
		
		String query = "mmm(" + queryMsg + "," + "MsgNum)," +"MsgNum>"+LastMsgNum;		// eg. mmm( a(1,'b'), MsgNum )
		
		println( " *** rd " + query+ "." );
		SolveInfo sol = engine.solve( query + "." );
		if( sol.isSuccess() ) {
			println( "rd " + query + " => " + sol.getSolution() );
			raiseObservableEvent( "RD" + sol.getSolution());

			Term term          = sol.getSolution();
			Term content       = ((Struct)term).getArg(0);
            Term   msgNum      = ((Struct)content).getArg(1); //content is MsgNum
			Term varN = msgNum;
			if (msgNum instanceof Var){
				varN = ((Var)msgNum).getTerm();
			}
			int N = -1;
			if (varN instanceof alice.tuprolog.Number)
				N = ((alice.tuprolog.Number) varN).intValue();
			else N = 0;

			Term msg = ((Struct)content).getArg(0);
			return new Message( N, msg );
		}
		return null;
	}
	
	@Override
	public IMessage rdMostRecent(int LastMsgNum, String queryMsg) throws Exception {
		IMessage m   = rd(LastMsgNum, queryMsg);
		IMessage mOk = null;
		while (m!= null){
			mOk = m;
			LastMsgNum = m.getMsgSeqNum();
			m = rd(LastMsgNum, queryMsg);	
		}
		return mOk;
	}
	
	@Override
	public synchronized IMessage rdw(int LastMsgNum, String queryMsg) throws Exception {
		println( "rdw  " + LastMsgNum + " " + queryMsg);
		String query   = "mmm(" + queryMsg + "," + "MsgNum)," + "MsgNum>" + LastMsgNum;		// mmm( a(1,'b'), MsgNum )
		while( true ) {
			SolveInfo sol = engine.solve( query + "." );
			if( sol.isSuccess() ) {
				println( "rdw " + query + " => " + sol.getSolution() );
				raiseObservableEvent( "RW" + sol.getSolution());
				
				Term term = sol.getSolution();
				Term content = ((Struct) term).getArg(0);  //content is mmm(...)
	            Term   msgNum      = ((Struct)content).getArg(1); //content is MsgNum
	            						
				Term varN = msgNum;
				if (msgNum instanceof Var){
					varN = ((Var)msgNum).getTerm();
				}
				
				int N = -1;
				if (varN instanceof alice.tuprolog.Number)
					N = ((alice.tuprolog.Number) varN).intValue();
				else N = 0;
				
	            Term msg = ((Struct) content).getArg(0);
				return new Message( N, msg );
			}
			println("rdw WAITS *** " + Thread.currentThread() + " " );
			wait();
			println("rdw RESUMES *** " + Thread.currentThread() + " ");
		}
	}
	
	@Override
	public IMessage rdwMostRecent(int LastMsgNum, String queryMsg) throws Exception {
		IMessage m   = rdw(LastMsgNum, queryMsg);
		IMessage mOk = null;
		while (m!= null){
			mOk = m;
			LastMsgNum = m.getMsgSeqNum();
			m = rd(LastMsgNum, queryMsg);	
		}
		return mOk;
	}
	
	@Override
	public synchronized void out( String msg ) throws Exception {
		/*
		 * A msg is msgName(a1,'a2') 
		 * A tuple is  mmm( msgName(a1,'a2'), v )
		 * As a Prolog rule: assertz( mmm(msgName(a1,'a2'), v) )
	     */ 
		String outMsg = "mmm(" + msg + " , " + msgCounter++ + ")";
		println( " out " + outMsg );
		queryT( "assertz(" + outMsg + ")" );
		raiseObservableEvent( outMsg );
		notifyAll();
	}
	
	public synchronized Vector <IMessage> inMany(Vector <String> tokens) throws Exception{
		int nD       = tokens.size();
		Vector<IMessage> answer = new Vector<IMessage>(nD);
		boolean checked          = false;
		while( ! checked ){
			boolean failure=false;
			Iterator<String> iter = tokens.iterator();
			while( iter.hasNext() ){
				String query = iter.next();
				IMessage mr = rd(0,  query);
				if( mr == null ) {
					failure = true;
					break;
				}
			}
			if( failure )  {
				println("inMany waits " + tokens);
				wait();
				println("inMany resumes " + tokens);
			}
			else checked = true;
		}
		Iterator<String> iter = tokens.iterator();
		while( iter.hasNext() ){
			IMessage mt = in(iter.next());			
			answer.add(mt);
		}
		return answer;	
	}
	
	@Override
	public synchronized IMessage select(String subjName, Hashtable<String,Integer> lastMsgRdMemo, List<IMessage> queries) throws Exception {
		IMessage answerRd = null;
		println("select " + queries);
		while(true) {
			Iterator<IMessage> iter = queries.iterator();
			while ( iter.hasNext() ){
				IMessage queryMsg = iter.next();
				String query;
				
				/*
				 * Note that we treat the case in which queryMsg uses variables.
				 * In this case, we do not use 'lastMsgRdMemo'
				 */
				if( queryMsg.getMsgName().contains("_"))
					query = "mmm(" + queryMsg + "," + "MsgNum)";			
				else										// eg. mmm( a(1,'b'), MsgNum )
					query = "mmm(" + queryMsg + "," + "MsgNum)," +"MsgNum>"+lastMsgRdMemo.get(queryMsg.msgId()+subjName);		// eg. mmm( a(1,'b'), MsgNum )
				
				println("select query=" + query);
				SolveInfo sol = engine.solve( query + "." );
				if( sol.isSuccess() ) {
					Term term = sol.getSolution();
					println("select " + queryMsg + " => " + term);
					queries.remove(queryMsg);						//reinsert at the end
					queries.add(queryMsg);
					Term content = term;
					if( ! queryMsg.getMsgName().contains("_") ) //not required without intensional variables
						content = ((Struct) term).getArg(0);
					Term msgNum = ((Struct) content).getArg(1);	
					if( msgNum instanceof Var )
						msgNum = ((Var)msgNum).getTerm();
					int N = Integer.parseInt(""+msgNum);
					lastMsgRdMemo.put(queryMsg.msgId()+subjName , N );
					
					Term msg = ((Struct) content).getArg(0);
					if (msg instanceof Var)
						msg  = ((Var) msg).getTerm();
					answerRd = new Message( N, msg );
					raiseObservableEvent( "OM" + answerRd );
					return answerRd;
				} else println( query + " fails");
			} 
			wait();
		}
	}
	
	@Override
	public synchronized IMessage selectMostRecent(String subjName, Hashtable<String,Integer> lastMsgRdMemo, List<IMessage> queries) throws Exception {
		IMessage answerRd = null;
		println("select " + queries);
		while(true) {
			Iterator<IMessage> iter = queries.iterator();
			while ( iter.hasNext() ){
				IMessage queryMsg = iter.next();
				String query;
				
				/*
				 * Read the most recent among those satisfying the query - this may cause the read of the same
				 * msg more than once
				 * 
				 * Note that we treat the case in which queryMsg uses variables.
				 * In this case, we do not use 'lastMsgRdMemo'
				 */
				if( queryMsg.getMsgName().contains("_"))
					query = "mmm(" + queryMsg + "," + "MsgNum)";			
				else										// eg. mmm( a(1,'b'), MsgNum )
					query = "mmm(" + queryMsg + "," + "MsgNum)," +"MsgNum>"+lastMsgRdMemo.get(queryMsg.msgId()+subjName);		// eg. mmm( a(1,'b'), MsgNum )
				
				println("select query=" + query );
				
				SolveInfo sol             = engine.solve( query + "." );
				SolveInfo solOk   	      = null;
				while (sol.isSuccess()) {
					solOk = sol ;
					if( ! sol.hasOpenAlternatives() ) break;
					sol = engine.solveNext();
				}
				if( solOk != null ) {
					sol = solOk;
				
					Term term = sol.getSolution();
					println("select " + queryMsg + " => " + term);
					queries.remove(queryMsg);						//reinsert at the end
					queries.add(queryMsg);
					Term content = term;
					if( ! queryMsg.getMsgName().contains("_") ) //not required without intensional variables
						content = ((Struct) term).getArg(0);
					Term msgNum = ((Struct) content).getArg(1);	
					if( msgNum instanceof Var )
						msgNum = ((Var)msgNum).getTerm();
					int N = Integer.parseInt(""+msgNum);
					lastMsgRdMemo.put(queryMsg.msgId()+subjName , N );
					
					Term msg = ((Struct) content).getArg(0);
					if (msg instanceof Var)
						msg  = ((Var) msg).getTerm();
					answerRd = new Message( N, msg );
					raiseObservableEvent( "OM" + answerRd );
					return answerRd;
				}
			} 
			wait();
		}
	}
	
	@Override
	public void terminate() throws Exception {}
	
	/**
	* Returns the solution for a term represented as a String
	* @param queryS
	* @throws Exception
	*/
	protected synchronized Term queryT( String queryS ) throws Exception {
		return engine.solve( queryS + ".").getSolution();
	}
	
   
	protected String buildMsgStr(){
		return "";	 
	 }

	protected String toStr( int n){
		 return Integer.toString(n);	 
	}
	
	/*
	 * Printing 
	 */
	public void doprintln( String msg ){
		if( view != null ) view.addOutput(msg);
		else  System.out.println(msg);
	}
	
	protected void println( String msg ) {
		String m="    --- LindaLike " + msg ;
		doprintln(m);
	}

		
}
