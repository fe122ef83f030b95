/*
 * Reads the lines of one input connection on its own thread and routes each one. Answers go
 * straight into the local space. Other messages are stored, and when an answer is wanted the
 * thread blocks until the application outs one, which is then sent back on the connection.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

/**
 * Stores in the local space the messages received on an input connection
 */
public class ConnReceiver extends ConnInputReceiver {
	protected IMessage firstMsg;
	protected boolean withAnswer;

	/**
	 * Handles mm, the first message of conn, then every further line of conn
	 */
	public ConnReceiver(String receiver, IMessage mm, IConnInteraction conn, boolean withAnswer, IOutputView view) {
		super("ConnReceiver_" + receiver, conn, view);
		this.firstMsg   = mm;
		this.withAnswer = withAnswer;
		// Registers conn under receiver and the first message's msgId, so an out support built
		// later can answer over this connection.
		RunTimeKb.addSubjectInConnSupport(receiver, mm.msgId(), conn);
	}

	/**
	 * Only reads on conn
	 */
	public ConnReceiver(String name, IConnInteraction conn, IOutputView view) {
		super(name, conn, view);
	}

	/**
	 * Records msgId in RunTimeKb, so that handle looks up whether messages with that id, read on
	 * any connection, want an answer.
	 */
	public static void setInputMsg(String msgId, boolean withAnswer) {
		RunTimeKb.addInputConnMsg(msgId, withAnswer);
	}

	@Override
	public void run() {
		try {
			// The acceptor read the first message before this thread existed, so that message is
			// handled before the loop starts.
			if (firstMsg != null) handle(firstMsg.toString(), firstMsg);
			String line;
			while ((line = conn.receiveALine()) != null) handle(line, new Message(line));
		} catch (Exception e) {
			// An exception ends the thread just as the end of the stream does; it is only printed,
			// and only when tracing is on.
			println("ends " + e.getMessage());
		}
		println("ends");
	}

	protected void handle(String line, IMessage mm) throws Exception {
		println("received " + line);
		String answer = checkForAnswer(line, mm);
		// An answer is stored as its raw line. Messages sharing the first message's msgId use this
		// receiver's withAnswer, and all others use the flag that setInputMsg recorded for their
		// msgId.
		if (answer != null) core.out(answer);
		else if (firstMsg != null && mm.msgId().equals(firstMsg.msgId())) receiveAndStore(mm, withAnswer);
		else receiveAndStore(mm, RunTimeKb.getInputConnMsg(mm.msgId()));
	}
}
