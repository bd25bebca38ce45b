/*
 * GarsatorFarmer registers every public method carrying this under name(), replacing an earlier
 * method of the same name.
 */
package net.garsator.manage.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.garsator.rpc.RpcMethodActivationManager;

/**
 * Publishes a bean method as a console command.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GarsatorRpcMethod {

	String description();

	String group();

	/**
	 * Commands are not interactive unless they say otherwise.
	 */
	InteractiveRequest interactiveRequest() default InteractiveRequest.NOT_INTERACTIVE;

	Class<? extends RpcMethodActivationManager> manageClass();

	String name();

	String summary();

	int viewOrder();
}
