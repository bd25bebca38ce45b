/*
 * Singleton terminal backend that completes, runs and documents commands held in the RPC command
 * map returned by GarsatorFarmer, looking each one up by its name. The completion, execution, help
 * and prompt-setting calls first store the caller's session in a thread-local, then check each
 * command's active and visible state for that session. Completion splits the line into words,
 * finds the word under the cursor, and sorts it into command, parameter label or parameter value
 * to pick a reply. Help and header text are built as strings with optional ANSI color escapes, and
 * prompts are kept per label and per session in a nested map.
 */
package net.garsator.terminal;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.garsator.farmer.GarsatorFarmer;
import net.garsator.manage.api.terminal.GarsatorTerminal;
import net.garsator.manage.api.terminal.CommandWord;
import net.garsator.manage.api.terminal.CompleteOptions;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.manage.exception.GarsatorCommandException;
import net.garsator.rpc.RpcMethod;
import net.garsator.rpc.RpcParameter;
import net.garsator.rpc.completer.CompleterRecord;
import net.garsator.rpc.completer.RpcParameterCompleter;

public class GarsatorTerminalBean implements GarsatorTerminal {

	/**
	 * Static, so it is shared by every caller; when true, completion logs its computed state and
	 * each reply it returns at INFO level.
	 */
	private static boolean debugCompletition = false;
	private static final boolean DEFAULT_ACTIVE_HISTORY = false;
	private static final String DEFAULT_HELP_COMMAND = "help";
	private static final String DEFAULT_HISTORY_COMMAND = "history";
	private static final String DEFAULT_JOLLY_COMPLETE = "?";
	private static final String DEFAULT_JOLLY_HISTORY = "CTRL-R";
	/**
	 * Created lazily by getInstance; the constructor is private, so outside reflection that method
	 * is the only way to get a bean.
	 */
	private static GarsatorTerminal instance = null;

	private static final Logger logger = Logger.getLogger(GarsatorTerminalBean.class.getName());

	/**
	 * Synchronized, so two threads making the first call at the same moment still end up with a
	 * single instance.
	 */
	public static synchronized GarsatorTerminal getInstance() {
		if (instance == null)
			instance = new GarsatorTerminalBean();
		return instance;
	}

	public static boolean isDebugCompletition() {
		return debugCompletition;
	}

	public static void setDebugCompletition(boolean debugCompletition) {
		GarsatorTerminalBean.debugCompletition = debugCompletition;
	}

	/**
	 * Outer key is the prompt label and inner key is the session; setPrompt fills it and getPrompt
	 * reads it.
	 */
	private final Map<String /* label */, Map<String /* session */, String /* prompt */>> labelSessionPrompts = new HashMap<>();

	/**
	 * Holds the session of the latest call made on the current thread. Nothing in this class
	 * removes it, so the value stays on that thread until the next setSessionInThread.
	 */
	ThreadLocal<String> threadLocalUserSession = new ThreadLocal<>();

	private GarsatorTerminalBean() {
		logger.finest("GarsatorTerminalBean instantiated");
	}

	/**
	 * Plain-text, non-interactive shortcut to the full completion method.
	 */
	public CompleteOptions completeCommand(final String session, final String completeCommand, final int cursorPosition)
			throws GarsatorCommandException {
		return completeCommand(session, completeCommand, cursorPosition, false, false);
	}

