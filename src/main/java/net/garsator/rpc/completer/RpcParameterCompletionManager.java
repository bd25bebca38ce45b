/*
 * Implemented by the class named in completitionClass: RpcParameter instantiates it and passes
 * itself through setRpcParameter, and complete then returns the options for the word being
 * completed.
 */
package net.garsator.rpc.completer;

import net.garsator.manage.api.terminal.CommandWord;
import net.garsator.manage.api.terminal.CompleteOptions;
import net.garsator.rpc.RpcParameter;

/**
 * Completes the value of one command parameter, handed to it with setRpcParameter.
 */
public interface RpcParameterCompletionManager {

	CompleteOptions complete(CommandWord targetWord, String completeCommand, int cursorPosition);

	void setRpcParameter(RpcParameter parameter);
}
