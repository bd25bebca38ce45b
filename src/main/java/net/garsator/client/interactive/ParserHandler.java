/*
 * Runs accepted command lines while JLine parses them. parse hands word splitting to a private
 * DefaultParser and, only once the whole line is accepted, passes the trimmed text to
 * elaborateLine and prints what it returns. The built-in words are checked before the terminal
 * bean, so no command of the same name can take them. Every failure comes back as printable text,
 * so a failing command never ends the session.
 */
package net.garsator.client.interactive;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

import net.garsator.client.ConsoleBootParameters;
import net.garsator.client.interactive.history.HistoryHandler;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.terminal.GarsatorTerminalBean;
import net.garsator.utils.LogUtils;

import org.jline.reader.ParsedLine;
import org.jline.reader.Parser;
import org.jline.reader.SyntaxError;
import org.jline.reader.impl.DefaultParser;
import org.jline.terminal.Terminal;

/**
 * JLine parser of the interactive session: it splits the line into words as JLine's default parser
 * does, and runs each accepted line, writing its result to the terminal. "exit" ends the session,
 * "help" and "history" are answered here, any other line goes to the terminal bean.
 */
public class ParserHandler implements Parser {

	/**
	 * Compared with the whole trimmed line, so "exit" followed by other words goes to the terminal
	 * bean as an ordinary command.
	 */
	private static final String EXIT_COMMAND = "exit";

	private static final Logger logger = Logger.getLogger(ParserHandler.class.getName());

	private final ConsoleBootParameters consoleBootParameters;

	private final DefaultParser defaultParser = new DefaultParser();

	private final HistoryHandler history;

	private final InteractiveHandler interactiveHandler;

	private final InteractiveWrapper interactiveWrapper;

	private final String session;

	private final Terminal terminal;

	public ParserHandler(final String session, final Terminal terminal,
			final InteractiveHandler interactiveHandler, final ConsoleBootParameters consoleBootParameters,
			final InteractiveWrapper interactiveWrapper, final HistoryHandler history) {
		this.session = session;
		this.terminal = terminal;
		this.interactiveHandler = interactiveHandler;
		this.consoleBootParameters = consoleBootParameters;
		this.interactiveWrapper = interactiveWrapper;
		this.history = history;
	}

	/**
	 * Runs one line and gives the text to print; a failing command gives its exception, with the
	 * stack trace only when it is enabled.
	 */
	private String elaborateLine(final String line) {
		final boolean colored = consoleBootParameters.isColored();
		try {
			if (line.equals(EXIT_COMMAND)) {
				interactiveHandler.exitFromInteractiveInterface();
				return "";
			}
			if (line.equals(ConsoleBootParameters.INTERACTIVE_HISTORY_COMMAND)) {
				return history.getCommandHistory(colored);
			}
			if (line.equals(ConsoleBootParameters.INTERACTIVE_HELP_COMMAND)
					|| line.startsWith(ConsoleBootParameters.INTERACTIVE_HELP_COMMAND + " ")) {
				// The topic is what follows the help word, trimmed: a bare help line asks with an
				// empty topic, and the help word followed by " set-log-level" asks about
				// "set-log-level". Checking for the word plus a space keeps longer words that
				// merely begin with it out of this branch.
				return GarsatorTerminalBean.getInstance().getHelp(session, "",
						line.substring(ConsoleBootParameters.INTERACTIVE_HELP_COMMAND.length()).trim(),
						consoleBootParameters.isAdvanced(), colored, true);
			}
			return GarsatorTerminalBean.getInstance().elaborateCommand(session, line, colored, interactiveWrapper);
		} catch (final Exception e) {
			// Commands reached by reflection arrive wrapped in InvocationTargetException, so its
			// cause is shown in place of the wrapper.
			final Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.fine("command " + line + " failed: " + cause);
			// The ANSI red and reset codes surround the message only in colored mode.
			return (colored ? "\u001b[31m" : "") + cause + (colored ? "\u001b[0m" : "")
					+ (consoleBootParameters.isStackTrace() ? "\n" + LogUtils.stackTraceToString(cause) : "");
		}
	}

	@Override
	public ParsedLine parse(final String line, final int cursor, final ParseContext context) throws SyntaxError {
		final ParsedLine parsedLine = defaultParser.parse(line, cursor, context);
		// Other contexts, such as completion, only need the split words, so a command runs just
		// once, when a non-blank line is accepted.
		if (context == ParseContext.ACCEPT_LINE && !line.trim().isEmpty()) {
			// Starts the result on a fresh line after the typed input.
			terminal.writer().println();
			terminal.writer().print(elaborateLine(line.trim()));
			terminal.flush();
		}
		return parsedLine;
	}
}