	@Override
	public CompleteOptions completeCommand(final String session, final String completeCommand, final int cursorPosition,
			final boolean colored, final boolean interactiveConsole) throws GarsatorCommandException {

		// Stores the session for this thread before any command lookup below.
		setSessionInThread(session);

		// The second argument is true whenever the cursor is not at position 0.
		final List<CommandWord> splittedCommand = CommandWord.getListFromCommand(completeCommand,
				cursorPosition != 0);

		int realCursorPosition = cursorPosition;
		int realWordPosition = 0;
		CommandWord targetWord = null;
		CommandWord commandWord = null;

		CommandWord relatedParameterLabel = null;
		List<CommandWord> foundParametersLabel = new ArrayList<>();

		boolean isTargetWordCommand = false;
		boolean isCompleteCommand = false;
		boolean isCompleteParameterLabel = false;
		boolean isTargetWordParameterLabel = false;
		boolean isTargetWordParameterValue = false;

		final List<RpcMethod> allCommands = new ArrayList<>();
		final List<RpcParameterCompleter> allParameters = new ArrayList<>();

		/*
		 * extract info from input data
		 * 
		 */

		if (cursorPosition > completeCommand.length()) {
			// Clamps the cursor to the end of the line; for "ls" with cursor 5 the real cursor
			// becomes 2.
			realCursorPosition = completeCommand.length();
		}

		// walk through word and check if a word is current (contain the cursor
		// position)
		int wordCounter = 0;
		CommandWord lastParameterLabelFound = null;
		// Each word is checked against the cursor before it can become the latest label. For "cmd
		// -a x" with the cursor on "x", the word index is 2 and it is not a key, so it counts as a
		// value and its related label is "-a". Labels after the cursor are still added to
		// foundParametersLabel. If no word holds the cursor, targetWord stays null and all three
		// target flags stay false.
		for (final CommandWord w : splittedCommand) {
			if (w.isCursorInside(realCursorPosition)) {
				realWordPosition = wordCounter;
				targetWord = w;
				if (realWordPosition == 0) {
					isTargetWordCommand = true;
				} else if (w.isParameterKey()) {
					isTargetWordParameterLabel = true;
				} else {
					relatedParameterLabel = lastParameterLabelFound;
					isTargetWordParameterValue = true;
				}
			}
			// The first word is taken as the command whether or not it holds the cursor.
			if (wordCounter == 0)
				commandWord = w;

			if (w.isParameterKey()) {
				lastParameterLabelFound = w;
				foundParametersLabel.add(w);
			}

			wordCounter++;
		}

		// search for all active and visible commands
		for (final RpcMethod singleCommand : getCommands().values()) {
			// Only active and visible commands can be offered. The line counts as naming a
			// complete command only when its first word exactly equals one of their completer
			// names.
			if (singleCommand.isActive(session) && singleCommand.isVisible(session)) {
				allCommands.add(singleCommand);
				if (commandWord != null && commandWord.getWord() != null && !commandWord.getWord().isEmpty()
						&& commandWord.getWord().equals(singleCommand.getCompleterName())) {
					isCompleteCommand = true;
				}
			}
		}

		if (isCompleteCommand) {
			// Fetches the command using the first word as the map key. One completer is added per
			// name of each parameter, holding the index of that name. A parameter named "-f" and
			// "--file" gives two entries, at positions 0 and 1. The label is complete when the
			// target word exactly equals any of those names.
			for (final RpcParameter p : getCommands().get(commandWord.getWord()).getParameters()) {
				int position = 0;
				for (final String n : p.getAnnotation().names()) {
					allParameters.add(new RpcParameterCompleter(p, position));
					if (targetWord != null && n.equals(targetWord.getWord()))
						isCompleteParameterLabel = true;
					position++;
				}
			}
		}

		// Debug dump of every value the reply below is chosen from.
		if (debugCompletition) {
			StringBuilder debug = new StringBuilder();
			debug.append("session\t\t->\t" + session + "\n");
			debug.append("complete command\t\t->\t" + completeCommand + "\n");
			debug.append("cursor position\t\t->\t" + cursorPosition + "\n");

			debug.append("splittedCommand\t\t->\t" + splittedCommand + "\n");

			debug.append("realCursorPosition\t\t->\t" + realCursorPosition + "\n");
			debug.append("realWordPosition\t\t->\t" + realWordPosition + "\n");

			debug.append("targetWord\t\t->\t" + targetWord + "\n");
			debug.append("commandWord\t\t->\t" + commandWord + "\n");

			debug.append("relatedParameterLabel\t\t->\t" + relatedParameterLabel + "\n");

			debug.append("foundParametersLabel\t\t->\t" + foundParametersLabel + "\n");

			debug.append("isTargetWordCommand\t\t->\t" + isTargetWordCommand + "\n");
			debug.append("isCompleteCommand\t\t->\t" + isCompleteCommand + "\n");

			debug.append("isCompleteParameterLabel\t\t->\t" + isCompleteParameterLabel + "\n");

			debug.append("isTargetWordParameterLabel\t\t->\t" + isTargetWordParameterLabel + "\n");
			debug.append("isTargetWordParameterValue\t\t->\t" + isTargetWordParameterValue + "\n");

			debug.append("allCommands\t\t->\t" + allCommands + "\n");
			debug.append("allParameters\t\t->\t" + allParameters + "\n");

			logger.info("---- completition data:\n" + debug.toString());
		}

		/*
		 * start completation
		 * 
		 */

		if (splittedCommand.size() < 2) {
			// An empty line gets every active, visible command with an empty line and cursor 0 as
			// the reply.
			if (splittedCommand.size() == 0) {
				// there is no content in the command
				final CompleteOptions reply = new CompleteOptions(allCommands.toArray(new RpcMethod[0]), "", 0);
				if (debugCompletition) {
					logger.info("---- completition reply (1):\n" + humanRedableReply(reply));
				}
				return reply;
			} else {
				// A single word holding the cursor is treated as a command prefix, so "st" matches
				// "start" and "status". A single word with the cursor outside it falls through to
				// the later cases.
				if (targetWord != null) {
					// there is something on word targetted that partially match the first command
					final List<RpcMethod> validCommands = new ArrayList<>();
					for (final RpcMethod c : allCommands) {
						if (c.getCompleterName().startsWith(targetWord.getWord()))
							validCommands.add(c);
					}
					final CompleteOptions reply = new CompleteOptions(validCommands.toArray(new RpcMethod[0]),
							completeCommand, realCursorPosition);
					if (debugCompletition) {
						logger.info("---- completition reply (2):\n" + humanRedableReply(reply));
					}
					return reply;
				}
			}
		}

		// Non-null whenever the line has at least one word.
		if (commandWord != null) {

			// A label that already exactly matches a parameter name falls through to the empty
			// reply at the end.
			if (isTargetWordParameterLabel) {
				// in a location where is required a parameter label
				if (!isCompleteParameterLabel) {
					// this parameter label is not complete (or not valid)
					final Set<RpcParameterCompleter> avaiableParameters = new HashSet<>();
					// A parameter is offered only if none of its names already appears as a label
					// in the line, and only if its name starts with the target word. The options
					// come out in HashSet iteration order, not in declaration order.
					for (final RpcParameterCompleter c : allParameters) {
						//check if this parameter is not already instantiated
						boolean alreadyUsed = false;
						for (final String possibleField : c.getRpcParameter().getAnnotation().names()) {
							for (final CommandWord u : foundParametersLabel) {
								if (u.getWord().equals(possibleField)) {
									alreadyUsed = true;
									break;
								}
							}
						}
						if (!alreadyUsed && (targetWord == null || c.getCompleterName().startsWith(targetWord.getWord())))
							avaiableParameters.add(c);
					}
					final CompleteOptions reply = new CompleteOptions(
							avaiableParameters.toArray(new RpcParameterCompleter[0]), completeCommand, realCursorPosition);
					if (debugCompletition) {
						logger.info("---- completition reply (3):\n" + humanRedableReply(reply));
					}
					return reply;
				}
			} else if (isTargetWordParameterValue) {
				// in a location where is required a parameter value

				if (relatedParameterLabel != null) {
					// Finds the completer whose name equals the label before the cursor and hands
					// value completion to that parameter's own completer. It receives the caller's
					// unclamped cursor position.
					RpcParameterCompleter referedParameter = null;
					for (final RpcParameterCompleter c : allParameters) {
						if (c.getCompleterName().equals(relatedParameterLabel.getWord())) {
							referedParameter = c;
							break;
						}
					}
					if (referedParameter != null) {
						final CompleteOptions reply = referedParameter.getRpcParameter().getCompletition().complete(
								targetWord, completeCommand, cursorPosition);
						if (debugCompletition) {
							logger.info("---- completition reply (4):\n" + humanRedableReply(reply));
						}
						return reply;
					}
				}
			}

		}

		// Fallback for every case not handled above: no options, the original line and the clamped
		// cursor.
		final CompleteOptions reply = new CompleteOptions(new RpcParameterCompleter[0], completeCommand, realCursorPosition);
		if (debugCompletition) {
			logger.info("---- completition reply (last):\n" + humanRedableReply(reply));
		}
		return reply;

	}

