package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.platforms.ILindaLike;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

/**
 * A thread that reads the messages of a connection and stores them in the local space
 */
public class ConnInputReceiver extends Thread {
	protected IConnInteraction conn;
	protected ILindaLike core = LindaLike.getSpace();
	protected IOutputView view;
	protected boolean debug = "set".equals(System.getProperty("ConnProtIn"));

	public ConnInputReceiver(String name, IConnInteraction conn, IOutputView view) {
		super(name);
		this.conn = conn;
		this.view = view;
	}

	/**
	 * Gives the line when mm is an answer, else null
	 */
	protected String checkForAnswer(String line, IMessage mm) {
		if (mm.getMsgName().equals(Consts.dspaceAnswer)) return line;
		return null;
	}

	/**
	 * Stores mm in the space; withAnswer, sends back on conn the answer that the application outs
	 */
	protected void receiveAndStore(IMessage mm, boolean withAnswer) throws Exception {
		core.out(mm.toString());
		if (!withAnswer) return;
		IMessage answer = core.in(Consts.dspaceAnswer + "(_," + mm.msgId() + ",_,_)");
		println("answer " + answer);
		conn.sendALine(answer.toString());
	}

	protected void doprintln(String msg) {
		String m = getName() + " | " + msg;
		if (view != null) view.addOutput(m);
		else System.out.println(m);
	}

	protected void println(String msg) {
		if (debug) doprintln(msg);
	}
}
