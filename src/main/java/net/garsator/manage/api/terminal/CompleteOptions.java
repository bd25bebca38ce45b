/*
 * Immutable reply object: the constructor stores the options together with the command text and
 * cursor index they answer, and the getters hand them back unchanged, so a caller can match a
 * reply to the input that produced it.
 */
package net.garsator.manage.api.terminal;

import net.garsator.rpc.completer.CompleterRecord;

/**
 * A completion reply: the options offered, with the command text and cursor they were computed for.
 */
public class CompleteOptions {

	private final String completeCommand;

	private final int completeCommandCursorPosition;

	private final CompleterRecord[] options;

	public CompleteOptions(final CompleterRecord[] options, final String completeCommand,
			final int completeCommandCursorPosition) {
		this.options = options;
		this.completeCommand = completeCommand;
		this.completeCommandCursorPosition = completeCommandCursorPosition;
	}

	public String getCompleteCommand() {
		return completeCommand;
	}

	public int getCompleteCommandCursorPosition() {
		return completeCommandCursorPosition;
	}

	public CompleterRecord[] getOptions() {
		return options;
	}
}
