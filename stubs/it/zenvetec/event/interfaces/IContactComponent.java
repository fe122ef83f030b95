/* Stand-in for the maker's event interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.event.interfaces;

public interface IContactComponent {
	void doJob() throws Exception;
	int getCid();
	void terminate() throws Exception;
	boolean isPassive();
	boolean isTerminated();
	boolean isWaiting();
	void setWaitMode();
	String getName();
	void resume(IEventItem ev);
}
