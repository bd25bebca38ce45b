/*
 * Implements JLine's History over an in-memory linked list of entries, loaded from and stored to
 * the Garsator farmer's object storage under one fixed key rather than to a history file. attach
 * loads the list when a new reader is set, and add filters lines by the reader's history options
 * before appending. save and write store the list and ask the terminal client controller to save
 * its state. A cursor index relative to offset drives navigation, while index(), get(), first()
 * and last() work in absolute numbers.
 */
package net.garsator.client.interactive.history;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.logging.Logger;

import net.garsator.farmer.GarsatorFarmer;
import net.garsator.farmer.storage.BaseObjectsStorage;

import org.jline.reader.History;
import org.jline.reader.LineReader;
import org.jline.reader.impl.ReaderUtils;
import org.jline.utils.Log;

public class HistoryHandler implements History {

	/**
	 * Serializable, so a stored list can be serialized together with its entries; index is the
	 * absolute number assigned when the entry was added.
	 */
	private static class EntryImpl implements History.Entry, Serializable {

		private static final long serialVersionUID = -5531123884661723381L;

		private final int index;

		private final String line;

		private final Instant time;

		public EntryImpl(final int index, final Instant time, final String line) {
			super();
			this.index = index;
			this.time = time;
			this.line = line;

		}

		@Override
		public int index() {
			return index;
		}

		@Override
		public String line() {
			return line;
		}

		@Override
		public Instant time() {
			return time;
		}

		@Override
		public String toString() {
			return String.format("%d: %s", index, line);
		}
	}

	/**
	 * Every instance uses this one storage key, whatever session is passed to the constructor.
	 */
	private static final String LOCAL_CONSOLE_HISTORY = "local-console-history";

	private static final Logger logger = Logger.getLogger(HistoryHandler.class.getName());

	/**
	 * Cursor relative to offset, ranging from 0 to size(); size() itself is the past-the-end
	 * position, where current() returns an empty string.
	 */
	private int index = 0;

	private LinkedList<History.Entry> items = new LinkedList<History.Entry>();

	/**
	 * Absolute number of the first entry in items; purge resets it to 0.
	 */
	private int offset = 0;

	private LineReader reader;

	private final String storageKey;

	public HistoryHandler(final String session) {
		this.storageKey = LOCAL_CONSOLE_HISTORY;
	}

	@Override
	public void add(final Instant time, String line) {
		Objects.requireNonNull(time);
		Objects.requireNonNull(line);
		// Filters run in order: disabled history, leading-space lines, blank reduction, then a
		// duplicate check against the last entry only. For example, with REDUCE_BLANKS and
		// IGNORE_DUPS set, "  ls " added after "ls" trims to "ls" and is dropped.
		if (ReaderUtils.getBoolean(reader, LineReader.DISABLE_HISTORY, false)) {
			return;
		}
		if (ReaderUtils.isSet(reader, LineReader.Option.HISTORY_IGNORE_SPACE)) {
			if (line.startsWith(" ")) {
				return;
			}
		}
		if (ReaderUtils.isSet(reader, LineReader.Option.HISTORY_REDUCE_BLANKS)) {
			line = line.trim();
		}
		if (ReaderUtils.isSet(reader, LineReader.Option.HISTORY_IGNORE_DUPS)) {
			if (!items.isEmpty() && line.equals(items.getLast().line())) {
				return;
			}
		}

		internalAdd(time, line);

		// With HISTORY_INCREMENTAL every accepted line is saved at once; a failure is only logged,
		// and the line stays in memory.
		if (ReaderUtils.isSet(reader, LineReader.Option.HISTORY_INCREMENTAL)) {
			try {
				save();
			} catch (final IOException e) {
				Log.warn("Failed to save history", e);
			}
		}
	}

	@Override
	public void append(final Path file, final boolean incremental) throws IOException {
		// Stores the whole list under the key, whatever file is given; unlike save and write, it
		// does not ask the controller to save its state.
		internalWrite(incremental);
	}

	@Override
	public void attach(final LineReader reader) {
		// Reloads only when a different reader is attached. If loading fails the error is logged
		// and the previous list stays; otherwise moveToEnd puts the cursor past the last entry.
		if (this.reader != reader) {
			this.reader = reader;
			try {
				load();
				moveToEnd();
			} catch (final IllegalArgumentException | IOException e) {
				logger.severe("Failed to load history" + e.toString());
			}
		}
	}

	@Override
	public String current() {
		if (index >= size()) {
			return "";
		}
		return items.get(index).line();
	}

	private void deleteDatas() {
		getStorageProvider().remove(storageKey);
	}

	@Override
	public int first() {
		return offset;
	}

