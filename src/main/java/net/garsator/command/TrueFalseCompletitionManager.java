/*
 * Completes boolean parameters with "true" and "false": setRpcParameter fills controlData from
 * baseDatas, and complete returns the values that start with the typed word, each using the value
 * as its text, summary and description under the "TrueOrFalse" group.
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

public class TrueFalseCompletitionManager implements RpcParameterCompletionManager {

    String[] baseDatas = {"true", "false"};

    List<String> controlData = new ArrayList<String>();

    private RpcParameter rpcParameter;

    @Override
    public CompleteOptions complete(CommandWord targetWord, String completeCommand, int cursorPosition) {
        Set<StringCompleter> replyOptions = new HashSet<StringCompleter>();
        for (String s : controlData) {
            // With an empty word both values are offered; "t" keeps only "true" and "x" keeps
            // none, since the prefix test is case-sensitive.
            if (!targetWord.getWord().isEmpty() && !s.startsWith(targetWord.getWord())) {
                continue;
            }
            replyOptions.add(new StringCompleter(s, s, s, "TrueOrFalse", null));
        }
        return new CompleteOptions(replyOptions.toArray(new StringCompleter[0]), completeCommand, cursorPosition);
    }

    @Override
    public void setRpcParameter(RpcParameter parameter) {
        this.rpcParameter = parameter;
        for (String s : baseDatas) {
            controlData.add(s);
        }
    }

}
