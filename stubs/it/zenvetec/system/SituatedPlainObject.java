/* Stand-in for the maker's active objects bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.system;

import it.zenvetec.is.interfaces.IOutputView;

public class SituatedPlainObject {
	protected IOutputView outView;

	public SituatedPlainObject(IOutputView outView) {
		this.outView = outView;
	}

	public IOutputView getOutputView() {
		return outView;
	}

	/** Writes msg on the view, or on standard output without one. */
	protected void println(String msg) {
		if (outView != null) outView.addOutput(msg);
		else System.out.println(msg);
	}
}
