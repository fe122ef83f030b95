/*
 * Runs node n1 in this JVM from a one-line configuration, with its event loop on its own thread.
 * RemoteEventsObserver clients then connect to it as node n9 over TCP or UDP. The tests check that
 * a UDP emitter delivers a raised event, and that a client closing before sending its name leaves
 * the TCP emitter serving. They also check that the signal event reaches the common space as a
 * message and no handler gets it as a copy. All tests share n1, and its loop is ended after the
 * class.
 */
package it.zenvetec.inforeply.infrastructure;

import static org.junit.Assert.*;

import it.zenvetec.contact.platformuv.ChildProcess;
import it.zenvetec.contact.platformuv.LindaLike;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.supports.FactoryProtocol;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** One node, n1, with its event loop; observers here perceive its emitters. */
public class EmitterTest {
	static final String signal = "xyremoteSignalxy go";
	static int port;
	static SysKbInfoReplInfr n1;

	@BeforeClass
	public static void startN1() throws Exception {
		port = ChildProcess.freePort();
		// The port from the configuration line is the one the TCP observers connect to.
		n1 = SysKbInfoReplInfr.getInstance(new ByteArrayInputStream(("node(n1, node, localhost, " + port + ").").getBytes()));
		// Only the signal is passed as n1's event list.
		n1.createInfoReplInfrastructure("n1", new String[] { signal });
		new Thread(() -> {
			try {
				n1.createMainLoop();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@AfterClass
	public static void stopLoop() {
		SysKbInfoReplInfr.terminate();
	}

	RemoteEventsObserver perceive(String protocol, int port) throws Exception {
		RemoteEventsObserver observer = new RemoteEventsObserver(null, "obs", "n9",
				new FactoryProtocol(null, protocol, "n9").createClientProtocolSupport("localhost", port));
		observer.start();
		while (observer.getAckNum() == 0) Thread.sleep(20);
		return observer;
	}

	@Test(timeout = 20000)
	public void theUdpEmitterServesEventsToAClientThatSendsItsName() throws Exception {
		int udpPort = ChildProcess.freePort();
		new EventEmitterServerUdp(null, "udpEmitter", "n1", "" + udpPort, new String[] { "alarm" }).start();
		Thread.sleep(300);
		BlockingQueue<IEventItem> copies = new LinkedBlockingQueue<IEventItem>();
		// copiesTo queues only events whose subject is a DummyEmitter.
		n1.addEventHandler(ReplicationTest.copiesTo(copies), "alarm");
		perceive("UDP", udpPort);
		SysKbInfoReplInfr.getNodejsLike().raiseEvent(null, "alarm", "high");
		IEventItem ev = copies.poll(10, TimeUnit.SECONDS);
		assertEquals("alarm high", ev.getEventId() + " " + ev.getMsg());
	}

	@Test(timeout = 20000)
	public void aClientThatEndsBeforeItsNameLeavesTheEmitterServing() throws Exception {
		// A client that connects and closes without sending anything.
		new Socket("localhost", port).close();
		Thread.sleep(300);
		perceive("TCP", port);
	}

	@Test(timeout = 20000)
	public void aRemoteSignalArrivesAsAMessageInTheCommonSpace() throws Exception {
		BlockingQueue<IEventItem> copies = new LinkedBlockingQueue<IEventItem>();
		n1.addEventHandler(ReplicationTest.copiesTo(copies), signal);
		perceive("TCP", port);
		SysKbInfoReplInfr.getNodejsLike().raiseEvent(null, signal, "now");
		// The signal raised with now is expected as an e1 message whose content is the quoted atom
		// 'xyremoteSignalxy go(now)'.
		assertEquals("'xyremoteSignalxy go(now)'", LindaLike.getSpace().in("e1(S,e1,C,N)").msgContent());
		// No handler copy of the signal is expected.
		assertTrue(copies.isEmpty());
	}
}
