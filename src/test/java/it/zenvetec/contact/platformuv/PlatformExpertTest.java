/*
 * Runs PlatformExpert's supports end to end. A second JVM running SubjectMain plays r1, and this
 * JVM is s1, whose answers come back into the local space. Also covered are the fall back to the
 * common space when no protocol is listed, ending supports, a port that is already taken, a raw
 * transfer read by ReceiveThread, and checkMode. After each test the child is killed and
 * RunTimeKb.init is called.
 */
package it.zenvetec.contact.platformuv;

import static org.junit.Assert.*;

import it.zenvetec.is.interfaces.platforms.ILindaLike;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;

public class PlatformExpertTest {
	ILindaLike space = LindaLike.getSpace();
	ChildProcess r1;

	@After
	public void stopSubject() throws Exception {
		if (r1 != null) r1.stop();
		RunTimeKb.init();
	}

	/** s1 here sends r1_m1 to r1 in another process, and gets r1's answer back. */
	void sendAndGetTheAnswer(String protocol) throws Exception {
		int port = ChildProcess.freePort();
		r1 = new ChildProcess(new File("."), SubjectMain.class, "receiver", protocol, "" + port);
		// The child prints ready only after starting its input support and pausing 300 ms, so its
		// port is already listening.
		r1.expect("ready");
		RunTimeKb.addSubject(protocol, "r1", "m1", "localhost", port);
		ILindaLike out = PlatformExpert.findOutSupport("r1", "m1", "s1", null);
		// A second request with the same receiver, msgId and sender gives the same support.
		assertSame(out, PlatformExpert.findOutSupport("r1", "m1", "s1", null));
		out.out("r1_m1(s1,m1,hello,1)");
		assertEquals("got r1_m1(s1,m1,hello,1)", r1.expect("got "));
		// The child wraps the received content in done(...). Its answer reaches this space through
		// the ReceiveThread started on the first out, and out.in takes it from there.
		assertEquals("done(hello)", out.in("dspaceAnswer(r1,m1,C,N)").msgContent());
	}

	@Test(timeout = 20000)
	public void tcpCarriesTheMessageAndTheAnswer() throws Exception {
		sendAndGetTheAnswer("TCP");
	}

	@Test(timeout = 20000)
	public void udpCarriesTheMessageAndTheAnswer() throws Exception {
		sendAndGetTheAnswer("UDP");
	}

	@Test
	public void withoutAProtocolTheCommonSpaceIsUsed() throws Exception {
		assertSame(space, PlatformExpert.findOutSupport("r4", "m4", "s4", null));
		assertSame(space, PlatformExpert.findInSupport("r4", "m4", false, null));
		RunTimeKb.addSubject("TCP", "r4", "sig", "localhost", ChildProcess.freePort());
		// Even with TCP listed for r4 and sig, findInSignalSupport returns the common space.
		assertSame(space, PlatformExpert.findInSignalSupport("r4", "sig", false, null));
	}

	@Test(timeout = 20000)
	public void theReceiverAnswersOverTheChannelTheSenderOpened() throws Exception {
		int port = ChildProcess.freePort();
		r1 = new ChildProcess(new File("."), SubjectMain.class, "channel", "" + port);
		r1.expect("ready");
		RunTimeKb.addSubject("TCP", "r1", "setConnChannel", "localhost", port);
		// Sending setConnChannel opens the channel that the child's later out supports for s1 must
		// reuse.
		PlatformExpert.findOutSupport("r1", "setConnChannel", "s1", null).out("r1_setConnChannel(s1,setConnChannel,open,1)");
		assertEquals("got r1_setConnChannel(s1,setConnChannel,open,1)", r1.expect("got "));
		// Both reply and news are expected to arrive here over the connection that s1 opened.
		assertEquals("hi", space.in("s1_reply(S,I,C,N)").msgContent());
		assertEquals("later", space.in("s1_news(S,I,C,N)").msgContent());
	}

