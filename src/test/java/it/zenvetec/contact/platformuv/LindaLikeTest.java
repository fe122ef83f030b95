/*
 * Checks the local tuple space. in takes a match and blocks until one appears. The rd variants
 * read the first match past a sequence number or the newest match. Also checked are inMany, select
 * and selectMostRecent with their memo, observers, and how Message splits
 * receiver_msgId(emitter,msgId,content,num) terms. outLater releases the blocking calls, and the
 * timeouts stop a wrong block from hanging the build.
 */
package it.zenvetec.contact.platformuv;

import static org.junit.Assert.*;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.platforms.ILindaLike;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observer;
import java.util.Vector;

import org.junit.Test;

public class LindaLikeTest {
	/**
	 * JUnit builds one instance per test, so each test gets the space that this initSpace call
	 * returns.
	 */
	ILindaLike space = LindaLike.initSpace(null, "test");

	/** outs tuple from another thread a little later */
	void outLater(String tuple) {
		new Thread(() -> {
			try {
				// The 200 ms delay lets the caller block in in, rdw or select before the tuple
				// arrives.
				Thread.sleep(200);
				space.out(tuple);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test(timeout = 10000)
	public void inConsumesAMatchAndWaitsForOne() throws Exception {
		space.out("r1_m1(s1,m1,hello,1)");
		assertEquals("hello", space.in("r1_m1(S,m1,C,N)").msgContent());
		// in consumed the only tuple, so rd finds nothing and returns null without blocking.
		assertNull(space.rd(0, "r1_m1(S,I,C,N)"));
		outLater("r1_m1(s2,m1,late,2)");
		assertEquals("s2", space.in("r1_m1(S,I,C,N)").msgEmitter());
	}

	@Test(timeout = 10000)
	public void readsGiveTheFirstAboveTheNumberOrTheNewest() throws Exception {
		space.out("v(a)");
		space.out("v(b)");
		space.out("v(c)");
		IMessage first = space.rd(0, "v(X)");
		assertEquals("v(a)", first.toString());
		// The three tuples are numbered 1, 2 and 3. rd past v(a)'s number gives v(b), and rd past
		// 3 gives null.
		assertEquals("v(b)", space.rd(first.getMsgSeqNum(), "v(X)").toString());
		assertNull(space.rd(3, "v(X)"));
		// The newest match, v(c), is returned whatever lower number is given.
		assertEquals("v(c)", space.rdMostRecent(0, "v(X)").toString());
		assertEquals("v(c)", space.rdwMostRecent(1, "v(X)").toString());
		outLater("v(d)");
		// Nothing is numbered above 3, so rdw waits until v(d) arrives as number 4.
		assertEquals("v(d)", space.rdw(3, "v(X)").toString());
		// Reads leave tuples in place, so in still takes the oldest match, v(a).
		assertEquals("v(a)", space.in("v(X)").toString());
	}

	@Test(timeout = 10000)
	public void inManyWaitsForAllAndConsumesThem() throws Exception {
		space.out("a(1)");
		outLater("b(2)");
		// Returns only once every pattern has a match, gives the matches in pattern order, and
		// consumes them.
		Vector<IMessage> got = ((LindaLike) space).inMany(new Vector<String>(List.of("a(X)", "b(Y)")));
		assertEquals("[a(1), b(2)]", got.toString());
		assertNull(space.rd(0, "a(X)"));
		assertNull(space.rd(0, "b(X)"));
	}

	@Test(timeout = 10000)
	public void selectRemembersWhatItReadUnderMsgIdAndSubject() throws Exception {
		space.out("req(s1,m1,one,1)");
		space.out("req(s1,m1,two,2)");
		Hashtable<String, Integer> memo = new Hashtable<String, Integer>();
		// The memo key is the msgId followed by the subject name, m1sub, and its value is the
		// number of the last tuple read.
		memo.put("m1sub", 0);
		List<IMessage> queries = new ArrayList<IMessage>(List.of(new Message("req(E,m1,C,N)")));
		assertEquals("one", space.select("sub", memo, queries).msgContent());
		// After reading one, the memo holds its number 1, so the next select gives two, and the
		// one after that waits for three.
		assertEquals(Integer.valueOf(1), memo.get("m1sub"));
		assertEquals("two", space.select("sub", memo, queries).msgContent());
		outLater("req(s1,m1,three,3)");
		assertEquals("three", space.select("sub", memo, queries).msgContent());

		memo.put("m1sub", 0);
		// Starting again from 0, selectMostRecent jumps to the newest match, three, and stores its
		// number 3.
		assertEquals("three", space.selectMostRecent("sub", memo, queries).msgContent());
		assertEquals(Integer.valueOf(3), memo.get("m1sub"));
		outLater("req(s1,m1,four,4)");
		assertEquals("four", space.selectMostRecent("sub", memo, queries).msgContent());

		// a name with '_' is read without the memo
		space.out("r1_m1(s1,m1,same,1)");
		List<IMessage> withVars = new ArrayList<IMessage>(List.of(new Message("r1_m1(E,m1,C,N)")));
		assertEquals("same", space.select("sub", memo, withVars).msgContent());
		// The second select gives the same tuple, since select neither consumes it nor moves past
		// it.
		assertEquals("same", space.select("sub", memo, withVars).msgContent());
	}

	@Test(timeout = 10000)
	public void observersAreToldOfOutAndInUntilUnregistered() throws Exception {
		List<Object> told = new ArrayList<Object>();
		Observer observer = (o, what) -> told.add(what);
		// Clearing the static space makes getSpace build a new one with this observer registered.
		LindaLike.space = null;
		space = LindaLike.getSpace(observer);
		space.out("x(1)");
		space.in("x(A)");
		// The observer is told once for the out and once for the in.
		assertEquals(2, told.size());
		LindaLike.unregister(observer);
		space.out("x(2)");
		assertEquals(2, told.size());
		LindaLike.register(observer);
		space.out("x(3)");
		assertEquals(3, told.size());

		space = LindaLike.initSpace(null, "clean");
		space.out("x(4)");
		// initSpace replaces the space without the observer. getSpace(observer) then returns that
		// same space and registers the observer, so only x(5) is told.
		assertEquals(3, told.size());
		assertEquals("x(4)", space.rd(0, "x(A)").toString());
		assertSame(space, LindaLike.getSpace(observer));
		space.out("x(5)");
		assertEquals(4, told.size());
	}

	@Test
	public void messagesAreTermsReceiverMsgIdOfEmitterMsgIdContentNum() throws Exception {
		Message m = new Message("r1_m1(s1,m1,hello,3)");
		assertEquals("s1", m.msgEmitter());
		assertEquals("m1", m.msgId());
		assertEquals("hello", m.msgContent());
		assertEquals("3", m.msgNum());
		assertEquals("r1_m1(s1,m1,hello)", new Message("r1_m1", "s1", "m1", "hello").toString());
		// toString leaves out the number, while toStringAll includes it.
		assertEquals("r1_m1(s1,m1,hello,3)", new Message("r1_m1", "s1", "m1", "hello", "3").toStringAll());
		// Content wrapped by putInEnvelope comes back unwrapped as done(ok).
		assertEquals("done(ok)", new Message("r1_m1(s1,m1," + MsgUtil.putInEnvelope("done(ok)") + ",1)").msgContent());
		Message notATerm = new Message("xyremoteSignalxy sig(go)");
		// Text that is not one term is kept as a quoted atom.
		assertEquals("'xyremoteSignalxy sig(go)'", notATerm.getMsgContent());
		assertEquals("r1_m1(s1,m1,'not a term',0)", new Message("r1_m1(s1,m1,'not a term',0)").toString());
	}
}
