package it.zenvetec.contact.platformuv;

import alice.tuprolog.Struct;
import alice.tuprolog.Term;

/**
 * A message as a Prolog term with its sequence number in the space
 */
public class BasicMessage {
	protected Term msg;
	protected int msgNum;

	public BasicMessage(int msgNum, Term msg) {
		this.msgNum = msgNum;
		this.msg    = msg.getTerm();	//a bound variable gives its value
	}

	/**
	 * A text that is not one term is kept as a quoted atom
	 */
	public BasicMessage(int msgNum, String msg) {
		this(msgNum, toTerm(msg));
	}

	protected static Term toTerm(String msg) {
		try {
			return Term.createTerm(msg);
		} catch (Exception e) {
			return new Struct(msg);
		}
	}

	public String getMsgName() {
		return ((Struct) msg).getName();
	}

	public String getMsgContent() {
		return msg.toString();
	}

	public int getMsgSeqNum() {
		return msgNum;
	}
}
