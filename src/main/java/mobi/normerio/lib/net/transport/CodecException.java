/*
 * Checked exception that carries only a message, with no cause.
 */
package mobi.normerio.lib.net.transport;

public final class CodecException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodecException(final String message) {
		
		super(message);

	}

}
