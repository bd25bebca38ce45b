/*
 * Collects the console client's startup settings from three layers: environment variables at
 * construction, then command-line flags and a boot.conf file in the configuration directory during
 * popolateBootVariableFromCommandLine. Each layer overwrites only the fields it names, and the
 * getters expose the result. Flags are matched as whole tokens in a short or long form, and value
 * flags take the token that follows. Certificate and key file paths are read into PEM strings.
 * getGarsatorManagementClient then builds a management REST client from a file pair or a PEM pair,
 * and getConfigPath resolves the configuration directory and creates it when it is missing.
 */
package net.garsator.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.ConfigurationException;

import net.garsator.agent.StaticFields;
import net.garsator.client.rest.GarsatorManagementClient;
import net.garsator.utils.LogUtils;
import net.garsator.utils.StaticUtils;

public class ConsoleBootParameters {

	/**
	 * Name of the key=value file looked up inside the resolved configuration directory. Both
	 * popolateBootVariableFromCommandLine and loadParametersFromFile join it to getConfigPath()
	 * with the platform file separator.
	 */
	public static final String BOOT_CONF = "boot.conf";

	public static final String INTERACTIVE_COMPLETE_JOLLY = "TAB";

	public static final String INTERACTIVE_HELP_COMMAND = "help";

	public static final String INTERACTIVE_HISTORY_COMMAND = "history";

	public static final String INTERACTIVE_HISTORY_JOLLY = "CTRL-R";

	private static final Logger logger = Logger.getLogger(ConsoleBootParameters.class.getName());

	/**
	 * Scans the whole array and overwrites index on each hit, so it returns the position of the
	 * last exact match, not the first, and -1 when nothing matches. For {"-c","a","-c","b"} and
	 * "-c" it returns 2. A null element in the array makes equals throw NullPointerException.
	 */
	private static final int findIndex(String[] arr, String searchString) {
		int index = -1;
		int counter = 0;
		for (String s : arr) {
			if (s.equals(searchString))
				index = counter;
			counter = counter + 1;
		}
		return index;
	}

	/**
	 * Copies the array into a new mutable ArrayList in the same order so the flag checks can use
	 * contains(). An empty array gives an empty list, and a null array throws NullPointerException
	 * in the for-each.
	 */
	public static final List<String> getListFromArray(String[] args) {
		List<String> listArray = new ArrayList<String>();
		for (String s : args) {
			listArray.add(s);
		}
		return listArray;
	}

	/**
	 * May start with "~" plus the file separator, which getConfigPath expands. It is replaced by
	 * the environment, by -c with a value, or by a garsator-configuration line in boot.conf.
	 */
	private String configPath = StaticFields.DEFAULT_CONFIGURATION_FILE_PATH;

	/**
	 * When true, checkLogLevel prints its error and returns instead of ending the JVM with status
	 * 11.
	 */
	private boolean disableSystemExit = false;

	private boolean isAdvanced = false;

	private boolean isColored = true;

	private boolean isHelpCalled = false;

	private boolean isInteractiveSupported = true;

	private boolean isStackTrace = false;

	/**
	 * Set from the environment, boot.conf or -t/--complete. When -t turns it on,
	 * popolateBootVariableFromCommandLine also switches logging off.
	 */
	private boolean isToComplete = false;

	private String jollyCharacter = "?";

	private String operatorCaChainFile = null;

	private String operatorCaChainPem = null;

	private String operatorCertFile = null;

	private String operatorCertPem = null;

	private String operatorKeyFile = null;

	private String operatorKeyPem = null;

	/**
	 * Passed to both client builds. Only the environment, -b or the setter change it, never
	 * boot.conf.
	 */
	private String operatorUrlBase = "https://operator.example";

	private String storageConfigPath = StaticFields.DEFAULT_STORAGE_FILE_PATH;

