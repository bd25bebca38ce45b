/*
 * Splits a command line into words with their offsets, so a caller can find the word under the
 * cursor and tell whether that place expects a label or a value. getListFromCommand does the
 * splitting and labelling; isCursorInside compares a cursor with a word's offsets.
 */
package net.garsator.manage.api.terminal;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a command line with its place in the line. Words are separated by single spaces, and
 * a word in double quotes is one word holding the text between them.
 */
public class CommandWord {

	/**
	 * With emptyWords, a space after a space or at the end of the line starts an empty word, where
	 * the cursor can stand. An empty word right after the command or after a value is where a label
	 * goes, right after a label is where its value goes. For example "set-log-level -l " gives
	 * "set-log-level", "-l" and an empty value word at 17.
	 */
	public static List<CommandWord> getListFromCommand(final String command, final boolean emptyWords) {
		final List<CommandWord> words = new ArrayList<>();
		int start = 0;
		// Looping while start equals the length lets a trailing space, or an empty line, yield a
		// final empty word at the line's end.
		while (start <= command.length()) {
			int end = start;
			if (end < command.length() && command.charAt(end) == '"') {
				// An opening quote skips ahead to the closing one before the space search, so
				// spaces inside quotes do not split the word; without a closing quote the word
				// runs to the end of the line. For the line a "b c" d this gives a at 0 to 1, b c
				// at 2 to 7 and d at 8 to 9.
				end = command.indexOf('"', end + 1);
				end = end < 0 ? command.length() : end + 1;
			}
			end = command.indexOf(' ', end);
			end = end < 0 ? command.length() : end;
			final String text = command.substring(start, end);
			if (emptyWords || !text.isEmpty()) {
				final boolean afterLabel = !words.isEmpty() && words.get(words.size() - 1).isParameterKey();
				// Any word starting with a dash counts as a label; an empty first word is not a
				// label slot.
				final boolean parameterKey = text.startsWith("-") || (text.isEmpty() && !words.isEmpty() && !afterLabel);
				// Quotes are stripped only when the word both starts and ends with one, so a lone
				// quote, or an unterminated quoted word, keeps its quote.
				final boolean quoted = text.length() > 1 && text.startsWith("\"") && text.endsWith("\"");
				words.add(new CommandWord(quoted ? text.substring(1, text.length() - 1) : text, start, end, parameterKey));
			}
			start = end + 1;
		}
		return words;
	}

	private final int end;

	private final boolean parameterKey;

	private final int start;

	private final String word;

	private CommandWord(final String word, final int start, final int end, final boolean parameterKey) {
		this.word = word;
		this.start = start;
		this.end = end;
		this.parameterKey = parameterKey;
	}

	public String getWord() {
		return word;
	}

	/**
	 * The cursor is inside from the first character up to the place right after the last one.
	 */
	public boolean isCursorInside(final int cursorPosition) {
		return cursorPosition >= start && cursorPosition <= end;
	}

	public boolean isParameterKey() {
		return parameterKey;
	}

	@Override
	public String toString() {
		return "[" + start + "-" + end + (parameterKey ? " key " : " ") + word + "]";
	}
}
