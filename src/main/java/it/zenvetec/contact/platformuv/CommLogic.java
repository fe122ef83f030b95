package it.zenvetec.contact.platformuv;

import alice.tuprolog.Int;
import alice.tuprolog.Struct;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;

/**
 * Sends messages through the common space
 */
public class CommLogic {
	protected IOutputView view;

	public CommLogic(IOutputView view) {
		this.view = view;
	}

	/**
	 * Puts msgId(sender, msgId, m, n) into the common space
	 */
	public void outOnly(String sender, String msgId, IMessage m) throws Exception {
		Struct tuple = new Struct(msgId, new Struct(sender), new Struct(msgId),
				BasicMessage.toTerm(m.getMsgContent()), new Int(m.getMsgSeqNum()));
		LindaLike.getSpace().out(tuple.toString());
	}
}