	/**
	 * Kept unless the environment, boot.conf, the setter-free path of a -k with a following value,
	 * or nothing else replaces it; a bare -k with no value leaves it as it is.
	 */
	private String storageEncryptionKey = "<storage-encryption-key>";
	
	/**
	 * Passed unchanged to the client. Only the environment, -j or the setter change it.
	 */
	private boolean trustAllCertificate = false;

	/**
	 * Environment values are applied here, so they form the base layer that
	 * popolateBootVariableFromCommandLine later overrides.
	 */
	public ConsoleBootParameters() {
		loadParametersFromSystemEnviroments();
	}

	/**
	 * Runs first in popolateBootVariableFromCommandLine, so disableSystemExit and isStackTrace
	 * here reflect only the environment; an -e or -s on the same command line has not been applied
	 * yet. Any exception from changeLogLevel is logged and printed, then ends the process with
	 * status 11 unless exit is disabled. A -l with no value after it gives null and leaves the
	 * level alone.
	 */
	private void checkLogLevel(String[] args) {
		try {
			String newLogLevel = extractValueForFlags(args, "-l", "--loglevel");
			if (newLogLevel != null && !newLogLevel.isEmpty()) {
				StaticUtils.changeLogLevel(newLogLevel);
			}
		} catch (Exception exConf) {
			String errMsg = "problem with log level setting [" + exConf.getMessage() + "]";
			logger.warning(errMsg);
			System.out.println(errMsg);
			if (isStackTrace()) {
				exConf.printStackTrace();
			}
			if (!isDisableSystemExit()) {
				System.exit(11);
			}
		}
	}

	/**
	 * Gives false for null or empty strings before Paths.get is reached, and false when nothing
	 * exists at the path. A directory counts as existing.
	 */
	private boolean checkStringAndFileExists(String filePath) {
		return filePath != null && !filePath.isEmpty() && Files.exists(Paths.get(filePath));
	}

	/**
	 * True only when -e or --disable-exit appears as a whole token, so "-ex" or
	 * "--disable-exit=true" do not match. The same token rule holds for every boolean flag check
	 * below.
	 */
	private boolean disableSystemExit(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-e") || argsList.contains("--disable-exit")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the argument right after the flag, or null if neither flag is present or the flag is
	 * the last argument. When both forms appear, the long form wins.
	 */
	private String extractValueForFlags(String[] args, String shortFlag, String longFlag) {
		String valueResult = null;
		List<String> argsList = getListFromArray(args);
		if (argsList.contains(shortFlag) || argsList.contains(longFlag)) {
			int position = findIndex(args, longFlag);
			if (position == -1) {
				position = findIndex(args, shortFlag);
			}
			// For {"-l","fine"} the position is 0 and the value is "fine". For {"-l"}, 0+1 is not
			// below length 1, so the result is null. The next token is taken as is, so {"-c","-s"}
			// yields "-s".
			valueResult = position + 1 < args.length ? args[position + 1] : null;
		}
		return valueResult;
	}

	/**
	 * Builds a new client on every call. The file pair goes through createClient; if both PEM
	 * strings are also set, the second build replaces the first, so the PEM pair wins. The CA
	 * chain may be null and is passed through. Returns null when neither pair is complete or when
	 * a listed exception is thrown, which is only logged.
	 */
	public GarsatorManagementClient getGarsatorManagementClient() {
		GarsatorManagementClient reply = null;
		try {
			if ((operatorCertFile != null) && (operatorKeyFile != null)) {
				reply = GarsatorManagementClient.createClient(getOperatorUrlBase(), operatorCaChainFile,
						operatorCertFile, operatorKeyFile, trustAllCertificate);
			}
			if ((operatorCertPem != null) && (operatorKeyPem != null)) {
				reply = new GarsatorManagementClient(getOperatorUrlBase(), operatorCaChainPem, operatorCertPem,
						operatorKeyPem, trustAllCertificate);
			}
		} catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException | CertificateException
				| IOException e) {
			logger.warning(
					"creating operator client " + (isStackTrace ? " " + LogUtils.stackTraceToString(e) : ""));
		}
		return reply;
	}

