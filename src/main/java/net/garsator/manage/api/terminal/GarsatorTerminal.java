/*
 * Contract the console drives, keyed by a session string on every per-session call. Completion
 * returns CompleteOptions, elaborateCommand runs one command line and returns its text, and the
 * header, help and prompt methods build display text.
 */
package net.garsator.manage.api.terminal;

import java.lang.reflect.InvocationTargetException;

import net.garsator.manage.exception.GarsatorCommandException;

/**
 * The console's terminal: completion, help, command execution and prompts, each for a session.
 */
public interface GarsatorTerminal {

	CompleteOptions completeCommand(String session, String completeCommand, int cursorPosition, boolean colored,
			boolean interactiveConsole) throws GarsatorCommandException;

	/**
	 * Same completion, but the point to complete is given by a marker string instead of a cursor
	 * index.
	 */
	CompleteOptions completeCommand(String session, String completeCommand, String jollyCharacter, boolean colored,
			boolean interactiveConsole) throws GarsatorCommandException;

	/**
	 * Besides GarsatorCommandException it declares the reflective exceptions of Method.invoke, so
	 * callers must handle those too.
	 */
	String elaborateCommand(String session, String completeCommand, boolean colored,
			InteractiveWrapper interactiveWrapper)
			throws GarsatorCommandException, IllegalAccessException, IllegalArgumentException, InvocationTargetException;

	String getConsoleHeader(String helpCommand, String completeJollyCharacter, String historyJollyCharacter,
			boolean activeHistory, String historyCommand, boolean colored, String lastLine);

	String getHelp(String session, String helpHeader, String completeCommand, boolean advanced, boolean colored,
			boolean isInteractiveSession);

	String getPrompt(String label, String session);

	String getSessionFromThread();

	void setPrompt(String promptLabel, String session, String prompt);
}
