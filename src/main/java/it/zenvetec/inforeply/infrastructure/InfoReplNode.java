/*
 * The library's example: runs one node of the event replication that sysConfig.pl describes.
 * Usage: InfoReplNode NODE EVENT...   e.g. InfoReplNode n1 alarm
 * Prints each event perceived from another node, and raises each line typed on standard input,
 * 'eventId payload', as a local event.
 */
package it.zenvetec.inforeply.infrastructure;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.nodelike.platform.EventHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

public class InfoReplNode {

	public static void main(String[] args) throws Exception {
		String[] events = Arrays.copyOfRange(args, 1, args.length);
		SysKbInfoReplInfr infr = SysKbInfoReplInfr.getInstance();
		EventHandler printer = new EventHandler("printer", null) {
			public void doJob() {
				for (IEventItem ev = getEventItem(); ev != null; ev = getEventItem())
					if (ev.getSubj() instanceof DummyEmitter)
						System.out.println("perceived " + ev.getEventId() + " " + ev.getMsg());
			}
		};
		for (String event : events) infr.addEventHandler(printer, event);
		infr.createInfoReplInfrastructure(args[0], events);
		Thread typed = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String[] ev = line.trim().split(" ", 2);
					SysKbInfoReplInfr.getNodejsLike().raiseEvent(null, ev[0], ev.length > 1 ? ev[1] : "");
				}
			} catch (Exception e) {
				System.out.println("input ends: " + e);
			}
			SysKbInfoReplInfr.terminate();
		});
		typed.setDaemon(true);
		typed.start();
		infr.createMainLoop();
		System.exit(0);
	}
}
