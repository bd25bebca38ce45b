/*
 * Splits a command-line argument array into three space-joined strings: the whole line, the global
 * options and the command part. The command word is the first argument that does not start with
 * "-". Arguments after a "--" separator go to the command part.
 */
package net.garsator.client;

public class CommandSplitted {

    /**
     * Stays null when every argument starts with "-", including when the array is empty.
     */
    private String command = null;
    private final String commandDetails;
    private final String completeCommand;
    private final String globalDetails;

    /**
     * Each appended argument gets a trailing space. Example: "-x list -a -- --name foo" gives
     * command "list", global "-x list -a " and details "list --name foo ". With "-x -- run y",
     * "run" is excluded on its own turn but was already added, so details are "run y " and global
     * is "-x ".
     */
    public CommandSplitted(final String[] args) {
        final StringBuilder sbCompleteCommand = new StringBuilder();
        final StringBuilder sbGlobalDetails = new StringBuilder();
        final StringBuilder sbCommandDetails = new StringBuilder();
        boolean globalPart = true;
        for (final String arg : args) {
            boolean exclude = false;
            sbCompleteCommand.append(arg + " ");
            // the first argument that is not an option is the command word
            if (command == null && !arg.startsWith("-")) {
                command = arg;
                sbCommandDetails.append(command + " ");
                // after "--" the command word is already in the details
                exclude = !globalPart;
            }
            // arguments after "--" belong to the command, not to the global options
            if (arg.equals("--")) {
                globalPart = false;
                exclude = true;
            }
            if (!exclude) {
                if (globalPart) {
                    sbGlobalDetails.append(arg + " ");
                } else {
                    sbCommandDetails.append(arg + " ");
                }
            }
        }
        commandDetails = sbCommandDetails.toString();
        globalDetails = sbGlobalDetails.toString();
        completeCommand = sbCompleteCommand.toString();
    }

    public String getCommandDetails() {
        return commandDetails;
    }

    public String getCommandWord() {
        return command;
    }

    public String getCompleteCommand() {
        return completeCommand;
    }

    public String getGlobalDetails() {
        return globalDetails;
    }

}
