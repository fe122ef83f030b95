/* Stand-in for the maker's UDP socket bundle, which cannot be had: plain java.net datagrams, one text line a datagram. */
package it.zenvetec.platform.udp;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IUdpInteraction;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * With a peer, lines go to peer:port; with a null peer, they answer the sender of the last
 * datagram received, and the socket is its receiver's to close.
 */
public class SocketUdpConnSupport implements IUdpInteraction {
	protected DatagramSocket socket;
	protected IOutputView view;
	protected final boolean answersLastSender;
	protected InetAddress peer;
	protected int peerPort;

	public SocketUdpConnSupport(DatagramSocket socket, int port, InetAddress peer, IOutputView view) {
		this.socket = socket;
		this.peerPort = port;
		this.peer = peer;
		this.view = view;
		answersLastSender = peer == null;
	}

	@Override
	public synchronized void sendALine(String msg) throws Exception {
		byte[] data = msg.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, peer, peerPort));
	}

	@Override
	public void sendALine(String msg, boolean isAnswer) throws Exception {
		sendALine(msg);
	}

	@Override
	public String receiveALine() throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[65507], 65507);
		socket.receive(packet);
		if (answersLastSender) {
			synchronized (this) {
				peer = packet.getAddress();
				peerPort = packet.getPort();
			}
		}
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	@Override
	public void closeConnection() throws Exception {
		if (!answersLastSender) socket.close();
	}
}
