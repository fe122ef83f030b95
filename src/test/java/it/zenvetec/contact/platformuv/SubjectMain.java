package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.platforms.ILindaLike;

/**
 * The subject r1 in a process of its own, for PlatformExpertTest; it ends with its standard input.
 * receiver PROTOCOL PORT: answers each r1_m1 request with dspaceAnswer(r1,m1,done(Content),0).
 * channel PORT: takes r1_setConnChannel from s1, then sends to s1 over that connection.
 */
public class SubjectMain {
	public static void main(String[] args) throws Exception {
		new Thread(() -> {
			try {
				while (System.in.read() >= 0);
			} catch (Exception e) {
			}
			System.exit(0);
		}).start();
		boolean receiver = args[0].equals("receiver");
		String msgId = receiver ? "m1" : "setConnChannel";
		RunTimeKb.addSubject(receiver ? args[1] : "TCP", "r1", msgId, "localhost", Integer.parseInt(args[args.length - 1]));
		ILindaLike sup = PlatformExpert.findInSupport("r1", msgId, receiver, null);
		Thread.sleep(300);
		System.out.println("ready");
		if (receiver) {
			while (true) {
				IMessage m = sup.in("r1_m1(S,I,C,N)");
				System.out.println("got " + m);
				sup.out("dspaceAnswer(r1,m1,done(" + m.msgContent() + "),0)");
			}
		}
		System.out.println("got " + sup.in("r1_setConnChannel(S,I,C,N)"));
		PlatformExpert.findOutSupport("s1", "setConnChannel", "r1", null).out("s1_reply(r1,reply,hi,1)");
		PlatformExpert.findOutSupport("s1", "news", "r1", null).out("s1_news(r1,news,later,2)");
	}
}
