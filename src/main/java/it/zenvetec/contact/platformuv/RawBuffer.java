package it.zenvetec.contact.platformuv;

/**
 * A buffer of raw data received on a connection, one line of it; dim 0 ends a raw reception
 */
public class RawBuffer {
	public int dim;
	public byte[] data;
}
