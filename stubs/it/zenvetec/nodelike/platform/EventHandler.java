/* Stand-in for the maker's event loop bundle, which cannot be had: one event loop a process. */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.is.interfaces.IOutputView;

import java.util.LinkedList;

/** Receives the events it is inserted for; the loop calls doJob() after each one is queued. */
public abstract class EventHandler {
	protected String name;
	protected IOutputView outView;
	private final LinkedList<IEventItem> items = new LinkedList<IEventItem>();

	public EventHandler(String name, IOutputView outView) {
		this.name = name;
		this.outView = outView;
	}

	public abstract void doJob() throws Exception;

	/** The next queued event, or null. */
	public synchronized IEventItem getEventItem() {
		return items.poll();
	}

	synchronized void queue(IEventItem item) {
		items.add(item);
	}
}
