/*
 * Runs an interactive JLine console for one session. The constructor registers a "default" prompt
 * with the terminal bean. configureTerminal then builds or adopts the terminal and wires a line
 * reader to this package's parser, completer and history, which share one lazily built interactive
 * wrapper. startInteractionAndWait prints the header and reads lines until
 * exitFromInteractiveInterface clears the running flag. close reports the end of the session and
 * closes the terminal.
 */
package net.garsator.client.interactive;

import java.io.IOException;
import java.util.logging.Logger;

import net.garsator.client.ConsoleBootParameters;
import net.garsator.client.interactive.history.HistoryHandler;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.terminal.GarsatorTerminalBean;

import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

public class InteractiveTerminal implements AutoCloseable, InteractiveHandler {

	public static String completeTestCharacter = null;

	public static String getCompleteTestCharacter() {
		return completeTestCharacter;
	}

	public static void setCompleteTestCharacter(final String completeTestCharacter) {
		InteractiveTerminal.completeTestCharacter = completeTestCharacter;
	}

	private static final Logger logger = Logger.getLogger(InteractiveTerminal.class.getName());

	private CompleterHandler completer;

	private final ConsoleBootParameters consoleBootParameters;
	private HistoryHandler history = null;
	private InteractiveWrapper interactiveWrapper;

	private LineReader lineReader = null;
	private ParserHandler parser;
	private String promptLabel = "default";
	private boolean running = true;
	private final String session;
	/**
	 * Only logs each signal it receives; configureTerminal installs it for six signals in place of
	 * the terminal's own handling of them.
	 */
	private final Terminal.SignalHandler signalHandler = new Terminal.SignalHandler() {
		@Override
		public void handle(final Terminal.Signal signal) {
			logger.info("received signal " + signal);
		}
	};

	private Terminal terminal;

	public InteractiveTerminal(final String session, final ConsoleBootParameters consoleBootParameters, final Terminal externalTerminal) throws IOException {
		this.session = session;
		this.consoleBootParameters = consoleBootParameters;
		// Registers the prompt under "default", the initial value of promptLabel, so getPrompt
		// finds it on the first read. When colored, ANSI escape sequences wrap the text and the
		// final one resets the style.
		GarsatorTerminalBean.getInstance().setPrompt("default", session,
				(consoleBootParameters.isColored() ? "\u001b[31m" : "") + "prompt" + (consoleBootParameters.isColored() ? "\u001b[35m" : "") + " > "
						+ (consoleBootParameters.isColored() ? "\u001b[0m" : ""));
		configureTerminal(externalTerminal);
	}

	@Override
	public void close() throws Exception {
		// Closes the terminal even when the caller supplied it rather than it being built here.
		terminal.writer().append("SESSION CLOSED").flush();
		terminal.close();
	}

	private void configureTerminal(final Terminal externalTerminal) throws IOException {
		if (externalTerminal == null) {
			// With no terminal supplied, the system terminal is built, with color support
			// following the boot parameters.
			this.terminal = TerminalBuilder.builder().system(true).color(consoleBootParameters.isColored()).build();
		} else {
			this.terminal = externalTerminal;
		}
		terminal.handle(Terminal.Signal.CONT, signalHandler);
		terminal.handle(Terminal.Signal.INFO, signalHandler);
		terminal.handle(Terminal.Signal.INT, signalHandler);
		terminal.handle(Terminal.Signal.QUIT, signalHandler);
		terminal.handle(Terminal.Signal.TSTP, signalHandler);
		terminal.handle(Terminal.Signal.WINCH, signalHandler);
		// History, completer and parser are created only after terminal is assigned, because the
		// completer and parser receive it. Both getInteractiveWrapper calls return the same
		// instance, created on the first call.
		this.history = new HistoryHandler(session);
		this.completer = new CompleterHandler(session, terminal, this, consoleBootParameters, getInteractiveWrapper(), history);
		this.parser = new ParserHandler(session, terminal, this, consoleBootParameters, getInteractiveWrapper(), history);
		final LineReaderBuilder lineReaderBuilder = LineReaderBuilder.builder().terminal(terminal).parser(parser).history(history).completer(completer);
		this.lineReader = lineReaderBuilder.build();
	}

	@Override
	public void exitFromInteractiveInterface() {
		this.running = false;
	}

	@Override
	public String getHeader() {
		// The trailing text tells the user how to log out, and highlights "exit" and "CTRL+D" with
		// ANSI sequences only when colored output is on.
		return GarsatorTerminalBean.getInstance().getConsoleHeader(ConsoleBootParameters.INTERACTIVE_HELP_COMMAND,
				ConsoleBootParameters.INTERACTIVE_COMPLETE_JOLLY, ConsoleBootParameters.INTERACTIVE_HISTORY_JOLLY, true,
				ConsoleBootParameters.INTERACTIVE_HISTORY_COMMAND, consoleBootParameters.isColored(),
				"Type " + (consoleBootParameters.isColored() ? "\u001b[35m" : "") + "exit " + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
						+ "or " + (consoleBootParameters.isColored() ? "\u001b[35m" : "") + "CTRL+D " + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
						+ "to logout");
	}

	private InteractiveWrapper getInteractiveWrapper() {
		// The first call creates a wrapper over System.in and System.out with ESC as its escape
		// character; later calls return that same instance.
		if (interactiveWrapper == null) {
			final InteractiveWrapper interactiveWrapper = new InteractiveWrapper();
			interactiveWrapper.setEscapeCharacter('\u001b');
			interactiveWrapper.setInputStream(System.in);
			interactiveWrapper.setOutputStream(System.out);
			this.interactiveWrapper = interactiveWrapper;
		}
		return interactiveWrapper;
	}

	private String getPrompt() {
		// Looked up by the current label on every read, so setPromptLabel or a change stored in
		// the bean takes effect at the next prompt.
		return GarsatorTerminalBean.getInstance().getPrompt(promptLabel, session);
	}

	public void setPromptLabel(final String label) {
		this.promptLabel = label;
	}

	public void startInteractionAndWait() {
		terminal.writer().append(getHeader()).flush();
		// running is checked before each read. A Ctrl+C during readLine arrives as
		// UserInterruptException, which is only logged, so the loop prompts again; any other
		// exception propagates out of this method.
		while (running) {
			try {
				// Blocks until a line is accepted; JLine consults the parser, completer and
				// history built in configureTerminal during this call, and the returned text is
				// only logged here.
				final String line = lineReader.readLine(getPrompt());
				logger.finest("received command " + line);
			} catch (final UserInterruptException e) {
				logger.info("interactive session closed");
			}
		}
	}

}
