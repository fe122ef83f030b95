/*
 * Message reads the fields of a message term by argument position: argument 0 is the emitter, 1
 * the id, 2 the content and 3 the number. Each field passes through getContent, which resolves
 * bound variables and unwraps envelope(X) terms.
 */
package it.zenvetec.contact.platformuv;

import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Var;

import it.zenvetec.is.interfaces.IMessage;

public class Message extends BasicMessage implements IMessage {

	public Message(String functor , String arg0, String arg1, String arg2) throws Exception{
		// arg1 is wrapped in single quotes so it is taken as a Prolog atom, e.g. ("m","a","b","c")
		// gives m(a,'b',c).
		this( functor + "(" + arg0 + ",'" +arg1 + "'," + arg2 + ")" );
	}

/**
 * Generator with arg3, that is the msg number
 */
public Message(String functor , String arg0, String arg1, String arg2, String arg3 ) throws Exception{
	// arg3 must parse as an int, otherwise NumberFormatException is thrown.
	this( functor + "(" + arg0 + ",'" +arg1 + "'," + arg2 + ")" , Integer.parseInt(arg3) );
}
	


	public Message( int msgNum, Term msg) {
		super(msgNum, msg);
	}

	public Message( String msg, int msgNum ) throws Exception {
		super( msgNum, msg );
		 
	}

	public Message( String msg) throws Exception {
		super( 0, msg );
	}


	@Override
	public String msgEmitter(){
		return getContent(((Struct)msg).getArg(0));
	}

	/*
	 * msgId corresponds to the second argument
	 */
	@Override
	public String msgId(){
		return getContent(((Struct)msg).getArg(1));
	}

	@Override
	public String msgContent(){
		Term contentTerm = ((Struct)msg).getArg(2);
		String m = getContent(contentTerm);
		if (m.charAt(0) == '"'){
			m = m.substring(1, m.length()-1);
		}
		if (m.charAt(0) == '\''){
			m = m.substring(1, m.length()-1);
		}
		// Text that does not parse as a Prolog term is returned single-quoted so it stays an atom,
		// e.g. hello world becomes 'hello world'.
		try {
			Term.createTerm(m);
			return m;
		} catch (Exception e) {
			return "'" + m + "'";
		}
	}
	
	@Override
	public String msgNum(){
		return getContent(((Struct)msg).getArg(3));
	}
	
	@Override
	public String toString(){
		return msg.toString();
	}

	//appends the msg number as last argument of the content
	public String toStringAll(){
		String c = getMsgContent();
		// Cuts at the last closing parenthesis and appends the sequence number, e.g. m(a,b) with
		// number 5 gives m(a,b,5).
		c = c.substring(0, c.lastIndexOf(")"));
		return c+","+getMsgSeqNum()+")";
	}
	
	
	protected String getContent( Term t ) {
		//unwraps envelope(X) terms
		if (t instanceof Var){
			Term refT = ((Var)t).getTerm();
			// For envelope(X), only X is returned, with single quotes turned into double quotes.
			if (refT instanceof Struct && refT.match(Term.createTerm("envelope(X)"))){
				return ((Struct)refT).getArg(0).toString().replace("'", "\"");
			}
			return refT.toString();
		}else if (t instanceof Struct && t.match(Term.createTerm("envelope(X)"))){
			return ((Struct)t).getArg(0).toString().replace("'", "\"");
		}else{
			return t.toString();
		}	
	}
	
	
}