	/**
	 * Every occurrence of "~" followed by the separator becomes the home directory plus separator,
	 * so "~/.garsator" with home "/home/u" becomes "/home/u/.garsator". A bare "~" is left alone.
	 * A call creates the directory tree if it is missing, so even the boot.conf existence check
	 * has this side effect. A failed creation is logged, and the path is still returned.
	 */
	public String getConfigPath() {
		Path path = Paths.get(configPath.replace("~" + System.getProperty("file.separator"),
				System.getProperty("user.home") + System.getProperty("file.separator")));
		if (!Files.exists(path)) {
			try {
				Files.createDirectories(path);
			} catch (IOException e) {
				logger.severe("creating directory " + path.toAbsolutePath().toString()
						+ (isStackTrace ? " " + LogUtils.stackTraceToString(e) : ""));
			}
		}
		return path.toAbsolutePath().toString();
	}

	private String getConfigPathFromArgs(String[] args) {
		return extractValueForFlags(args, "-c", "--configuration");
	}

	public String getJollyCharacter() {
		return jollyCharacter;
	}

	public String getOperatorCaChainFile() {
		return operatorCaChainFile;
	}

	private String getOperatorCaChainFileFromArgs(String[] args) {
		return extractValueForFlags(args, "-z", "--operator-ca-file");
	}

	public String getOperatorCaChainPem() {
		return operatorCaChainPem;
	}

	private String getOperatorCaChainPemFromArgs(String[] args) {
		return extractValueForFlags(args, "-Z", "--operator-ca-pem");
	}

	public String getOperatorCertFile() {
		return operatorCertFile;
	}

	private String getOperatorCertFileFromArgs(String[] args) {
		return extractValueForFlags(args, "-r", "--operator-cert-file");
	}

	public String getOperatorCertPem() {
		return operatorCertPem;
	}

	private String getOperatorCertPemFromArgs(String[] args) {
		return extractValueForFlags(args, "-R", "--operator-cert-pem");
	}

	public String getOperatorKeyFile() {
		return operatorKeyFile;
	}

	private String getOperatorKeyFileFromArgs(String[] args) {
		return extractValueForFlags(args, "-u", "--operator-key-file");
	}

	public String getOperatorKeyPem() {
		return operatorKeyPem;
	}

	private String getOperatorKeyPemFromArgs(String[] args) {
		return extractValueForFlags(args, "-U", "--operator-key-pem");
	}

	public String getOperatorUrlBase() {
		return operatorUrlBase;
	}

	private String getOperatorUrlBaseFromArgs(String[] args) {
		return extractValueForFlags(args, "-b", "--operator-base-url");
	}

	public String getStorageConfigPath() {
		return storageConfigPath;
	}

	private String getStorageConfigPathFromArgs(String[] args) {
		return extractValueForFlags(args, "-n", "--storage-file");
	}

	public String getStorageEncryptionKey() {
		return storageEncryptionKey;
	}

	private String getStorageEncryptionKeyFromArgs(String[] args) {
		return extractValueForFlags(args, "-k", "--storage-encryption-key");
	}

	public boolean isAdvanced() {
		return isAdvanced;
	}

