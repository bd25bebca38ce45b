/*
 * Completion manager that offers no suggestions: complete returns an empty option list that
 * carries back the command text and cursor position unchanged, and setRpcParameter only stores the
 * parameter.
 */
package net.garsator.command;

import net.garsator.manage.api.terminal.CommandWord;
import net.garsator.manage.api.terminal.CompleteOptions;
import net.garsator.rpc.RpcParameter;
import net.garsator.rpc.completer.RpcParameterCompletionManager;
import net.garsator.rpc.completer.StringCompleter;

public class EmptyCompletitionManager implements RpcParameterCompletionManager {

    private RpcParameter parameter;

    @Override
    public CompleteOptions complete(CommandWord targetWord, String completeCommand, int cursorPosition) {
        return new CompleteOptions(new StringCompleter[0], completeCommand, cursorPosition);
    }

    @Override
    public void setRpcParameter(RpcParameter parameter) {
        this.parameter = parameter;
    }

}
