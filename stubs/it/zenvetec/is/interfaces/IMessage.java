/* Stand-in for the maker's interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.is.interfaces;

public interface IMessage {
	String msgEmitter();
	String msgId();
	String msgContent();
	String msgNum();
	String getMsgName();
	String getMsgContent();
	int getMsgSeqNum();
}
