/*
 * Unchecked exception type that the terminal interface declares on completion and command
 * execution.
 */
package net.garsator.manage.exception;

/**
 * Failure of a terminal call. Unchecked, because the console calls the terminal where nothing
 * declares it.
 */
public class GarsatorCommandException extends RuntimeException {

	private static final long serialVersionUID = 2861453391626853470L;

}
