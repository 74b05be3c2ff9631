/*
 * Unchecked exception with a message only, thrown when building a script wrapper fails.
 */
package kd.bos.script.jsengine;

public class KRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KRuntimeException(String message) {
		super(message);
	}
}
