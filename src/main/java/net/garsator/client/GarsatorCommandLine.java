/*
 * Runs the management console from its arguments. main sets a log format and calls
 * runCommandAgent, which splits the arguments with CommandSplitted, loads the boot parameters and
 * starts the farmer beans. It then prints help, prints completion options, runs the interactive
 * terminal or runs one command. Every terminal call passes the same SESSION id and reads flags
 * from the shared static consoleBootParameters, so popolateBootVariableFromCommandLine must run
 * before them. Every path except completion ends in exitWithCode, which returns to the caller
 * instead of exiting when exit is disabled.
 */
package net.garsator.client;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;
import java.util.logging.Logger;

import net.garsator.client.interactive.InteractiveTerminal;
import net.garsator.farmer.GarsatorFarmer;
import net.garsator.manage.api.terminal.GarsatorTerminal;
import net.garsator.manage.api.terminal.CompleteOptions;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.manage.exception.GarsatorCommandException;
import net.garsator.rpc.completer.CompleterRecord;
import net.garsator.storage.TerminalStorage;
import net.garsator.terminal.GarsatorTerminalBean;

import org.jline.reader.EndOfFileException;
import org.jline.terminal.Terminal;

public class GarsatorCommandLine {

    /**
     * Shared by all static methods. Its values come from the arguments parsed in runCommandAgent.
     */
    private static final ConsoleBootParameters consoleBootParameters = new ConsoleBootParameters();
    /**
     * Holds the last interactive terminal, so a later runInteractive call closes it before
     * building a new one.
     */
    private static InteractiveTerminal interactiveTerminal = null;
    private static final Logger logger = Logger.getLogger(GarsatorCommandLine.class.getName());

    /**
     * One random id per class load, passed to the terminal for completion, help, command execution
     * and the interactive terminal alike.
     */
    private static final String SESSION = UUID.randomUUID().toString();

    /**
     * Prints one completer name per line; println adds one more newline after the last. There is
     * no exitWithCode call here, so control returns through runCommandAgent to main, which stops
     * the beans.
     */
    private static void completeCommand(final String completeCommand) {
        final CompleteOptions options = getTerminalInstance().completeCommand(SESSION, completeCommand,
                consoleBootParameters.getJollyCharacter(), consoleBootParameters.isColored(),
                consoleBootParameters.isInteractiveSupported());
        final StringBuilder sb = new StringBuilder();
        for (final CompleterRecord s : options.getOptions()) {
            sb.append(s.getCompleterName() + "\n");
        }
        System.out.println(sb.toString());
    }

    /**
     * The stack trace is printed only when an exception is given and the stacktrace option is on.
     * When exit is disabled nothing else happens and the caller keeps running. Otherwise the beans
     * are stopped first, with stop failures swallowed, and the process ends with the code: 0 on
     * success, 10 when a command or the interactive session fails, 9 when main cannot stop the
     * beans.
     */
    private static void exitWithCode(final Exception exception, final int code) {
        if (exception != null && consoleBootParameters.isStackTrace()) {
            exception.printStackTrace();
        }
        if (!consoleBootParameters.isDisableSystemExit()) {
            try {
                GarsatorFarmer.stopAllBeans();
            } catch (final Exception e) {
                if (consoleBootParameters.isStackTrace()) {
                    e.printStackTrace();
                }
            }
            System.exit(code);
        }
    }

    public static ConsoleBootParameters getConsoleBootParameters() {
        return consoleBootParameters;
    }

