/* Stand-in for the maker's interfaces bundle, which cannot be had: only the members this library calls. */
package it.zenvetec.is.interfaces.protocols;

public interface IUdpInteraction extends IConnInteraction {
}