	private final boolean isAdvanced(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-a") || argsList.contains("--advanced")) {
			return true;
		}
		return false;
	}

	public boolean isColored() {
		return isColored;
	}

	/**
	 * Inverted logic: returns false when -x/--not-colored is present.
	 * popolateBootVariableFromCommandLine calls it only then, so the flag always turns colour off.
	 */
	private boolean isColored(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-x") || argsList.contains("--not-colored")) {
			return false;
		}
		return true;
	}

	private final boolean isCompleteRequest(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-t") || argsList.contains("--complete")) {
			return true;
		}
		return false;
	}

	public boolean isDisableSystemExit() {
		return disableSystemExit;
	}

	public boolean isHelpCalled() {
		return isHelpCalled;
	}

	private final boolean isHelpCalled(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-h") || argsList.contains("--help")) {
			return true;
		}
		return false;
	}

	public boolean isInteractiveSupported() {
		return isInteractiveSupported;
	}

	/**
	 * Same inversion as isColored: the caller runs it only when -i/--not-interactive is present,
	 * so the result is always false there.
	 */
	private boolean isInteractiveSupported(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-i") || argsList.contains("--not-interactive")) {
			return false;
		}
		return true;
	}

	public boolean isStackTrace() {
		return isStackTrace;
	}

	private final boolean isStackTrace(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-s") || argsList.contains("--stacktrace")) {
			return true;
		}
		return false;
	}

	public boolean isToComplete() {
		return isToComplete;
	}
	public boolean isTrustAllCertificate() {
		return trustAllCertificate;
	}
	private boolean isTrustAllCertificate(String[] args) {
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-j") || argsList.contains("--trust-all-server-certificates")) {
			return true;
		}
		return false;
	}

	/**
	 * Each line with a '=' is matched by key prefix; its value is all the text after the first
	 * '=', maybe empty. Lines with no '=' are skipped. The base URL and trust-all setting are never
	 * read from this file.
	 */
	private void loadParametersFromFile() {
		try {
			Path path = Paths.get(
					getConfigPath() + System.getProperty("file.separator") + BOOT_CONF);
			if (Files.exists(path)) {
				Stream<String> lines = Files.lines(path);
				// Each line containing "=" is tested against every key, and a later line for the
				// same key overwrites an earlier one. Values are not trimmed, so
				// "garsator-advanced = true" matches the key, but Boolean.valueOf(" true") gives
				// false.
				for (String line : lines.filter(line -> line.contains("=")).toArray(String[]::new)) {
					if (line.startsWith("garsator-advanced")) {
						// Boolean.valueOf accepts only "true" in any letter case. Any other value,
						// including an empty one, gives false.
						isAdvanced = Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-complete")) {
						isToComplete = Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-configuration")) {
						// Changing configPath here affects only later getConfigPath calls; the
						// boot.conf already being read is not switched.
						configPath = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-disable-exit")) {
						disableSystemExit = Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-help")) {
						isHelpCalled = Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-not-colored")) {
						// The key names the negative setting, so its value is inverted:
						// garsator-not-colored=true sets isColored to false.
						isColored = !Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-not-interactive")) {
						isInteractiveSupported = !Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-operator-ca-file")) {
						operatorCaChainFile = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-operator-ca-pem")) {
						operatorCaChainPem = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-operator-cert-file")) {
						operatorCertFile = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-operator-cert-pem")) {
						operatorCertPem = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-operator-key-file")) {
						operatorKeyFile = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-operator-key-pem")) {
						operatorKeyPem = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-stacktrace")) {
						isStackTrace = Boolean.valueOf(line.split("=", 2)[1]);
					}
					if (line.startsWith("garsator-storage-encryption-key")) {
						storageEncryptionKey = line.split("=", 2)[1];
					}
					if (line.startsWith("garsator-storage-file")) {
						storageConfigPath = line.split("=", 2)[1];
					}
				}
				lines.close();
			}
		} catch (IOException e) {
			if(isStackTrace()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Variable names use the same hyphenated keys as boot.conf, plus the base URL and trust-all
	 * setting. Only variables that are set are applied, and an empty value still overrides: it
	 * gives false for booleans and "" for strings.
	 */
	private void loadParametersFromSystemEnviroments() {
		if (System.getenv("garsator-trust-all-server-certificates") != null) {
			trustAllCertificate = Boolean.valueOf(System.getenv("garsator-trust-all-server-certificates"));
		}
		if (System.getenv("garsator-advanced") != null) {
			isAdvanced = Boolean.valueOf(System.getenv("garsator-advanced"));
		}
		if (System.getenv("garsator-complete") != null) {
			isToComplete = Boolean.valueOf(System.getenv("garsator-complete"));
		}
		if (System.getenv("garsator-configuration") != null) {
			configPath = System.getenv("garsator-configuration");
		}
		if (System.getenv("garsator-disable-exit") != null) {
			disableSystemExit = Boolean.valueOf(System.getenv("garsator-disable-exit"));
		}
		if (System.getenv("garsator-help") != null) {
			isHelpCalled = Boolean.valueOf(System.getenv("garsator-help"));
		}
		if (System.getenv("garsator-not-colored") != null) {
			isColored = !Boolean.valueOf(System.getenv("garsator-not-colored"));
		}
		if (System.getenv("garsator-not-interactive") != null) {
			isInteractiveSupported = !Boolean.valueOf(System.getenv("garsator-not-interactive"));
		}
		if (System.getenv("garsator-operator-ca-file") != null) {
			operatorCaChainFile = System.getenv("garsator-operator-ca-file");
		}
		if (System.getenv("garsator-operator-base-url") != null) {
			operatorUrlBase = System.getenv("garsator-operator-base-url");
		}
		if (System.getenv("garsator-operator-ca-pem") != null) {
			operatorCaChainPem = System.getenv("garsator-operator-ca-pem");
		}
		if (System.getenv("garsator-operator-cert-file") != null) {
			operatorCertFile = System.getenv("garsator-operator-cert-file");
		}
		if (System.getenv("garsator-operator-cert-pem") != null) {
			operatorCertPem = System.getenv("garsator-operator-cert-pem");
		}
		if (System.getenv("garsator-operator-key-file") != null) {
			operatorKeyFile = System.getenv("garsator-operator-key-file");
		}
		if (System.getenv("garsator-operator-key-pem") != null) {
			operatorKeyPem = System.getenv("garsator-operator-key-pem");
		}
		if (System.getenv("garsator-stacktrace") != null) {
			isStackTrace = Boolean.valueOf(System.getenv("garsator-stacktrace"));
		}
		if (System.getenv("garsator-storage-encryption-key") != null) {
			storageEncryptionKey = System.getenv("garsator-storage-encryption-key");
		}
		if (System.getenv("garsator-storage-file") != null) {
			storageConfigPath = System.getenv("garsator-storage-file");
		}
	}

	/**
	 * Applies command-line flags over the environment values, with boot.conf read in the middle.
	 * -j, -s, -x and -c are applied before the file, so -c can choose its directory, but file
	 * entries for stacktrace, colour and configuration then replace them. Every flag handled after
	 * the file overrides it. The getters reflect command-line values only after this has run.
	 */
	public void popolateBootVariableFromCommandLine(String[] args) {
		checkLogLevel(args);
		List<String> argsList = getListFromArray(args);
		if (argsList.contains("-j") || argsList.contains("--trust-all-server-certificates")) {
			trustAllCertificate = isTrustAllCertificate(args);
		}
		if (argsList.contains("-s") || argsList.contains("--stacktrace")) {
			isStackTrace = isStackTrace(args);
		}
		if (argsList.contains("-x") || argsList.contains("--not-colored")) {
			isColored = isColored(args);
		}
		if (argsList.contains("-c") || argsList.contains("--configuration")) {
			// a -c with no value after it keeps the earlier path, as -k keeps the earlier key
			configPath = Objects.requireNonNullElse(getConfigPathFromArgs(args), configPath);
		}
		// The file is read only if it exists in the directory chosen so far. getConfigPath is
		// evaluated here and creates that directory as a side effect.
		if (checkStringAndFileExists(
				getConfigPath() + System.getProperty("file.separator") + BOOT_CONF)) {
			loadParametersFromFile();
		}
		if (argsList.contains("-t") || argsList.contains("--complete")) {
			isToComplete = isCompleteRequest(args);
			if (isToComplete) {
				// Turning completion on also switches logging off. A ConfigurationException is
				// printed, and the run goes on.
				try {
					StaticUtils.changeLogLevel("off");
				} catch (ConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
		if (argsList.contains("-e") || argsList.contains("--disable-exit")) {
			disableSystemExit = disableSystemExit(args);
		}
		if (argsList.contains("-h") || argsList.contains("--help")) {
			isHelpCalled = isHelpCalled(args);
		}
		if (argsList.contains("-a") || argsList.contains("--advanced")) {
			isAdvanced = isAdvanced(args);
		}
		if (argsList.contains("-i") || argsList.contains("--not-interactive")) {
			isInteractiveSupported = isInteractiveSupported(args);
		}
		// Unlike -c and -k, the flags -b, -z, -r, -u, -Z, -R, -U and -n assign the extractor
		// result directly, so such a flag as the last token sets its field to null.
		if (argsList.contains("-b") || argsList.contains("--operator-base-url")) {
			operatorUrlBase = getOperatorUrlBaseFromArgs(args);
		}
		if (argsList.contains("-z") || argsList.contains("--operator-ca-file")) {
			operatorCaChainFile = getOperatorCaChainFileFromArgs(args);
		}
		if (argsList.contains("-r") || argsList.contains("--operator-cert-file")) {
			operatorCertFile = getOperatorCertFileFromArgs(args);
		}
		if (argsList.contains("-u") || argsList.contains("--operator-key-file")) {
			operatorKeyFile = getOperatorKeyFileFromArgs(args);
		}
		// Certificate files named by any source are read into the matching PEM fields, which is
		// why getGarsatorManagementClient usually takes the PEM branch. Lines are joined with the
		// platform separator, so a trailing newline is dropped. A read error leaves the earlier
		// PEM value in place.
		if(checkStringAndFileExists(operatorCaChainFile)) {
			try {
				operatorCaChainPem = Files
						.readAllLines(Paths
								.get(operatorCaChainFile))
						.stream()
						.collect(Collectors.joining(System.lineSeparator()));
			} catch (IOException e) {
				if(isStackTrace()) {
					e.printStackTrace();
				}
			}
		}
		if(checkStringAndFileExists(operatorCertFile)) {
			try {
				operatorCertPem = Files
						.readAllLines(Paths
								.get(operatorCertFile))
						.stream()
						.collect(Collectors.joining(System.lineSeparator()));
			} catch (IOException e) {
				if(isStackTrace()) {
					e.printStackTrace();
				}
			}
		}
		if(checkStringAndFileExists(operatorKeyFile)) {
			try {
				operatorKeyPem = Files
						.readAllLines(Paths
								.get(operatorKeyFile))
						.stream()
						.collect(Collectors.joining(System.lineSeparator()));
			} catch (IOException e) {
				if(isStackTrace()) {
					e.printStackTrace();
				}
			}
		}
		// These run after the file reads, so a PEM given with -Z, -R or -U replaces any contents
		// just read from a file named by -z, -r, -u, the environment or boot.conf.
		if (argsList.contains("-Z") || argsList.contains("--operator-ca-pem")) {
			operatorCaChainPem = getOperatorCaChainPemFromArgs(args);
		}
		if (argsList.contains("-R") || argsList.contains("--operator-cert-pem")) {
			operatorCertPem = getOperatorCertPemFromArgs(args);
		}
		if (argsList.contains("-U") || argsList.contains("--operator-key-pem")) {
			operatorKeyPem = getOperatorKeyPemFromArgs(args);
		}
		if (argsList.contains("-k") || argsList.contains("--storage-encryption-key")) {
			storageEncryptionKey = Objects.requireNonNullElse(getStorageEncryptionKeyFromArgs(args), storageEncryptionKey);
		}
		if (argsList.contains("-n") || argsList.contains("--storage-file")) {
			storageConfigPath = getStorageConfigPathFromArgs(args);
		}
	}

	/**
	 * Setters write the field directly with no parsing or file reading. Setting a file path after
	 * popolateBootVariableFromCommandLine does not refresh the matching PEM field.
	 */
	public void setAdvanced(boolean isAdvanced) {
		this.isAdvanced = isAdvanced;
	}

	public void setColored(boolean isColored) {
		this.isColored = isColored;
	}

	public void setDisableSystemExit(boolean disableSystemExit) {
		this.disableSystemExit = disableSystemExit;
	}

	public void setHelpCalled(boolean isHelpCalled) {
		this.isHelpCalled = isHelpCalled;
	}

	public void setJollyCharacter(String jollyCharacter) {
		this.jollyCharacter = jollyCharacter;
	}

	public void setOperatorCaChainFile(String operatorCaChainFile) {
		this.operatorCaChainFile = operatorCaChainFile;
	}

	public void setOperatorCaChainPem(String operatorCaChainPem) {
		this.operatorCaChainPem = operatorCaChainPem;
	}

	public void setOperatorCertFile(String operatorCertFile) {
		this.operatorCertFile = operatorCertFile;
	}

	public void setOperatorCertPem(String operatorCertPem) {
		this.operatorCertPem = operatorCertPem;
	}

	public void setOperatorKeyFile(String operatorKeyFile) {
		this.operatorKeyFile = operatorKeyFile;
	}

	public void setOperatorKeyPem(String operatorKeyPem) {
		this.operatorKeyPem = operatorKeyPem;
	}

	public void setOperatorUrlBase(String operatorUrlBase) {
		this.operatorUrlBase = operatorUrlBase;
	}

	public void setStackTrace(boolean isStackTrace) {
		this.isStackTrace = isStackTrace;
	}

	public void setToComplete(boolean isToComplete) {
		this.isToComplete = isToComplete;
	}
	public void setTrustAllCertificate(boolean trustAllCertificate) {
		this.trustAllCertificate = trustAllCertificate;
	}

	/**
	 * Lists the configuration path, the boolean flags, the non-null file paths and the CA and
	 * certificate PEMs. operatorKeyPem, operatorUrlBase, storageEncryptionKey and
	 * trustAllCertificate are never included. When storageConfigPath is null, the text ends with
	 * ", ]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConsoleBootParameters [");
		if (configPath != null) {
			builder.append("configPath=");
			builder.append(configPath);
			builder.append(", ");
		}
		builder.append("disableSystemExit=");
		builder.append(disableSystemExit);
		builder.append(", isAdvanced=");
		builder.append(isAdvanced);
		builder.append(", isColored=");
		builder.append(isColored);
		builder.append(", isHelpCalled=");
		builder.append(isHelpCalled);
		builder.append(", isInteractiveSupported=");
		builder.append(isInteractiveSupported);
		builder.append(", isStackTrace=");
		builder.append(isStackTrace);
		builder.append(", isToComplete=");
		builder.append(isToComplete);
		builder.append(", ");
		if (jollyCharacter != null) {
			builder.append("jollyCharacter=");
			builder.append(jollyCharacter);
			builder.append(", ");
		}
		if (operatorCaChainFile != null) {
			builder.append("operatorCaChainFile=");
			builder.append(operatorCaChainFile);
			builder.append(", ");
		}
		if (operatorCaChainPem != null) {
			builder.append("operatorCaChainPem=");
			builder.append(operatorCaChainPem);
			builder.append(", ");
		}
		if (operatorCertFile != null) {
			builder.append("operatorCertFile=");
			builder.append(operatorCertFile);
			builder.append(", ");
		}
		if (operatorCertPem != null) {
			builder.append("operatorCertPem=");
			builder.append(operatorCertPem);
			builder.append(", ");
		}
		if (operatorKeyFile != null) {
			builder.append("operatorKeyFile=");
			builder.append(operatorKeyFile);
			builder.append(", ");
		}
		if (storageConfigPath != null) {
			builder.append("storageConfigPath=");
			builder.append(storageConfigPath);
		}
		builder.append("]");
		return builder.toString();
	}

}
