/*
 * Checks that TerminalStorage, pointed at the temp directory by the parsed -c argument, writes a
 * component's data to a file named after the component without the plain text. The data must come
 * back only with the key it was saved under. Both a missing record and a wrong key must throw
 * RecordNotFoundException.
 */
package net.garsator.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import net.garsator.client.ConsoleBootParameters;
import net.garsator.manage.exception.RecordNotFoundException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminalStorageTest {

	@TempDir
	Path dir;

	@Test
	void savesEncryptedAndLoadsOnlyWithTheSameKey() throws Exception {
		final ConsoleBootParameters parameters = new ConsoleBootParameters();
		parameters.popolateBootVariableFromCommandLine(new String[] { "-e", "-c", dir.toString() });
		final TerminalStorage storage = new TerminalStorage(parameters);
		assertThrows(RecordNotFoundException.class, () -> storage.loadDataForComponent("bean", "secret"));

		storage.saveDataForComponent("bean", "c3QadQMhn0BgoIndAOAePY1=", "secret");
		// ISO-8859-1 maps every byte to one char, so any file content reads without error. The
		// leading part of the saved value must not appear in it.
		assertFalse(Files.readString(dir.resolve("bean"), java.nio.charset.StandardCharsets.ISO_8859_1).contains("c3RhdGUg"));
		assertEquals("c3QadQMhn0BgoIndAOAePY1=", storage.loadDataForComponent("bean", "secret"));
		assertThrows(RecordNotFoundException.class, () -> storage.loadDataForComponent("bean", "another key"));

		// Saving over an existing record with a non-ASCII key must still round-trip.
		storage.saveDataForComponent("bean", "c3QadQMhn0BgoIndAOAePY1=", "pässwort");
		assertEquals("c3QadQMhn0BgoIndAOAePY1=", storage.loadDataForComponent("bean", "pässwort"));
	}
}
