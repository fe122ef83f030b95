package it.zenvetec.contact.platformuv;

/**
 * A buffer of raw data received on a connection; dim 0 ends a raw reception
 */
public class RawBuffer {
	public int dim;
}
