/*
 * Unchecked wrapper that carries an underlying cause, so checked failures can travel without a
 * throws clause.
 */
package net.garsator.manage.exception;

/**
 * Failure while managing beans or their state.
 */
public class GarsatorManageException extends RuntimeException {

	private static final long serialVersionUID = -3790418214474624823L;

	public GarsatorManageException(final Throwable cause) {
		super(cause);
	}
}
