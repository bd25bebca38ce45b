/*
 * Turns an annotated bean method into a console command. The constructor reads the
 * GarsatorRpcMethod annotation, creates the activation manager and wraps each labeled parameter in
 * an RpcParameter. execution splits a command line into words, binds label values to the Java
 * parameters and calls the method on the bean. The CompleterRecord getters expose the annotation's
 * texts, and the session checks delegate to the manager.
 */
package net.garsator.rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garsator.manage.annotation.GarsatorRpcMethod;
import net.garsator.manage.annotation.GarsatorRpcParameter;
import net.garsator.manage.api.terminal.CommandWord;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.rpc.completer.CompleterRecord;

/**
 * One annotated method of a bean as a console command. Activity and visibility come from an
 * instance of the annotation's manageClass; commands sort by viewOrder and print as their name.
 */
public class RpcMethod implements CompleterRecord, Comparable<RpcMethod> {

	private final RpcMethodActivationManager activationManager;

	private final GarsatorRpcMethod annotation;

	private final Object bean;

	private final Method method;

	private final List<RpcParameter> parameters = new ArrayList<>();

	public RpcMethod(final Object bean, final Method method) throws ReflectiveOperationException {
		this.bean = bean;
		this.method = method;
		// Null when the method lacks GarsatorRpcMethod, and the next line then fails, so only
		// annotated methods may be passed in.
		this.annotation = method.getAnnotation(GarsatorRpcMethod.class);
		// manageClass needs a no-argument constructor that can be called here; otherwise the
		// ReflectiveOperationException leaves this constructor and no command is built.
		this.activationManager = annotation.manageClass().getDeclaredConstructor().newInstance();
		// Runs before the parameter loop, so the manager must not expect getParameters to be
		// filled yet.
		activationManager.setRpcMethod(this);
		for (final Parameter parameter : method.getParameters()) {
			// Parameters without the label annotation stay out of getParameters.
			if (parameter.isAnnotationPresent(GarsatorRpcParameter.class)) {
				parameters.add(new RpcParameter(parameter));
			}
		}
	}

	@Override
	public int compareTo(final RpcMethod other) {
		// Commands with equal viewOrder compare as 0, so a stable sort keeps their incoming order.
		return Integer.compare(annotation.viewOrder(), other.annotation.viewOrder());
	}

	/**
	 * Each parameter takes the word after one of its labels, null when no label is given; a
	 * parameter of type InteractiveWrapper gets the wrapper. The result is returned as text, empty
	 * for a void method or a null result.
	 */
	public String execution(final String completeCommand, final boolean colored,
			final InteractiveWrapper interactiveWrapper) throws IllegalAccessException, InvocationTargetException {
		final List<CommandWord> words = CommandWord.getListFromCommand(completeCommand, false);
		final Parameter[] methodParameters = method.getParameters();
		final Object[] values = new Object[methodParameters.length];
		for (int i = 0; i < methodParameters.length; i++) {
			if (methodParameters[i].getType() == InteractiveWrapper.class) {
				values[i] = interactiveWrapper;
				continue;
			}
			// Every parameter that is not an InteractiveWrapper must carry GarsatorRpcParameter,
			// since its names are read here with no null check.
			final List<String> names = Arrays.asList(methodParameters[i].getAnnotation(GarsatorRpcParameter.class).names());
			// w starts at 1, so the first word never counts as a label, and stops before the last
			// word so that w + 1 stays in range. For set-log-level -l warning with names {-l,
			// --log-level}, w = 1 matches and the value is warning. There is no break, so a label
			// given twice binds its last value.
			for (int w = 1; w < words.size() - 1; w++) {
				if (words.get(w).isParameterKey() && names.contains(words.get(w).getWord())) {
					values[i] = words.get(w + 1).getWord();
				}
			}
		}
		// values holds only Strings, nulls and the wrapper, so every labeled parameter must accept
		// a String; exceptions thrown by the method come back wrapped in
		// InvocationTargetException.
		final Object result = method.invoke(bean, values);
		return result == null ? "" : result.toString();
	}

	public GarsatorRpcMethod getAnnotation() {
		return annotation;
	}

	@Override
	public String getCompleterDescription() {
		return annotation.description();
	}

	@Override
	public String getCompleterGroup() {
		return annotation.group();
	}

	@Override
	public String getCompleterKey() {
		return null;
	}

	@Override
	public String getCompleterName() {
		return annotation.name();
	}

	@Override
	public String getCompleterSummary() {
		return annotation.summary();
	}

	public Method getMethod() {
		return method;
	}

	public List<RpcParameter> getParameters() {
		return parameters;
	}

	public boolean isActive(final String session) {
		return activationManager.isActive(session);
	}

	public boolean isVisible(final String session) {
		return activationManager.isVisible(session);
	}

	@Override
	public String toString() {
		return annotation.name();
	}

	public String whyIsDisactive(final String session) {
		return activationManager.whyIsDisactive(session);
	}
}