	private void forceSaveDatas() {
		GarsatorFarmer.getInstance().getTerminalClientController().saveStateToBase64Format();
	}

	@Override
	public String get(final int index) {
		// Converts the absolute number to a list position; with offset 0 and 3 entries, get(3)
		// gives idx 3 and throws.
		final int idx = index - offset;
		if ((idx >= items.size()) || (idx < 0)) {
			throw new IllegalArgumentException("IndexOutOfBounds: Index:" + idx + ", Size:" + items.size());
		}
		return items.get(idx).line();
	}

	public String getCommandHistory(final boolean colored) {
		final StringBuilder sb = new StringBuilder();
		sb.append("commands history\n\n");
		for (final Entry item : items) {
			// Casts every entry to EntryImpl, so a loaded list holding any other Entry type raises
			// ClassCastException. Each line renders as the index, a tab, "[time] -> " and the
			// command.
			final EntryImpl line = (EntryImpl) item;
			sb.append(line.index + "\t" + "[" + line.time + "] -> " + (colored ? "\u001b[31m" : "") + line.line + (colored ? "\u001b[0m" : "")
					+ "\n");
		}
		return sb.toString();
	}

	private BaseObjectsStorage getStorageProvider() {
		return GarsatorFarmer.getInstance().getTerminalClientController().getStorage();
	}

	@Override
	public int index() {
		return offset + index;
	}

	private void internalAdd(final Instant time, final String line) {
		internalAdd(time, line, false);
	}

	private void internalAdd(final Instant time, final String line, final boolean checkDuplicates) {
		// The new entry's absolute index is offset plus the current size; with offset 0 and 3
		// entries, it gets 3.
		final History.Entry entry = new EntryImpl(offset + items.size(), time, line);
		// When checking, a line that matches any held entry once both are trimmed is dropped, not
		// just a match with the last entry.
		if (checkDuplicates) {
			for (final History.Entry e : items) {
				if (e.line().trim().equals(line.trim())) {
					return;
				}
			}
		}
		items.add(entry);
	}

	@SuppressWarnings("unchecked")
	private void internalRead(final boolean checkDuplicates) {
		final LinkedList<History.Entry> storageDatas = (LinkedList<History.Entry>) getStorageProvider().getValue(storageKey);
		// Replaces the list outright; if nothing is stored under the key, the result is an empty
		// list.
		items = storageDatas != null ? storageDatas : new LinkedList<History.Entry>();
	}

	private void internalWrite(final boolean incremental) {
		// Stores the items list object itself under the key.
		getStorageProvider().setValue(storageKey, items);
	}

	@Override
	public ListIterator<Entry> iterator(final int index) {
		// Takes an absolute index and converts it to a list position before creating the iterator.
		return items.listIterator(index - offset);
	}

	@Override
	public int last() {
		// When the list is empty this is offset - 1.
		return offset + items.size() - 1;
	}

	@Override
	public void load() throws IOException {
		internalRead(false);
	}

	@Override
	public boolean moveTo(int index) {
		// Converts from absolute first; an out-of-range target leaves the cursor where it was and
		// returns false.
		index -= offset;
		if ((index >= 0) && (index < size())) {
			this.index = index;
			return true;
		}
		return false;
	}

	@Override
	public void moveToEnd() {
		index = size();
	}

	@Override
	public boolean moveToFirst() {
		// Returns false when the list is empty or the cursor is already on the first entry.
		if ((size() > 0) && (index != 0)) {
			index = 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean moveToLast() {
		final int lastEntry = size() - 1;
		if ((lastEntry >= 0) && (lastEntry != index)) {
			index = size() - 1;
			return true;
		}
		return false;
	}

	@Override
	public boolean next() {
		// May step onto size(), the past-the-end position, but no further.
		if (index >= size()) {
			return false;
		}
		index++;
		return true;
	}

	@Override
	public boolean previous() {
		if (index <= 0) {
			return false;
		}
		index--;
		return true;
	}

	@Override
	public void purge() throws IOException {
		// Removes the stored value, then empties the in-memory list.
		offset = 0;
		index = 0;
		deleteDatas();
		items.clear();
	}

	@Override
	public void read(final Path file, final boolean checkDuplicates) throws IOException {
		internalRead(checkDuplicates);
	}

	@Override
	public void resetIndex() {
		// Pulls the cursor back after the list shrinks; for example, index 5 with 3 items becomes
		// 3, the past-the-end position.
		index = Math.min(index, items.size());
	}

	@Override
	public void save() throws IOException {
		internalWrite(false);
		// After storing the list, asks the terminal client controller to save its state.
		forceSaveDatas();
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public void write(final Path file, final boolean incremental) throws IOException {
		internalWrite(incremental);
		forceSaveDatas();
	}

}
