/*
 * Supplies a to-wire table and its inverse for building a WireCodec.
 */
package mobi.normerio.lib.net.transport;

public interface WireTables {
	int[] toWireTable();

	int[] fromWireTable();
}
