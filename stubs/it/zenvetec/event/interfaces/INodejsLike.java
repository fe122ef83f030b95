/* Stand-in for the maker's event interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.event.interfaces;

import it.zenvetec.nodelike.platform.EventHandler;

public interface INodejsLike {
	void insertInEventHandlerWaitQueue(EventHandler handler, String eventId);
	void raiseEvent(IContactComponent source, String eventId, String msg);
	void setVerboseMode();
	void setWithExternalEvents();
	void unsetWithExternalEvents();
	/** Runs the loop in the calling thread until no event is pending and external events are off. */
	void startMainLoop() throws Exception;
}
