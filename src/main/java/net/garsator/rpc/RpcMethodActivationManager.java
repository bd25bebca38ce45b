/*
 * Per-command policy: RpcMethod creates one from its annotation, calls setRpcMethod once from its
 * constructor, then queries it per session.
 */
package net.garsator.rpc;

/**
 * Decides, for a session, whether a command is active and visible. One instance serves one
 * command, handed to it with setRpcMethod.
 */
public interface RpcMethodActivationManager {

	RpcMethod getRpcMethod();

	boolean isActive(String session);

	boolean isVisible(String session);

	void setRpcMethod(RpcMethod method);

	String whyIsDisactive(String session);
}
