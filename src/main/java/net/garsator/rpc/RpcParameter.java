/*
 * Wraps a reflected method parameter that carries GarsatorRpcParameter and creates its completion
 * manager when built; RpcMethod builds one per labeled parameter.
 */
package net.garsator.rpc;

import java.lang.reflect.Parameter;

import net.garsator.manage.annotation.GarsatorRpcParameter;
import net.garsator.rpc.completer.RpcParameterCompletionManager;

/**
 * One annotated parameter of a command, with the instance of its completion class. Parameters sort
 * by their first label.
 */
public class RpcParameter implements Comparable<RpcParameter> {

	private final GarsatorRpcParameter annotation;

	private final RpcParameterCompletionManager completition;

	private final Parameter parameter;

	public RpcParameter(final Parameter parameter) throws ReflectiveOperationException {
		this.parameter = parameter;
		this.annotation = parameter.getAnnotation(GarsatorRpcParameter.class);
		// completitionClass needs a callable no-argument constructor; setRpcParameter runs before
		// this constructor returns, with parameter and annotation already assigned.
		this.completition = annotation.completitionClass().getDeclaredConstructor().newInstance();
		completition.setRpcParameter(this);
	}

	@Override
	public int compareTo(final RpcParameter other) {
		// names must hold at least one label. String.compareTo is case-sensitive, so --all sorts
		// before -a, because '-' is below 'a'.
		return annotation.names()[0].compareTo(other.annotation.names()[0]);
	}

	public GarsatorRpcParameter getAnnotation() {
		return annotation;
	}

	public RpcParameterCompletionManager getCompletition() {
		return completition;
	}

	public Parameter getParameter() {
		return parameter;
	}
}
