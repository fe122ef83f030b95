/* Stand-in for the maker's active objects bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.system;

import it.zenvetec.is.interfaces.IOutputView;

/** A thread that, once started, runs startWork() and doJob(), then endWork() however they end. */
public abstract class SituatedActiveObject extends Thread {
	protected IOutputView outView;
	protected SituatedPlainObject env;

	public SituatedActiveObject(IOutputView outView, String name) {
		super(name);
		this.outView = outView;
		env = new SituatedPlainObject(outView);
	}

	protected abstract void startWork() throws Exception;
	protected abstract void doJob() throws Exception;
	protected abstract void endWork() throws Exception;

	@Override
	public void run() {
		try {
			startWork();
			doJob();
		} catch (Exception e) {
			println(getName() + " ends: " + e);
		}
		try {
			endWork();
		} catch (Exception e) {
			println(getName() + " endWork: " + e);
		}
	}

	protected void println(String msg) {
		env.println(msg);
	}
}
