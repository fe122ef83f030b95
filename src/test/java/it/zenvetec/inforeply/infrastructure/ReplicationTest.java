/*
 * Runs two nodes of event replication. n1 runs in this JVM, configured from a temporary
 * sysConfig.pl, and n2 is InfoReplNode in a child process started in that directory. The steps
 * depend on each other and run in name order: configuration checks, a synch startup that blocks
 * until n2 appears, replication both ways, a restart of n2, and ending n1's loop. Events n1 gets
 * from n2 are queued in perceived, while n2 prints the events it perceives.
 */
package it.zenvetec.inforeply.infrastructure;

import static org.junit.Assert.*;

import it.zenvetec.contact.platformuv.ChildProcess;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.nodelike.platform.EventHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Node n1 runs here, n2 is the example InfoReplNode in another process; the steps run in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReplicationTest {
	static File dir;
	static SysKbInfoReplInfr n1;
	static ChildProcess n2;
	static BlockingQueue<IEventItem> perceived = new LinkedBlockingQueue<IEventItem>();
	/**
	 * Created here but started only after the synch startup in step b, and joined in step e.
	 */
	static Thread loop = new Thread(() -> {
		try {
			n1.createMainLoop();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	});

	/** A handler that queues the events raised as copies from another node */
	static EventHandler copiesTo(BlockingQueue<IEventItem> copies) {
		// Each call gives a new handler, so EmitterTest can queue into its own queue.
		return new EventHandler("copies", null) {
			public void doJob() {
				for (IEventItem ev = getEventItem(); ev != null; ev = getEventItem())
					if (ev.getSubj() instanceof DummyEmitter) copies.add(ev);
			}
		};
	}

	@BeforeClass
	public static void configure() throws Exception {
		dir = Files.createTempDirectory("nodes").toFile();
		File config = new File(dir, "sysConfig.pl");
		// Each node gets its own free port, and n2's host is written quoted. startUpMode(synch)
		// makes startup wait for the other node.
		Files.writeString(config.toPath(), "node(n1, node, localhost, " + ChildProcess.freePort() + ").\n"
				+ "node(n2, node, 'localhost', " + ChildProcess.freePort() + ").\nstartUpMode(synch).\n");
		n1 = SysKbInfoReplInfr.getInstance(new FileInputStream(config));
		// Registered before createInfoReplInfrastructure runs in step b.
		n1.addEventHandler(copiesTo(perceived), "alarm");
	}

	@AfterClass
	public static void stopN2() throws Exception {
		n2.stop();
	}

	void raise(String eventId, String msg) {
		SysKbInfoReplInfr.getNodejsLike().raiseEvent(null, eventId, msg);
	}

	void assertPerceived(String msg) throws Exception {
		// poll gives null after 10 s, so a missing event fails on the next line.
		IEventItem ev = perceived.poll(10, TimeUnit.SECONDS);
		assertEquals("alarm " + msg, ev.getEventId() + " " + ev.getMsg());
	}

	@Test
	public void a_theConfigurationListsTheNodes() throws Exception {
		// Nodes are listed in the order of the file.
		assertEquals(List.of("n1", "n2"), n1.nodes);
		assertEquals(2, n1.getNumOfNodes());
		// The quoted 'localhost' for n2 is expected to match plain localhost.
		assertTrue(n1.checkPrologStyleProperty("node(n2,node,localhost,_)"));
		assertFalse(n1.checkPrologStyleProperty("node(n3,_,_,_)"));
		// Clearing mySelf lets getInstance parse again. The truncated text must throw and leave
		// mySelf null, and then n1 is restored for the later steps.
		SysKbInfoReplInfr.mySelf = null;
		assertThrows(RuntimeException.class, () -> SysKbInfoReplInfr.getInstance(new ByteArrayInputStream("node(n1, ".getBytes())));
		assertNull(SysKbInfoReplInfr.mySelf);
		SysKbInfoReplInfr.mySelf = n1;
	}

	@Test(timeout = 30000)
	public void b_startUpInSynchModeWaitsForTheOtherNode() throws Exception {
		Thread starting = new Thread(() -> {
			try {
				n1.createInfoReplInfrastructure("n1", new String[] { "alarm" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		starting.start();
		Thread.sleep(500);
		// After 500 ms the startup is expected to still be blocked, because n2 is not running yet.
		assertTrue(starting.isAlive());
		// n2 handles alarm and door, while n1 lists only alarm.
		n2 = new ChildProcess(dir, InfoReplNode.class, "n2", "alarm", "door");
		starting.join();
		// n2 prints this line once its own synch startup has finished.
		n2.expect("\tcreateInfoReplInfrastructure synch DONE");
		// n1's loop starts only after startup, and it runs until step e.
		loop.start();
	}

	@Test(timeout = 30000)
	public void c_listedEventsAreReplicatedBothWaysAndNotSentBack() throws Exception {
		// door is not listed for n1, so the first event n2 prints must be alarm high.
		raise("door", "open");
		raise("alarm", "high");
		assertEquals("perceived alarm high", n2.expect("perceived "));
		n2.type("alarm low");
		assertPerceived("low");
		raise("alarm", "again");
		// n2's next print must be again and not low, so an event n2 raised is not sent back to it.
		assertEquals("perceived alarm again", n2.expect("perceived "));
		n2.type("alarm last");
		assertPerceived("last");
	}

	@Test(timeout = 30000)
	public void d_aNodeThatStartsAgainIsServedAndPerceivedAgain() throws Exception {
		// Keeps the current connection thread to n2, to compare it with the one after the restart.
		PerceiveConnectionThread first = PerceiveConnectionThread.getInstance(null, "connTon2", n1, n1.getEngine(), "n1", "n2");
		n2.stop();
		// Events raised while n2 is down must not be printed by the new n2, whose first perceived
		// line must be back.
		raise("alarm", "lost");
		Thread.sleep(300);
		raise("alarm", "lost again");
		Thread.sleep(300);
		n2 = new ChildProcess(dir, InfoReplNode.class, "n2", "alarm");
		n2.expect("\tcreateInfoReplInfrastructure synch DONE");
		raise("alarm", "back");
		assertEquals("perceived alarm back", n2.expect("perceived "));
		n2.type("alarm welcome");
		assertPerceived("welcome");
		// After the restart, getInstance is expected to give a different thread.
		assertNotSame(first, PerceiveConnectionThread.getInstance(null, "connTon2", n1, n1.getEngine(), "n1", "n2"));
	}

	@Test(timeout = 30000)
	public void e_terminateLetsTheEventLoopEnd() throws Exception {
		// terminate must make createMainLoop return, so the join ends within the timeout.
		SysKbInfoReplInfr.terminate();
		loop.join();
	}
}
