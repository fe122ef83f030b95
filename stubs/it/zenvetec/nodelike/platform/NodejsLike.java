/* Stand-in for the maker's event loop bundle, which cannot be had: one event loop a process. */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IOutputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NodejsLike implements INodejsLike {
	private static NodejsLike loop = null;
	private final HashMap<String, List<EventHandler>> handlers = new HashMap<String, List<EventHandler>>();
	private final LinkedList<EventHandler> toRun = new LinkedList<EventHandler>();
	private final IOutputView outView;
	private boolean withExternalEvents = false;
	private boolean verbose = false;

	private record EventItem(String getEventId, String getMsg, IContactComponent getSubj) implements IEventItem {
	}

	protected NodejsLike(IOutputView outView) {
		this.outView = outView;
	}

	/** The one event loop of the process. */
	public static synchronized INodejsLike getNodejsLike(IOutputView outView) {
		if (loop == null) loop = new NodejsLike(outView);
		return loop;
	}

	public static INodejsLike createBasic(IOutputView outView) {
		return getNodejsLike(outView);
	}

	@Override
	public synchronized void insertInEventHandlerWaitQueue(EventHandler handler, String eventId) {
		handlers.computeIfAbsent(eventId, id -> new ArrayList<EventHandler>()).add(handler);
	}

	@Override
	public synchronized void raiseEvent(IContactComponent source, String eventId, String msg) {
		if (verbose) {
			String m = "NodejsLike raiseEvent " + eventId + " " + msg;
			if (outView != null) outView.addOutput(m);
			else System.out.println(m);
		}
		for (EventHandler handler : handlers.getOrDefault(eventId, List.of())) {
			handler.queue(new EventItem(eventId, msg, source));
			toRun.add(handler);
		}
		notifyAll();
	}

	@Override
	public synchronized void setVerboseMode() {
		verbose = true;
	}

	@Override
	public synchronized void setWithExternalEvents() {
		withExternalEvents = true;
	}

	@Override
	public synchronized void unsetWithExternalEvents() {
		withExternalEvents = false;
		notifyAll();
	}

	@Override
	public void startMainLoop() throws Exception {
		while (true) {
			EventHandler next;
			synchronized (this) {
				while (toRun.isEmpty() && withExternalEvents) wait();
				if (toRun.isEmpty()) return;
				next = toRun.removeFirst();
			}
			next.doJob();
		}
	}
}
