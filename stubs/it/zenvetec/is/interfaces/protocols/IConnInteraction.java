/* Stand-in for the maker's interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.is.interfaces.protocols;

public interface IConnInteraction {
	void sendALine(String msg) throws Exception;
	void sendALine(String msg, boolean isAnswer) throws Exception;
	/** The next line received, null at the end of the stream. */
	String receiveALine() throws Exception;
	void closeConnection() throws Exception;
}
