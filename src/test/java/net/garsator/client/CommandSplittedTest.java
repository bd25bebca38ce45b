/*
 * Checks how CommandSplitted divides console arguments into global flags, the command word and the
 * command's own parameters after the -- separator, with each result string ending in a space.
 */
package net.garsator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CommandSplittedTest {

	@Test
	void splitsGlobalOptionsFromCommandParametersAroundTheDoubleDash() {
		final CommandSplitted splitted = new CommandSplitted(new String[] { "-x", "status", "--", "--all", "yes" });
		assertEquals("status", splitted.getCommandWord());
		assertEquals("-x status ", splitted.getGlobalDetails());
		assertEquals("status --all yes ", splitted.getCommandDetails());
		assertEquals("-x status -- --all yes ", splitted.getCompleteCommand());
		// When every word starts with a dash, there is no command word.
		assertNull(new CommandSplitted(new String[] { "-x", "-a" }).getCommandWord());
		// A command word placed after -- still starts the command details.
		assertEquals("status --all ", new CommandSplitted(new String[] { "-x", "--", "status", "--all" }).getCommandDetails());
	}
}
