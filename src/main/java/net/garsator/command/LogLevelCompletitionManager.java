/*
 * Offers logging level names as completions: setRpcParameter copies the fixed names into
 * controlData, and complete filters them by the typed word, so setRpcParameter must run first or
 * no options come back.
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

public class LogLevelCompletitionManager implements RpcParameterCompletionManager {

	   String[] baseDatas = {"all", "config", "fine", "finer", "finest", "info", "off", "severe", "warning"};

	    List<String> controlData = new ArrayList<String>();

	    private RpcParameter rpcParameter;

	    @Override
	    public CompleteOptions complete(CommandWord targetWord, String completeCommand, int cursorPosition) {
	        Set<StringCompleter> replyOptions = new HashSet<StringCompleter>();
	        for (String s : controlData) {
	            // An empty word offers all nine names; otherwise only names that start with it are
	            // kept, case-sensitively, so "fi" gives fine, finer and finest.
	            if (!targetWord.getWord().isEmpty() && !s.startsWith(targetWord.getWord())) {
	                continue;
	            }
	            replyOptions.add(new StringCompleter(s, s, s, "TrueOrFalse", null));
	        }
	        // The options are gathered in a HashSet, so their order need not follow baseDatas.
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
