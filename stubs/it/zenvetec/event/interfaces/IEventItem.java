/* Stand-in for the maker's event interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.event.interfaces;

public interface IEventItem {
	String getEventId();
	String getMsg();
	/** The component that raised the event, or null. */
	IContactComponent getSubj();
}
