/* Stand-in for the maker's interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.is.interfaces.platforms;

import it.zenvetec.is.interfaces.IMessage;

import java.util.Hashtable;
import java.util.List;

public interface ILindaLike {
	IMessage in(String queryS) throws Exception;
	IMessage rd(int lastMsgNum, String queryMsg) throws Exception;
	IMessage rdMostRecent(int lastMsgNum, String queryMsg) throws Exception;
	IMessage rdw(int lastMsgNum, String queryMsg) throws Exception;
	IMessage rdwMostRecent(int lastMsgNum, String queryMsg) throws Exception;
	void out(String msg) throws Exception;
	IMessage select(String subjName, Hashtable<String, Integer> lastMsgRdMemo, List<IMessage> queries) throws Exception;
	IMessage selectMostRecent(String subjName, Hashtable<String, Integer> lastMsgRdMemo, List<IMessage> queries) throws Exception;
	void terminate() throws Exception;
}
