/*
 * Unchecked wrapper around the cause of a failed record lookup or read, rethrown without a throws
 * clause.
 */
package net.garsator.manage.exception;

/**
 * A stored record that is missing or cannot be read.
 */
public class RecordNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 6468034375286212512L;

	public RecordNotFoundException(final Throwable cause) {
		super(cause);
	}
}
