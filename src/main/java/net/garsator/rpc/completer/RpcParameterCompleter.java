/*
 * Adapts one label of an RpcParameter to CompleterRecord so labels can be offered during
 * completion; it has no group or key, and its summary and text form are the label itself.
 */
package net.garsator.rpc.completer;

import net.garsator.rpc.RpcParameter;

/**
 * One label of a parameter as a completion option: position 1 of names {"-l", "--log-level"} is
 * "--log-level".
 */
public class RpcParameterCompleter implements CompleterRecord {

	private final int position;

	private final RpcParameter rpcParameter;

	public RpcParameterCompleter(final RpcParameter rpcParameter, final int position) {
		this.rpcParameter = rpcParameter;
		this.position = position;
	}

	@Override
	public String getCompleterDescription() {
		return rpcParameter.getAnnotation().description();
	}

	@Override
	public String getCompleterGroup() {
		return null;
	}

	@Override
	public String getCompleterKey() {
		return null;
	}

	@Override
	public String getCompleterName() {
		// position must be below the length of names, or this throws
		// ArrayIndexOutOfBoundsException.
		return rpcParameter.getAnnotation().names()[position];
	}

	@Override
	public String getCompleterSummary() {
		return getCompleterName();
	}

	public RpcParameter getRpcParameter() {
		return rpcParameter;
	}

	@Override
	public String toString() {
		return getCompleterName();
	}
}
