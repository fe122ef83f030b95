/*
 * Holds a mode string, given at construction, and returns it as the policy.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IPolicy;

public class Policy implements IPolicy {
	String mode; 

	public Policy( String mode ) {
		this.mode = mode;		
	}
	@Override
	public String getPolicy() {
		return mode;
	}
}