    private static String getHelpHeader() {
        final StringBuilder helpHeader = new StringBuilder();
        helpHeader.append("\nGarsator Management Console\n\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[31m" : "") + "by Example Vendor s.r.l."
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + "\nhttps://www.vendor.example/\nmail: info@vendor.example\n\n");
        helpHeader.append(
                (consoleBootParameters.isColored() ? "\u001b[34m" : "")
                        + "\t\tUSAGE: [garsator-console] <COMMAND> <GLOBAL PARAMETERS> -- <COMMAND PARAMETERS>\n\n"
                        + (consoleBootParameters.isColored() ? "\u001b[0m" : ""));
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[34m" : "") + "GLOBAL PARAMETERS:\n"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : ""));

        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--loglevel" + " ["
                + "-l" + "] <log level>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " set Java log level"
                + ". Log level must be all, config, fine, finer, finest, info, off, severe or warning" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--disable-exit" + " ["
                + "-e" + "]"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " disable exit after execution"
                + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--advanced" + " ["
                + "-a" + "]"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " active advanced commands"
                + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--not-interactive" + " ["
                + "-i" + "]"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " disable command with mandatary interactive execution"
                + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--configuration" + " ["
                + "-c" + "] <config file path>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " set configuration file path"
                + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--storage-encryption-key"
                + " ["
                + "-k"
                + "] <storage encryption key>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " string key for symmetric storage encryption"
                + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--storage-file" + " ["
                + "-n" + "] < file path>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " storage file path"
                + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-base-url" + " ["
                + "-b" + "] <url>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " operator base url. Example: "
                + "https://master.example" + "\n");
        helpHeader.append(
                (consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--trust-all-server-certificates"
                        + " ["
                        + "-j"
                        + "]"
                        + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                        + " trust all certificates for backend (for self-signed server)" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-ca-file" + " ["
                + "-z" + "] < file path>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " operator certification authority chain file" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-ca-pem" + " ["
                + "-Z" + "] <pem string>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " operator certification authority chain in pem string format" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-cert-file" + " ["
                + "-r" + "] < file path>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " operator certificate file" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-cert-pem" + " ["
                + "-R" + "] <pem string>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " operator certificate in pem string format" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-key-file" + " ["
                + "-u" + "] < file path>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " operator private key file" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--operator-key-pem" + " ["
                + "-U" + "] <pem string>"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " operator private key string format" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--not-colored" + " ["
                + "-x" + "]"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " disable colored output (ANSI)" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--complete" + " ["
                + "-t" + "]"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " get completation options ( for shell completition )" + "\n");

        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--help" + " ["
                + "-h" + "]" + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " get help messsage" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[32m" : "") + "--stacktrace" + " ["
                + "-s" + "]"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : "")
                + " show stacktrace in output" + "\n");
        helpHeader.append((consoleBootParameters.isColored() ? "\u001b[34m" : "") + "\nCOMMANDS:\n\n"
                + (consoleBootParameters.isColored() ? "\u001b[0m" : ""));
        // These built-in words match the "help" and "interactive" cases handled in
        // runCommandAgent.
        helpHeader.append("help -> get global help\n");
        helpHeader.append("help <COMMAND> -> get help for a specific command\n");
        helpHeader.append("interactive -> run console in interactive mode\n\n");
        return helpHeader.toString();
    }

    /**
     * A new wrapper is made on each call, bound to standard input and output with ESC as the
     * escape character. It lets an executed command exchange input and output with the user.
     */
    private static InteractiveWrapper getInteractiveWrapper() {
        final InteractiveWrapper interactiveWrapper = new InteractiveWrapper();
        interactiveWrapper.setEscapeCharacter('\u001b');
        interactiveWrapper.setInputStream(System.in);
        interactiveWrapper.setOutputStream(System.out);
        return interactiveWrapper;
    }

    private static GarsatorTerminal getTerminalInstance() {
        return GarsatorTerminalBean.getInstance();
    }

    /**
     * After runCommandAgent returns, which happens for completion or when exit is disabled, the
     * beans are stopped here. A failure goes to exitWithCode with code 9.
     */
    public static void main(final String[] args) {

        // single-line format for java.util.logging output
        final String format = "[%1$tF %1$tT] [%4$-7s] %5$s %n";
        // Set before runCommandAgent, so logging there already uses this format.
        final String key = "java.util.logging.SimpleFormatter.format";
        System.setProperty(key, format);

        GarsatorCommandLine.runCommandAgent(args, null);
        try {
            GarsatorFarmer.stopAllBeans();
        } catch (final Exception e) {
            exitWithCode(e, 9);
        }

    }

    /**
     * Passing null asks for global help; a command word asks for that command's help. Ends with
     * exit code 0, or returns when exit is disabled.
     */
    private static void printHelp(final String completeCommand) {
        System.out.println(getTerminalInstance().getHelp(SESSION, getHelpHeader(), completeCommand,
                consoleBootParameters.isAdvanced(), consoleBootParameters.isColored(),
                consoleBootParameters.isInteractiveSupported()));
        exitWithCode(null, 0);
    }

    /**
     * Prints the terminal's result for the command details. Failures from elaborateCommand
     * propagate to the caller, which maps them to exit code 10.
     */
    private static void runCommand(final String completeCommand)
            throws GarsatorCommandException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        if (!completeCommand.startsWith("-")) {
            System.out.println(getTerminalInstance().elaborateCommand(SESSION, completeCommand,
                    consoleBootParameters.isColored(), getInteractiveWrapper()));
        } else {
            printHelp(null);
        }
    }

    /**
     * Parses the arguments twice: CommandSplitted for the command parts and the boot parameters
     * for the options. The parameters must be filled before the encryption key, storage provider,
     * bean start and plugin path, since all of them read from consoleBootParameters. The help flag
     * wins over the complete flag, which wins over the command word.
     */
    public static void runCommandAgent(final String[] args, final Terminal externalTerminal) {
        Thread.currentThread().setName("start process");
        final CommandSplitted completeCommand = new CommandSplitted(args);
        consoleBootParameters.popolateBootVariableFromCommandLine(args);
        GarsatorFarmer.setStorageEncryptionWord(consoleBootParameters.getStorageEncryptionKey());
        final TerminalStorage farmerStorageProvider = new TerminalStorage(consoleBootParameters);
        GarsatorFarmer.startAllBeans(farmerStorageProvider);
        // The plugin cache is a subfolder of the configuration path, for example "conf" becomes
        // "conf/osgi-cache" with "/" as the separator.
        GarsatorFarmer.getInstance().getPluginFramework()
                .setStoragePath(consoleBootParameters.getConfigPath() + System.getProperty("file.separator")
                        + "osgi-cache");
        // An empty or null array skips straight to global help.
        if (args != null && args.length > 0) {
            logger.finest("[GLOBAL DETAILS] -> " + completeCommand.getGlobalDetails());
            logger.finest("[COMMAND WORD] -> " + completeCommand.getCommandWord());
            logger.finest("[COMMAND DETAILS] -> " + completeCommand.getCommandDetails());

            if (consoleBootParameters.isHelpCalled()) {
                // Help on the command word, if one is given, whatever other options stand beside.
                printHelp(completeCommand.getCommandWord());
            } else if (consoleBootParameters.isToComplete()) {
                // The details hold the command word followed by the arguments after "--". For "-t
                // list -- -a" they are "list -a ".
                completeCommand(completeCommand.getCommandDetails());

            } else if (completeCommand.getCommandWord() == null) {
                // Options alone, such as "-x", print the help as runCommand does.
                printHelp(null);
            } else {
                switch (completeCommand.getCommandWord()) {
                case "interactive":
                    try {
                        runInteractive(farmerStorageProvider, externalTerminal);
                    } catch (final Exception exception) {
                        exitWithCode(exception, 10);
                    }
                    break;
                case "help":
                    // args[1] is the second raw argument, so it is the word after "help" only when
                    // "help" comes first. For example, "help list" gives "list", and a lone "help"
                    // gives null for global help.
                    printHelp(args.length > 1 ? args[1] : null);
                    break;
                default:
                    try {
                        // On success exitWithCode ends the process with 0. Any exception from the
                        // command ends it with 10 instead.
                        runCommand(completeCommand.getCommandDetails());
                        exitWithCode(null, 0);
                    } catch (final Exception exception) {
                        exitWithCode(exception, 10);
                    }
                }
            }
        } else {
            printHelp(null);
        }
    }

    /**
     * Declared exceptions and any failure other than end of input propagate to runCommandAgent,
     * which exits with code 10.
     */
    private static void runInteractive(final TerminalStorage farmerStorageProvider,
            final Terminal externalTerminal) throws IOException {

        // Failures closing the previous terminal are ignored, so they never stop a new session
        // from starting.
        if (interactiveTerminal != null) {
            try {
                interactiveTerminal.close();
            } catch (final Exception e) {
                if (consoleBootParameters.isStackTrace()) {
                    e.printStackTrace();
                }
            }
        }
        // externalTerminal is null when started from main.
        interactiveTerminal = new InteractiveTerminal(SESSION, consoleBootParameters, externalTerminal);
        try {
            // Blocks until the session ends. JLine's EndOfFileException, raised at end of input,
            // counts as a normal finish and is only logged at finest level before exiting with 0.
            interactiveTerminal.startInteractionAndWait();
        } catch (final EndOfFileException e) {
            logger.finest(e.getMessage());
        }
        exitWithCode(null, 0);
    }
}
