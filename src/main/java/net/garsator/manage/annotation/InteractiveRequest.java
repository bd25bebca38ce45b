/*
 * GarsatorRpcMethod defaults to NOT_INTERACTIVE when interactiveRequest is not set.
 */
package net.garsator.manage.annotation;

/**
 * Whether a command may ask the user for input while it runs.
 */
public enum InteractiveRequest {
	ALLOW_INTERACTIVE, NOT_INTERACTIVE
}
