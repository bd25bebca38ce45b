/*
 * Bridges JLine tab completion to the Garsator terminal bean. JLine calls complete with the parsed
 * line, and the whole line and cursor position go to the bean for this session. Each returned
 * record then becomes a JLine candidate. Failures never reach JLine: they are swallowed, and
 * logged only when stack traces are enabled.
 */
package net.garsator.client.interactive;

import java.util.List;
import java.util.logging.Logger;

import net.garsator.client.ConsoleBootParameters;
import net.garsator.client.interactive.history.HistoryHandler;
import net.garsator.manage.api.terminal.CompleteOptions;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.rpc.completer.CompleterRecord;
import net.garsator.terminal.GarsatorTerminalBean;
import net.garsator.utils.LogUtils;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;
import org.jline.terminal.Terminal;

public class CompleterHandler implements Completer {

	private static final Logger logger = Logger.getLogger(CompleterHandler.class.getName());

	private final ConsoleBootParameters consoleBootParameters;

	private final HistoryHandler history;
	private final InteractiveHandler interactiveHandler;
	/**
	 * Set once by the constructor; only whether it is null reaches the bean, as the last
	 * completeCommand flag.
	 */
	private InteractiveWrapper interactiveWrapper = null;
	private final String session;
	private final Terminal terminal;

	public CompleterHandler(final String session, final Terminal terminal,
			final InteractiveHandler interactiveHandler, final ConsoleBootParameters consoleBootParameters,
			final InteractiveWrapper interactiveWrapper, final HistoryHandler history) {
		this.session = session;
		this.consoleBootParameters = consoleBootParameters;
		this.terminal = terminal;
		this.interactiveHandler = interactiveHandler;
		this.interactiveWrapper = interactiveWrapper;
		this.history = history;
	}

	@Override
	public void complete(final LineReader reader, final ParsedLine commandLine, final List<Candidate> candidates) {
		try {
			// A null parsed line yields no candidates rather than an error.
			if (commandLine != null) {
				// The bean gets the raw full line and cursor offset rather than JLine's word
				// split, so it works out which word is being completed; the colored flag is passed
				// through unchanged.
				final CompleteOptions completerResponse = GarsatorTerminalBean.getInstance().completeCommand(session, commandLine.line(), commandLine.cursor(),
						consoleBootParameters.isColored(), interactiveWrapper != null);
				for (final CompleterRecord option : completerResponse.getOptions()) {
					// Name becomes the value and summary the display text, with group, description
					// and key passed along. The suffix is null, and complete=true marks each
					// candidate as a whole word.
					candidates.add(new Candidate(option.getCompleterName(), option.getCompleterSummary(), option.getCompleterGroup(), option.getCompleterDescription(),
							null, option.getCompleterKey(), true));
				}
			}
		} catch (final Exception e) {
			// Any exception, even one thrown partway through the loop, ends completion silently,
			// and candidates already added stay in the list.
			if (consoleBootParameters.isStackTrace()) {
				logger.severe(LogUtils.stackTraceToString(e));
			}
		}
	}

	@Override
	public String toString() {
		// Null fields are left out along with their separator. The advanced, colored and
		// stack-trace flags are read live from the boot parameters, and terminal comes last
		// without a trailing comma.
		final StringBuilder builder = new StringBuilder();
		builder.append("CompleterHandler [advanced=");
		builder.append(consoleBootParameters.isAdvanced());
		builder.append(", colored=");
		builder.append(consoleBootParameters.isColored());
		builder.append(", ");
		if (this.history != null) {
			builder.append("history=");
			builder.append(this.history);
			builder.append(", ");
		}
		if (this.interactiveHandler != null) {
			builder.append("interactiveHandler=");
			builder.append(this.interactiveHandler);
			builder.append(", ");
		}
		if (this.interactiveWrapper != null) {
			builder.append("interactiveWrapper=");
			builder.append(this.interactiveWrapper);
			builder.append(", ");
		}
		builder.append("isStacktrace=");
		builder.append(consoleBootParameters.isStackTrace());
		builder.append(", ");
		if (this.session != null) {
			builder.append("session=");
			builder.append(this.session);
			builder.append(", ");
		}
		if (this.terminal != null) {
			builder.append("terminal=");
			builder.append(this.terminal);
		}
		builder.append("]");
		return builder.toString();
	}

}
