/*
 * Only names, description and completitionClass must be given; otherwise a parameter is optional,
 * not advanced, with an empty default value and no listed parameters.
 */
package net.garsator.manage.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.garsator.rpc.completer.RpcParameterCompletionManager;

/**
 * Describes a command parameter: its labels, its help text and the class that completes its value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface GarsatorRpcParameter {

	boolean advancedConfigurationField() default false;

	Class<? extends RpcParameterCompletionManager> completitionClass();

	String defaultValue() default "";

	String description();

	boolean mandatary() default false;

	String[] names();

	String[] parameters() default {};
}
