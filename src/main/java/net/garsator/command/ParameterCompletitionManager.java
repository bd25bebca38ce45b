/*
 * Suggests sample values built from the parameter's first annotated name: setRpcParameter derives
 * one entry per base word, and complete filters those entries by the typed prefix, giving each a
 * summary, a description and a group.
 */
package net.garsator.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garsator.manage.api.terminal.CommandWord;
import net.garsator.manage.api.terminal.CompleteOptions;
import net.garsator.rpc.RpcParameter;
import net.garsator.rpc.completer.RpcParameterCompletionManager;
import net.garsator.rpc.completer.StringCompleter;

public class ParameterCompletitionManager implements RpcParameterCompletionManager {

	/**
	 * esempio di suggerimento su nomi di bean
	 */
    String[] baseDatas = {"pippo", "pluto", "paperino", "zorro", "ascanio", "ges\u00f9"};

    List<String> controlData = new ArrayList<String>();

    private RpcParameter rpcParameter;

    @Override
    public CompleteOptions complete(CommandWord targetWord, String completeCommand, int cursorPosition) {
        Set<StringCompleter> replyOptions = new HashSet<StringCompleter>();
        for (String s : controlData) {
            if (!targetWord.getWord().isEmpty() && !s.startsWith(targetWord.getWord())) {
                continue;
            }
            // The group is "GROUP " plus the entry's first letter in upper case, e.g. "GROUP P"
            // for pippo entries; an empty word matches every entry.
            replyOptions.add(new StringCompleter(s, "summary of " + s, "description of " + s, "GROUP " + s.substring(0, 1).toUpperCase(), null));
        }
        return new CompleteOptions(replyOptions.toArray(new StringCompleter[0]), completeCommand, cursorPosition);
    }

    public RpcParameter getRpcParameter() {
        return rpcParameter;
    }

    @Override
    public void setRpcParameter(RpcParameter parameter) {
        this.rpcParameter = parameter;
        for (String s : baseDatas) {
            // Each entry is the base word, then "_of_", then the first name, e.g. "zorro_of_bean"
            // for the name "bean"; the annotation must declare at least one name.
            controlData.add(s + "_of_" + parameter.getAnnotation().names()[0]);
        }
    }

}