	@Test(timeout = 20000)
	public void endingClosesTheOutSupportAndFreesTheInPort() throws Exception {
		int port = ChildProcess.freePort();
		RunTimeKb.addSubject("TCP", "r6", "m6", "localhost", port);
		PlatformExpert.findInSupport("r6", "m6", false, null);
		// Gives the TcpIn thread time to bind its port before the out support connects.
		Thread.sleep(300);
		ILindaLike out = PlatformExpert.findOutSupport("r6", "m6", "s6", null);
		out.out("r6_m6(s6,m6,first,1)");
		// Sender and receiver share this process, so the TcpIn here stores the message in this
		// same space.
		assertEquals("first", space.in("r6_m6(S,m6,C,N)").msgContent());
		PlatformExpert.findOutSupportToEnd("r6", "m6", "s6", null);
		// After the out support is ended, sending on its closed connection is expected to throw.
		assertThrows(Exception.class, () -> out.out("r6_m6(s6,m6,second,2)"));
		PlatformExpert.findInSupportToEnd("r6", "m6", null);
		// Retries binding every 50 ms until the port is free again. The test timeout bounds the
		// wait.
		while (true) {
			try (ServerSocket again = new ServerSocket(port)) {
				break;
			} catch (BindException closing) {
				Thread.sleep(50);
			}
		}
	}

	@Test(timeout = 20000)
	public void aReceiverWhosePortIsTakenPutsAnException() throws Exception {
		// Holding both ports makes each support's bind fail, so each puts an exception tuple with
		// udpIn or tcpIn as emitter and number 0.
		try (DatagramSocket udpTaken = new DatagramSocket(0); ServerSocket tcpTaken = new ServerSocket(0)) {
			RunTimeKb.addSubject("UDP", "r7", "m7", "localhost", udpTaken.getLocalPort());
			PlatformExpert.findInSupport("r7", "m7", false, null);
			assertNotNull(space.in("r7_m7(udpIn,m7,exception(E),0)"));
			RunTimeKb.addSubject("TCP", "r7", "t7", "localhost", tcpTaken.getLocalPort());
			PlatformExpert.findInSupport("r7", "t7", false, null);
			assertNotNull(space.in("r7_t7(tcpIn,t7,exception(E),0)"));
		}
	}

	@Test(timeout = 20000)
	public void aRawTransferIsReadAfterItsAnnouncementIsAnswered() throws Exception {
		// The first line is an answer whose content announces raw data, and the second line,
		// hello, is that data.
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>(List.of("dspaceAnswer(r9,m9,internalMsg_rawComm(5),1)", "hello"));
		BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
		ReceiveThread receiver = new ReceiveThread("r9", new IConnInteraction() {
			public void sendALine(String msg) { sent.add(msg); }
			public void sendALine(String msg, boolean isAnswer) { sent.add(msg); }
			// take blocks once both lines are used, so the thread waits instead of seeing the end
			// of the stream.
			public String receiveALine() throws Exception { return lines.take(); }
			public void closeConnection() {}
		}, null);
		receiver.setDaemon(true);
		receiver.start();
		// Before the raw data is read, the receiver sends back an r9_rowReady message on the
		// connection.
		assertTrue(sent.take().startsWith("r9_rowReady("));
		RawBuffer raw = receiver.receiveRaw();
		assertEquals("hello", new String(raw.data, 0, raw.dim));
		// The next receiveRaw gives dim 0, which marks the end of the raw reception.
		assertEquals(0, receiver.receiveRaw().dim);
	}

	@Test
	public void checkModeLooksForBookedBy() throws Exception {
		// checkMode is true only once bookedBy(r8,w8) is in the space.
		assertFalse(PlatformExpert.checkMode("any", "w8", "r8"));
		space.out("bookedBy(r8,w8)");
		assertTrue(PlatformExpert.checkMode("any", "w8", "r8"));
	}
}
