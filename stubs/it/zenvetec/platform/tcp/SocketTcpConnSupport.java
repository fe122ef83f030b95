/* Stand-in for the maker's TCP socket bundle, which cannot be had: plain java.net sockets, one text line a message. */
package it.zenvetec.platform.tcp;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.ITcpInteraction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketTcpConnSupport implements ITcpInteraction {
	protected String name;
	protected Socket socket;
	protected IOutputView view;
	protected BufferedReader input;
	protected OutputStream output;

	public SocketTcpConnSupport(String name, Socket socket, IOutputView view) throws Exception {
		this.name = name;
		this.socket = socket;
		this.view = view;
		input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		output = socket.getOutputStream();
	}

	@Override
	public synchronized void sendALine(String msg) throws Exception {
		output.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
		output.flush();
	}

	@Override
	public void sendALine(String msg, boolean isAnswer) throws Exception {
		sendALine(msg);
	}

	@Override
	public String receiveALine() throws Exception {
		return input.readLine();
	}

	@Override
	public void closeConnection() throws Exception {
		socket.close();
	}
}
