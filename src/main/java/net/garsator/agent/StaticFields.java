/*
 * Builds both default paths from a literal "~" and the platform separator, nesting storage inside
 * the configuration path, as ~/.garsator-console/storage on Unix.
 */
package net.garsator.agent;

import java.io.File;

/**
 * Default paths of the console's files; "~" followed by the separator stands for the home
 * directory.
 */
public class StaticFields {

	public static final String DEFAULT_CONFIGURATION_FILE_PATH = "~" + File.separator + ".garsator-console";

	public static final String DEFAULT_STORAGE_FILE_PATH = DEFAULT_CONFIGURATION_FILE_PATH + File.separator + "storage";
}