	/**
	 * Plain-text, non-interactive shortcut to the marker-based completion.
	 */
	public CompleteOptions completeCommand(final String session, final String completeCommand,
			final String jollyCharacter) throws GarsatorCommandException {
		return completeCommand(session, completeCommand, jollyCharacter, false, false);
	}

	@Override
	public CompleteOptions completeCommand(final String session, final String completeCommand,
			final String jollyCharacter, final boolean colored, final boolean interactiveConsole)
					throws GarsatorCommandException {

		// Without a usable marker, the cursor goes at the last character when the line contains
		// "-", otherwise at 0. For "start -f" (length 8) the cursor is 7.
		if (jollyCharacter == null || jollyCharacter.isEmpty() || !completeCommand.contains(jollyCharacter)) {
			final int cursorPosition = completeCommand.contains("-") ? completeCommand.length() - 1 : 0;
			return completeCommand(session, completeCommand, cursorPosition, colored, interactiveConsole);
		}

		// The cursor is the index of the first marker, and every occurrence is removed. "start ?"
		// becomes "start " with cursor 6.
		int index = completeCommand.indexOf(jollyCharacter);
		return completeCommand(session, completeCommand.replace(jollyCharacter, ""), index, colored, interactiveConsole);

	}

	/**
	 * Plain-text shortcut with no interactive wrapper.
	 */
	public String elaborateCommand(final String session, final String completeCommand)
			throws GarsatorCommandException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return elaborateCommand(session, completeCommand, false, null);
	}

	@Override
	public String elaborateCommand(final String session, final String completeCommand, boolean colored,
			final InteractiveWrapper interactiveWrapper)
			throws GarsatorCommandException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

		setSessionInThread(session);

		// The text before the first space is the map key; for example, "stop now" looks up "stop".
		// A line that starts with a space gives an empty key.
		final RpcMethod command = getCommands().get(completeCommand.split(" ", -1)[0]);
		if (command != null) {
			// Only an active and visible command runs; otherwise a message is returned instead of
			// an exception, in red when colored is set, always followed by a reset code.
			if (command.isActive(session) && command.isVisible(session))
				return command.execution(completeCommand, colored, interactiveWrapper);
			else if (!command.isActive(session))
				return (colored ? "\033[31m" : "") + "COMMAND " + command + " NOT ACTIVE"
						+ (colored ? "\033[0m" : "");
			else if (!command.isVisible(session))
				return (colored ? "\033[31m" : "") + "COMMAND " + command + " NOT VISIBLE"
						+ (colored ? "\033[0m" : "");
			else
				return (colored ? "\033[31m" : "") + "COMMAND " + command + " GENERAL FAULT"
						+ (colored ? "\033[0m" : "");
		}

		// The unknown name is echoed in the same red-and-reset format.
		return (colored ? "\033[31m" : "") + "COMMAND " + completeCommand.split(" ", -1)[0] + " NOT FOUND"
				+ (colored ? "\033[0m" : "");
	}

	/**
	 * Reads the farmer's static command map on every call; this class caches no copy.
	 */
	private Map<String, RpcMethod> getCommands() {
		return GarsatorFarmer.getRpcCommands();
	}

	public String getConsoleHeader() {
		return getConsoleHeader(false, false);
	}

	/**
	 * Uses the default help command, markers and history command, with the history section turned
	 * off.
	 */
	public String getConsoleHeader(final boolean colored, final boolean isInteractiveSession) {
		return getConsoleHeader(DEFAULT_HELP_COMMAND, DEFAULT_JOLLY_COMPLETE, DEFAULT_JOLLY_HISTORY,
				DEFAULT_ACTIVE_HISTORY, DEFAULT_HISTORY_COMMAND, colored, "");
	}

	@Override
	public String getConsoleHeader(final String helpCommand, final String completeJollyCharacter,
			final String historyJollyCharacter, final boolean activeHistory, final String historyCommand,
			final boolean colored, final String lastLine) {
		// When activeHistory is false, the history sentence is replaced by a bare newline before
		// lastLine.
		return (colored ? "\033[0m" : "") + "Type " + (colored ? "\033[32m" : "") + helpCommand + (colored ? "\033[0m" : "")
				+ " to list the available commands\nYou can use the " + (colored ? "\033[31m" : "")
				+ completeJollyCharacter + (colored ? "\033[0m" : "") + " for completation;\n"
				+ (activeHistory ? "the " + (colored ? "\033[34m" : "") + historyJollyCharacter
						+ (colored ? "\033[0m" : "") + " to invoke the reverse-i-search in the history \n"
						+ "or you can type " + (colored ? "\033[32m" : "") + historyCommand + (colored ? "\033[0m" : "")
						+ " to see the previous commands.\n"
						: "\n")
				+ lastLine + "\n\n";
	}

	/**
	 * Shortcut that includes advanced parameters and uses no color.
	 */
	public String getHelp(final String session, final String helpHeader, final String completeCommand,
			final boolean isInteractiveSession) {
		return getHelp(session, helpHeader, completeCommand, true, false, isInteractiveSession);
	}

	@Override
	public String getHelp(final String session, final String helpHeader, final String completeCommand,
			final boolean advanced, final boolean colored, final boolean isInteractiveSession) {

		setSessionInThread(session);

		final StringBuilder result = new StringBuilder();

		result.append((colored ? "\033[36m" : "") + helpHeader + (colored ? "\033[0m" : ""));

		// A named command gets its detailed help. For an unknown name, a "not found" line is
		// followed by the full listing from a recursive call with a null command, so the recursion
		// goes only one level deep.
		if (completeCommand != null && !completeCommand.isEmpty()) {
			final RpcMethod command = getCommands().get(completeCommand);
			result.append((colored ? "\033[32m" : "") + "********** help text for " + completeCommand + " **********"
					+ (colored ? "\033[0m" : "") + "\n");
			if (command != null)
				printCommandHelp(session, advanced, colored, result, command);
			else {
				result.append((colored ? "\033[31m" : "") + "help NOT found for " + completeCommand
						+ (colored ? "\033[0m" : "") + "\n");
				result.append(getHelp(session, "", null, advanced, colored, isInteractiveSession));
			}
		} else {

			// Visible commands are grouped by their annotation group. Groups are printed
			// alphabetically with upper-cased titles, and each group is sorted by RpcMethod's own
			// ordering.
			final Map<String, List<RpcMethod>> groupCommands = new HashMap<>();
			for (final RpcMethod singleCommand : getCommands().values()) {
				final String group = singleCommand.getAnnotation().group();
				if (singleCommand.isVisible(session)) {
					if (!groupCommands.containsKey(group))
						groupCommands.put(group, new ArrayList<>());
					groupCommands.get(group).add(singleCommand);
				}
			}
			final List<String> toOrderGroup = new ArrayList<>();
			toOrderGroup.addAll(groupCommands.keySet());
			Collections.sort(toOrderGroup);
			for (final String groupCommand : toOrderGroup) {
				result.append(
						(colored ? "\033[31m" : "") + "<<< " + groupCommand.toUpperCase() + " >>>" + (colored ? "\033[0m" : "") + "\n");
				Collections.sort(groupCommands.get(groupCommand));
				for (final RpcMethod command : groupCommands.get(groupCommand)) {
					printCommandHelpSummary(session, colored, result, command);
				}
				result.append("\n");
			}
		}

		return result.toString();
	}

	@Override
	public String getPrompt(final String label, final String session) {
		try {
			// Any exception gives the default prompt, such as the NullPointerException from an
			// unknown label. A known label with an unknown session returns null instead.
			return labelSessionPrompts.get(label).get(session);
		} catch (final Exception e) {
			return "prompt > ";
		}
	}

	@Override
	public String getSessionFromThread() {
		// Returns the session set by the latest call on this thread, or null if none was made on
		// it.
		return threadLocalUserSession.get();
	}

	/**
	 * Formats a reply for the debug log, with options numbered from 1.
	 */
	private String humanRedableReply(final CompleteOptions reply) {
		final StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("cursor " + reply.getCompleteCommandCursorPosition() + " command\n" + reply.getCompleteCommand());
		sb.append("\n");
		int counter = 1;
		for (final CompleterRecord o : reply.getOptions()) {
			sb.append(
					counter + " " + o.getCompleterName() + " [" + o.getCompleterSummary() + "] " + o.getCompleterDescription() + "\n");
			counter++;
		}
		sb.append("\n");
		return sb.toString();
	}

	private void printCommandHelp(final String session, final boolean advanced, final boolean colored,
			final StringBuilder result, final RpcMethod command) {
		// An invisible command adds nothing to the text.
		if (command.isVisible(session)) {

			printCommandHelpSummary(session, colored, result, command);

			// Visible but inactive commands show the reason from whyIsDisactive.
			if (!command.isActive(session))
				result.append((colored ? "\033[31m" : "") + "COMMAND DISABLED [ " + (colored ? "\033[0m" : "") + command.whyIsDisactive(session)
						+ (colored ? "\033[31m" : "") + " ]\n" + (colored ? "\033[0m" : ""));

			result.append(command.getAnnotation().description() + "\n");

			result.append((colored ? "\033[34m" : "") + "OUTPUT ["
					+ (colored ? "\033[0m" : "") + command.getMethod().getGenericReturnType().getTypeName()
					+ (colored ? "\033[34m" : "") + "]\n" + (colored ? "\033[0m" : ""));
			if (command.getParameters() != null && command.getParameters().size() > 0) {
				// Sorts a copy, so the command's own parameter list keeps its order.
				final List<RpcParameter> parameters = new ArrayList<>();
				parameters.addAll(command.getParameters());
				Collections.sort(parameters);
				result.append((colored ? "\033[31m" : "") + "PARAMETERS\n"
						+ (colored ? "\033[0m" : ""));
				for (final RpcParameter p : parameters) {
					// Advanced configuration fields are listed only when advanced is true.
					if (!advanced && p.getAnnotation().advancedConfigurationField())
						continue;

					result.append("\t");
					for (final String name : p.getAnnotation().names()) {
						result.append((colored ? "\033[32m" : "") + name + (colored ? "\033[0m" : ""));
						result.append(" ");
					}
					if (p.getAnnotation().mandatary()) {
						result.append((colored ? "\033[31m" : "") + "[MANDATARY] "
								+ (colored ? "\033[0m" : ""));
					}
					result.append("-> ");
					result.append(p.getAnnotation().description() + " ["
							+ p.getParameter().getType().getSimpleName() + "]\n");
					// The default value line is printed only when the annotation's default is
					// non-empty.
					if (p.getAnnotation().defaultValue() != null && !p.getAnnotation().defaultValue().isEmpty()) {
						result.append("\t");
						result.append((colored ? "\033[34m" : "") + "DEFAULT VALUE: "
								+ (colored ? "\033[0m" : "") + p.getAnnotation().defaultValue() + "\n");
					}
					// Lists the annotation's allowed options, each followed by a space.
					if (p.getAnnotation().parameters() != null && p.getAnnotation().parameters().length > 0) {
						result.append("\t");
						result.append((colored ? "\033[34m" : "") + "OPTIONS: "
								+ (colored ? "\033[0m" : "") );
						for (final String o : p.getAnnotation().parameters()) {
							result.append(o + " ");
						}
						result.append("\n");
					}
				}
				result.append("\n");
			} else
				result.append("\n");
		}
	}

	private void printCommandHelpSummary(final String session, final boolean colored, final StringBuilder result,
			final RpcMethod command) {
		if (command.isVisible(session)) {
			// Active commands appear in green; inactive ones appear in cyan with a "* " prefix, so
			// the listing shows both.
			if (command.isActive(session))
				result.append((colored ? "\033[32m" : "") + command.getAnnotation().name() + (colored ? "\033[0m" : ""));
			else
				result.append((colored ? "\033[36m" : "") + "* " + command.getAnnotation().name() + (colored ? "\033[0m" : ""));
			result.append(" -> ");
			result.append(command.getAnnotation().summary() + "\n");
		}
	}

	@Override
	public void setPrompt(final String promptLabel, final String session, final String prompt) {
		setSessionInThread(session);
		// Creates the inner session map the first time a label is used; a later call for the same
		// label and session overwrites the prompt.
		if (!labelSessionPrompts.containsKey(promptLabel)) {
			labelSessionPrompts.put(promptLabel, new HashMap<>());
		}
		labelSessionPrompts.get(promptLabel).put(session, prompt);
	}

	public void setSessionInThread(String session) {
		threadLocalUserSession.set(session);
	}

}
