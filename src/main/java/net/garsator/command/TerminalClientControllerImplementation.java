/*
 * Implements the terminal's controller bean, whose annotated methods the command layer exposes as
 * named console commands grouped by category. State is split between per-session objects and
 * process-wide settings. Per-session data is kept in a map keyed by the terminal session bound to
 * the calling thread, and entries are created lazily on first access. Global flags and operator
 * credentials live in the shared boot parameters from GarsatorCommandLine. Two black-list sets
 * record the command groups and names the controller reports as disabled. Login runs through a
 * browser-based OAuth exchange or through operator certificate setters, and both change the
 * session prompt on success.
 */
package net.garsator.command;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import javax.naming.ConfigurationException;

import net.garsator.client.GarsatorCommandLine;
import net.garsator.client.ConsoleBootParameters;
import net.garsator.client.rest.GarsatorManagementClient;
import net.garsator.client.rest.GarsatorUserClient;
import net.garsator.farmer.AbstractGarsatorFarmerBeanModel;
import net.garsator.farmer.GarsatorFarmerBeanModel;
import net.garsator.farmer.TerminalClientController;
import net.garsator.farmer.UserSession;
import net.garsator.farmer.plugin.PluginRecord;
import net.garsator.manage.annotation.GarsatorFarmerBean;
import net.garsator.manage.annotation.GarsatorRpcMethod;
import net.garsator.manage.annotation.GarsatorRpcParameter;
import net.garsator.manage.annotation.InteractiveRequest;
import net.garsator.manage.api.terminal.GarsatorTerminal;
import net.garsator.manage.api.terminal.InteractiveWrapper;
import net.garsator.terminal.GarsatorTerminalBean;
import net.garsator.utils.ReflectionUtils;
import net.garsator.utils.StaticUtils;

import org.apache.commons.logging.impl.LogFactoryImpl;
import org.apache.commons.logging.impl.SimpleLog;
import org.apache.felix.framework.FrameworkFactory;
import org.apache.http.client.ClientProtocolException;
import org.osgi.framework.BundleException;

/**
 * Every RPC method uses AlwaysActiveManager, so all of these commands stay available whatever the
 * login state. Commands that touch a session resolve it from the current thread through
 * getUserSession(), so they must run on the thread serving that terminal session.
 */
@GarsatorFarmerBean
public class TerminalClientControllerImplementation extends
        AbstractGarsatorFarmerBeanModel implements TerminalClientController {
    /**
     * Group labels passed to each annotation; viewOrder then orders commands within a group.
     */
    private static final String BEAN_MANAGEMENT_GROUP = "BEAN MANAGEMENT";

    private static final String GLOBAL_CONFIGURATION_GROUP = "GLOBAL CONFIGURATIONS";

    private static final Logger logger = Logger
            .getLogger(TerminalClientControllerImplementation.class.getName());

    private static final String PLUGIN_MANAGEMENT_GROUP = "PLUGINS MANAGEMENT";

    private static final String REPORTED_PROPERTIES_GROUP = "REPORTED PROPERTIES MANAGEMENT";

    private static final String SESSION_GROUP = "SESSION MANAGEMENT";

    /**
     * Group names reported as disabled by isGroupCommandDisable; it is edited only through the add
     * and delete commands. A HashSet, so adding the same group twice keeps one entry and deleting
     * an absent one does nothing.
     */
    private final Set<String> blackListGroupCommand = new HashSet<String>();

    /**
     * Command names reported as disabled by isNameCommandDisable, kept the same way as the group
     * set.
     */
    private final Set<String> blackListNameCommand = new HashSet<String>();

    /**
     * Starts as the boot parameters' client when the bean is created. tryOperatorLogin replaces
     * it, and logout or a failed operator login sets it to null, so callers of the getter must
     * handle null.
     */
    private GarsatorManagementClient garsatorManagementClient = GarsatorCommandLine
            .getConsoleBootParameters().getGarsatorManagementClient();

    /**
     * Captured once at construction. Other methods fetch the boot parameters again through
     * GarsatorCommandLine.getConsoleBootParameters() instead of using this field.
     */
    private final ConsoleBootParameters consoleBootParameters = GarsatorCommandLine
            .getConsoleBootParameters();

    // declared only to keep these library classes referenced by the bundle
    @SuppressWarnings("unused")
    private FrameworkFactory justForImport;

    /**
     * Never assigned in this class, so it and preloadLog stay null.
     */
    LogFactoryImpl preloadImpl = null;

    SimpleLog preloadLog = null;

    /**
     * Session id to UserSession, filled lazily by getUserSession(String). Entries are never
     * removed here, and logout keeps the session object.
     */
    private final Map<String, UserSession> userSessions = new HashMap<String, UserSession>();

    @GarsatorRpcMethod(name = "add-black-list-group-command", manageClass = AlwaysActiveManager.class, description =
            "add group of commands to black-list", summary =
            "add disabled group commands", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 311)
    public void addBlackListGroupCommand(
            @GarsatorRpcParameter(description = "group name", completitionClass =
                    EmptyCompletitionManager.class, names = { "-g", "--group" }) final String group) {
        blackListGroupCommand.add(group);
    }

    @GarsatorRpcMethod(name = "add-black-list-name-command", manageClass = AlwaysActiveManager.class, description =
            "add name of command to black-list", summary =
            "add disabled name commands", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 321)
    public void addBlackListNameCommand(
            @GarsatorRpcParameter(description = "command name", completitionClass =
                    EmptyCompletitionManager.class, names = { "-n", "--name" }) final String name) {
        blackListNameCommand.add(name);
    }

    /**
     * Runs a device-style login: it registers a random key, shows the user a URL carrying that
     * key, and polls until the browser login finishes. The result is "OK" only when both an OAuth
     * token and a session were obtained; otherwise it is "KO". Sleeping throws
     * InterruptedException out of the command.
     */
    @GarsatorRpcMethod(name = "authenticate-oauth", manageClass = AlwaysActiveManager.class, description =
            "authenticate client to remote backend", summary =
        "authentication to garsator", group = SESSION_GROUP, viewOrder = 5, interactiveRequest = InteractiveRequest.ALLOW_INTERACTIVE)
    public String authenticateBackend(InteractiveWrapper interactiveWrapper) throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, ClientProtocolException, IOException, InterruptedException {
        // A random UUID ties the login page opened by the user to this console's polling requests.
        String generatedStoreToken = UUID.randomUUID().toString();
        String oauthToken = null;
        String oauthSession = null;
        String webReply = null;
        // The secret returned at the start is sent with every polling call that follows.
        String secret = GarsatorUserClient.startingConsoleAuthenticationExchange(getUserSession().getGarsatorBackendUrl(),
                generatedStoreToken, trusAllCertificate());
        // The URL is written to the interactive output as raw platform-default bytes; the user
        // must open it while polling is in progress.
        interactiveWrapper.getOutputStream()
                .write(new StringBuilder()
                        .append("\nplease login to ")
                        .append(getUserSession().getGarsatorBackendUrl())
                        .append("/manage/")
                        .append("auto-login")
                        .append("?startingKey=")
                        .append(generatedStoreToken)
                        .append("\n").toString()
                        .getBytes());
        // poll the backend until the user has completed the web login
        for (boolean activeRequestToken = true; activeRequestToken;) {
            // Polling has no attempt limit. Only a reply other than "NULL_TOKEN" ends the loop,
            // with a 2-second wait between tries.
            webReply = GarsatorUserClient.retriveConsoleAuthenticationExchangeToken(getUserSession().getGarsatorBackendUrl(),
                    generatedStoreToken, trusAllCertificate(), secret);
            if (webReply.equals("NULL_TOKEN")) {
                activeRequestToken = true;
                Thread.sleep(2000);
            } else {
                activeRequestToken = false;
                // A terminating reply is stored only if it is non-empty and lacks the "NULL_"
                // prefix. For example, "NULL_EXPIRED" ends the loop but leaves oauthToken null, so
                // the method returns "KO" after the session phase.
                if (webReply != null && !webReply.isEmpty() && !webReply.startsWith("NULL_")) {
                    oauthToken = webReply;
                    getUserSession().setOauthToken(oauthToken);
                }
            }
        }
        // The session phase starts only after the token phase has ended, even if no token was
        // obtained. It uses the same rules with "NULL_SESSION" as the wait marker.
        for (boolean activeRequestSession = true; activeRequestSession;) {
            webReply = GarsatorUserClient.retriveConsoleAuthenticationExchangeSession(getUserSession().getGarsatorBackendUrl(),
                    generatedStoreToken, trusAllCertificate(), secret);
            if (webReply.equals("NULL_SESSION")) {
                activeRequestSession = true;
                Thread.sleep(2000);
            } else {
                activeRequestSession = false;
                if (webReply != null && !webReply.isEmpty() && !webReply.startsWith("NULL_")) {
                    oauthSession = webReply;
                    getUserSession().setOauthSession(oauthSession);
                }
            }
        }
        // The user client is built only when both values arrived. A partial result can still leave
        // a token or session stored on the UserSession by the loops above.
        if (oauthToken != null && oauthSession != null) {
            getUserSession().setGarsatorUserClient(new GarsatorUserClient(getUserSession().getGarsatorBackendUrl(), oauthSession,
                    oauthToken, trusAllCertificate()));
            // The prompt shows the user name from the new client, wrapped in ANSI color escapes
            // with a trailing reset only when coloring is on.
            setPrompt((consoleBootParameters.isColored() ? "\u001b[32m" : "") + getUserSession().getGarsatorUserClient().getUser()
                    + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " > ");
        }
        return oauthToken != null && oauthSession != null ? "OK"
                : "KO";
    }

    /**
     * Only logs; it releases no sessions or clients.
     */
    public void close() throws Exception {
        logger.info("Terminal Client Controller closed");
    }

    @GarsatorRpcMethod(name = "delete-black-list-group-command", manageClass = AlwaysActiveManager.class, description =
            "remove group of commands from black-list", summary =
            "remove disabled group commands", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 310)
    public void deleteBlackListGroupCommand(
            @GarsatorRpcParameter(description = "group name", completitionClass =
                EmptyCompletitionManager.class, names = { "-g", "--group" }) final String group) {
        // Removing a name that is not in the set is a no-op.
        blackListGroupCommand.remove(group);
    }

    @GarsatorRpcMethod(name = "delete-black-list-name-command", manageClass = AlwaysActiveManager.class, description =
            "remove name of command from black-list", summary =
            "remove disabled name commands", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 320)
    public void deleteBlackListNameCommand(
            @GarsatorRpcParameter(description = "command name", completitionClass =
                EmptyCompletitionManager.class, names = { "-n", "--name" }) final String name) {
        blackListNameCommand.remove(name);
    }

    @GarsatorRpcMethod(name = "list-beans", manageClass = AlwaysActiveManager.class, description =
            "get information about loaded beans", summary =
        "get loaded beans", group = BEAN_MANAGEMENT_GROUP, viewOrder = 10)
    public String getBeans() {
        final StringBuilder reply = new StringBuilder();
        // One line per managed bean in the form "- key -> value", using the bean's toString().
        // With no beans the result is an empty string.
        for (final Map.Entry<String, GarsatorFarmerBeanModel> e : getFarmerManager().getManagedBeans().entrySet()) {
            reply.append("- " + e.getKey() + " -> " + e.getValue() + "\n");
        }
        return reply.toString();
    }

    @GarsatorRpcMethod(name = "list-black-list-group-command", manageClass = AlwaysActiveManager.class, description =
            "get group of commands in black-list", summary =
            "get disabled group commands", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 305)
    public Set<String> getBlackListGroupCommand() {
        // Returns the field itself, so callers see later add and delete changes.
        return blackListGroupCommand;
    }

    @GarsatorRpcMethod(name = "list-black-list-name-command", manageClass = AlwaysActiveManager.class, description =
            "get name of command in black-list", summary =
            "get disabled name command", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 306)
    public Set<String> getBlackListNameCommand() {
        return blackListNameCommand;
    }

    @GarsatorRpcMethod(name = "get-garsator-backend-url", manageClass = AlwaysActiveManager.class, description =
            "get the Garsator backend base url. The default is https://backend.example", summary =
        "get backend url", group = SESSION_GROUP, viewOrder = 59)
    public String getGarsatorBackedUrl() {
        // Read from the current thread's session, which may differ from the operator URL base in
        // the boot parameters if changed elsewhere.
        return getUserSession().getGarsatorBackendUrl();
    }

    /**
     * May return null after logout or after an operator login that found no user.
     */
    public GarsatorManagementClient getGarsatorManagementClient() {
        return garsatorManagementClient;
    }

    public GarsatorTerminal getGarsatorTerminal() {
        // The terminal is a singleton, so all sessions share it and are told apart only by
        // getSessionFromThread().
        return GarsatorTerminalBean.getInstance();
    }

    @GarsatorRpcMethod(name = "get-config-path", manageClass = AlwaysActiveManager.class, description =
            "get config path in global configuration", summary =
            "get config path", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 105)
    public String getConfigPath() {
        return GarsatorCommandLine.getConsoleBootParameters().getConfigPath();
    }

    @GarsatorRpcMethod(name = "get-operator-client-ca-file", manageClass = AlwaysActiveManager.class, description =
            "get operator client certificate authority file", summary =
        "get operator client ca file", group = SESSION_GROUP, viewOrder = 700)
    public String getOperatorClientCaFile() {
        return GarsatorCommandLine.getConsoleBootParameters().getOperatorCaChainFile();
    }

    @GarsatorRpcMethod(name = "get-operator-client-ca-pem", manageClass = AlwaysActiveManager.class, description =
            "get operator client certificate authority pem string", summary =
        "get operator client ca pem", group = SESSION_GROUP, viewOrder = 800)
    public String getOperatorClientCaPem() {
        return GarsatorCommandLine.getConsoleBootParameters().getOperatorCaChainPem();
    }

    @GarsatorRpcMethod(name = "get-operator-client-cert-file", manageClass = AlwaysActiveManager.class, description =
            "get operator client certificate file", summary =
        "get operator client cert file", group = SESSION_GROUP, viewOrder = 702)
    public String getOperatorClientCertFile() {
        return GarsatorCommandLine.getConsoleBootParameters().getOperatorCertFile();
    }

    @GarsatorRpcMethod(name = "get-operator-client-cert-pem", manageClass = AlwaysActiveManager.class, description =
            "get operator client certificate pem string", summary =
        "get operator client cert pem", group = SESSION_GROUP, viewOrder = 802)
    public String getOperatorClientCertPem() {
        return GarsatorCommandLine.getConsoleBootParameters().getOperatorCertPem();
    }

    @GarsatorRpcMethod(name = "get-operator-client-key-file", manageClass = AlwaysActiveManager.class, description =
            "get operator client private key file", summary =
        "get operator client key file", group = SESSION_GROUP, viewOrder = 704)
    public String getOperatorClientKeyFile() {
        return GarsatorCommandLine.getConsoleBootParameters().getOperatorKeyFile();
    }

    @GarsatorRpcMethod(name = "get-operator-client-key-pem", manageClass = AlwaysActiveManager.class, description =
            "get operator client private key pem string", summary =
        "get operator client key pem", group = SESSION_GROUP, viewOrder = 804)
    public String getOperatorClientKeyPem() {
        return GarsatorCommandLine.getConsoleBootParameters().getOperatorKeyPem();
    }

    @GarsatorRpcMethod(name = "get-session", manageClass = AlwaysActiveManager.class, description =
            "get session parameters", summary =
        "view session", group = SESSION_GROUP, viewOrder = 10)
    public String getSession() {
        return getUserSession().toString();
    }

    @GarsatorRpcMethod(name = "get-storage-config-path", manageClass = AlwaysActiveManager.class, description =
            "get storage config path in global configuration", summary =
            "get storage path", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 106)
    public String getStorageConfigPath() {
        return GarsatorCommandLine.getConsoleBootParameters().getStorageConfigPath();
    }

    @GarsatorRpcMethod(name = "get-storage-encryption-key", manageClass = AlwaysActiveManager.class, description =
            "get storage encryption key in global configuration", summary =
            "get storage encryption key", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 107)
    public String getStorageEncryptionKey() {
        return GarsatorCommandLine.getConsoleBootParameters().getStorageEncryptionKey();
    }

    @GarsatorRpcMethod(name = "get-local-system-info", manageClass = AlwaysActiveManager.class, description =
            "get local system hardware info", summary =
        "system info", group = REPORTED_PROPERTIES_GROUP, viewOrder = 100)
    public String getSystemInfo() {
        return SystemInfoPrinter.getSystemInfo();
    }

    @GarsatorRpcMethod(name = "get-threads-info", manageClass = AlwaysActiveManager.class, description =
            "get local JVM threads info", summary =
        "threads info", group = REPORTED_PROPERTIES_GROUP, viewOrder = 101)
    public String getThreadsInfo() {
        return ReflectionUtils.getThreadInfo();
    }

    /**
     * Resolves the caller's session id from the terminal's thread binding; calling from a thread
     * without a binding maps to whatever id the terminal returns for it.
     */
    public UserSession getUserSession() {
        return getUserSession(getGarsatorTerminal().getSessionFromThread());
    }

    /**
     * Get-or-create: an unknown id gets a new UserSession whose advanced flag starts from the
     * global boot setting. Later changes to that setting do not affect sessions already created.
     */
    public UserSession getUserSession(final String session) {
        if (!getUserSessions().containsKey(session)) {
            getUserSessions().put(session, new UserSession(session, consoleBootParameters.isAdvanced()));
        }
        return getUserSessions().get(session);
    }

    public Map<String, UserSession> getUserSessions() {
        return userSessions;
    }

    @GarsatorRpcMethod(name = "is-advanced-use", manageClass = AlwaysActiveManager.class, description =
            "get advanced user setting flag", summary =
            "is advanced", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 19)
    public String isAdvancedUser() {
        // Per-session value, so it can differ from the global advanced flag set at startup.
        return String.valueOf(getUserSession().isAdvancedUser());
    }

    @GarsatorRpcMethod(name = "is-colored-terminal", manageClass = AlwaysActiveManager.class, description =
            "get colored session setting flag in global configuration", summary =
            "is colored", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 100)
    public String iscolored() {
        return String.valueOf(GarsatorCommandLine.getConsoleBootParameters().isColored());
    }

    @GarsatorRpcMethod(name = "is-exit-disabled", manageClass = AlwaysActiveManager.class, description =
            "get exit disabled flag in global configuration", summary =
            "is exit disabled", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 102)
    public String isExitDisabled() {
        return String.valueOf(GarsatorCommandLine.getConsoleBootParameters().isDisableSystemExit());
    }

    /**
     * Part of the controller interface, used by the command layer to test a group against the
     * black list; matching is exact and case-sensitive.
     */
    @Override
    public boolean isGroupCommandDisable(final String group) {
        return blackListGroupCommand.contains(group);
    }

    /**
     * Same exact-match test against the name black list.
     */
    @Override
    public boolean isNameCommandDisable(final String name) {
        return blackListNameCommand.contains(name);
    }

    @GarsatorRpcMethod(name = "is-stacktrace-enabled", manageClass = AlwaysActiveManager.class, description =
            "get stacktrace enable flag in global configuration", summary =
            "is stacktrace enable", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 101)
    public String isStackTraceEnable() {
        return String.valueOf(GarsatorCommandLine.getConsoleBootParameters().isStackTrace());
    }

    @GarsatorRpcMethod(name = "is-trust-all", manageClass = AlwaysActiveManager.class, description =
            "get trust all server certificates flag (for self signed)", summary =
            "is trust all", group = SESSION_GROUP, viewOrder = 600)
    public String isTrustAll() {
        return String.valueOf(trusAllCertificate());
    }

    /**
     * Clears only the current session's user client but nulls the management client shared by
     * every session on this bean. The prompt then returns to the plain "prompt > " label, colored
     * when coloring is on.
     */
    @GarsatorRpcMethod(name = "logout", manageClass = AlwaysActiveManager.class, description =
            "logout from all clients", summary =
            "logout", group = SESSION_GROUP, viewOrder = 900)
    public void logout() {
        getUserSession().setGarsatorUserClient(null);
        garsatorManagementClient = null;
        setPrompt((consoleBootParameters.isColored() ? "\u001b[31m" : "") + "prompt"
                + (consoleBootParameters.isColored() ? "\u001b[35m" : "") + " > "
                + (consoleBootParameters.isColored() ? "\u001b[0m" : ""));
    }

    @GarsatorRpcMethod(name = "manual-add-plugin", manageClass = AlwaysActiveManager.class, description =
            "add plugin manually to the system", summary =
            "add plugin", group = PLUGIN_MANAGEMENT_GROUP, viewOrder = 1000)
    public void manualAddPlugin(
            @GarsatorRpcParameter(description = "plugin tittle", completitionClass =
                    EmptyCompletitionManager.class, names = { "-t", "--title" }) final String pluginTitle,
            @GarsatorRpcParameter(description = "plugin url username", completitionClass =
                    EmptyCompletitionManager.class, names = { "-a", "--username" }) final String pluginUrlUsername,
            @GarsatorRpcParameter(description = "plugin url password", completitionClass =
                    EmptyCompletitionManager.class, names = { "-p", "--password" }) final String pluginUrlPassword,
            @GarsatorRpcParameter(description = "plugin url", completitionClass =
                    EmptyCompletitionManager.class, names = { "-u", "--url" }) final String pluginUrl)
            throws BundleException {
        // Credentials are stored on the record as given, and null options stay null. Any
        // BundleException from starting the plugin reaches the caller.
        final PluginRecord manualPlugin = new PluginRecord();
        manualPlugin.setTitle(pluginTitle);
        manualPlugin.setUsername(pluginUrlUsername);
        manualPlugin.setPassword(pluginUrlPassword);
        manualPlugin.setBundleUrl(pluginUrl);
        getFarmerManager().getPluginFramework().runPlugin(manualPlugin);
    }

    @GarsatorRpcMethod(name = "set-advanced-use", manageClass = AlwaysActiveManager.class, description =
            "set advanced user setting flag", summary =
            "set advanced", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 20)
    public void setAdvancedUser(
            @GarsatorRpcParameter(description = "true or false", completitionClass =
                    TrueFalseCompletitionManager.class, names = { "-a", "--advanced" }) final String isAdvanced) {
        // Boolean.valueOf gives true only for "true" in any case, so "yes", "1" or a missing value
        // turns the flag off.
        getUserSession().setAdvancedUser(Boolean.valueOf(isAdvanced));
    }

    @GarsatorRpcMethod(name = "set-garsator-backend-url", manageClass = AlwaysActiveManager.class, description =
            "set the Garsator backend base url. The default is https://backend.example", summary =
        "set backend url", group = SESSION_GROUP, viewOrder = 60)
    public void setGarsatorBackedUrl(@GarsatorRpcParameter(description = "base Url", completitionClass =
            EmptyCompletitionManager.class, names = { "-u", "--url" }) String url) {
        // Writes the URL in two places: the current session, used by authenticate-oauth, and the
        // global operator URL base, so it affects later operator clients for every session.
        getUserSession().setGarsatorBackendUrl(url);
        GarsatorCommandLine.getConsoleBootParameters().setOperatorUrlBase(url);
    }

    /**
     * Replaces the client directly without checking the user; tryOperatorLogin performs that
     * check.
     */
    public void setGarsatorManagementClient(final GarsatorManagementClient garsatorManagementClient) {
        this.garsatorManagementClient = garsatorManagementClient;
    }

    @GarsatorRpcMethod(name = "set-colored-terminal", manageClass = AlwaysActiveManager.class, description =
            "set colored session setting flag in global configuration", summary =
            "set colored", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 200)
    public void setcolored(
            @GarsatorRpcParameter(description = "true or false", completitionClass =
                    TrueFalseCompletitionManager.class, names = { "-c", "--colored" }) final String isColored) {
        // Global and read at prompt-building time, so existing prompts keep their old escapes
        // until they are set again.
        GarsatorCommandLine.getConsoleBootParameters().setColored(Boolean.valueOf(isColored));
    }

    @GarsatorRpcMethod(name = "set-exit-disabled", manageClass = AlwaysActiveManager.class, description =
            "set exit disabled flag in global configuration", summary =
            "set exit disabled", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 202)
    public void setExitDisabled(
            @GarsatorRpcParameter(description = "true or false", completitionClass =
                    TrueFalseCompletitionManager.class, names = { "-e", "--exit-disabled" }) final String isExitDisabled) {
        GarsatorCommandLine.getConsoleBootParameters().setDisableSystemExit(Boolean.valueOf(isExitDisabled));
    }

    @GarsatorRpcMethod(name = "set-log-level", manageClass = AlwaysActiveManager.class, description =
            "set log level details", summary =
        "set log level", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 5)
    public void setLogLevel(
            @GarsatorRpcParameter(description = "log level to set (\"all\", \"config\",\"fine\",\"finer\",\"finest\",\"info\",\"off\",\"severe\",\"warning\")", completitionClass =
                LogLevelCompletitionManager.class, names = { "-l", "--log-level" }) final String newLogLevel)
            throws ConfigurationException {
        // Level names are handled by StaticUtils; a ConfigurationException from it is passed back
        // to the caller.
        StaticUtils.changeLogLevel(newLogLevel);
    }

    @GarsatorRpcMethod(name = "set-operator-client-ca-file", manageClass = AlwaysActiveManager.class, description =
            "set operator client certificate authority file", summary =
        "set operator client ca file", group = SESSION_GROUP, viewOrder = 701)
    public void setOperatorClientCaFile(
            @GarsatorRpcParameter(description = "file path", completitionClass =
                EmptyCompletitionManager.class, names = { "-f", "--file" }) final String file) {
        // Each operator credential setter stores its value and then retries the operator login, so
        // setting the CA, certificate and key one at a time can fail on the early calls and
        // succeed once all parts are present.
        GarsatorCommandLine.getConsoleBootParameters().setOperatorCaChainFile(file);
        tryOperatorLogin();
    }

    @GarsatorRpcMethod(name = "set-operator-client-ca-pem", manageClass = AlwaysActiveManager.class, description =
            "set operator client certificate authority pem string", summary =
        "set operator client ca pem", group = SESSION_GROUP, viewOrder = 801)
    public void setOperatorClientCaPem(
            @GarsatorRpcParameter(description = "pem in string format", completitionClass =
                EmptyCompletitionManager.class, names = { "-p", "--pem" }) final String pem) {
        GarsatorCommandLine.getConsoleBootParameters().setOperatorCaChainPem(pem);
        tryOperatorLogin();
    }

    @GarsatorRpcMethod(name = "set-operator-client-cert-file", manageClass = AlwaysActiveManager.class, description =
            "set operator client certificate file", summary =
        "set operator client cert file", group = SESSION_GROUP, viewOrder = 703)
    public void setOperatorClientCertFile(
            @GarsatorRpcParameter(description = "file path", completitionClass =
                EmptyCompletitionManager.class, names = { "-f", "--file" }) final String file) {
        GarsatorCommandLine.getConsoleBootParameters().setOperatorCertFile(file);
        tryOperatorLogin();
    }

    @GarsatorRpcMethod(name = "set-operator-client-cert-pem", manageClass = AlwaysActiveManager.class, description =
            "set operator client certificate pem string", summary =
        "set operator client cert pem", group = SESSION_GROUP, viewOrder = 803)
    public void setOperatorClientCertPem(
            @GarsatorRpcParameter(description = "pem in string format", completitionClass =
                EmptyCompletitionManager.class, names = { "-p", "--pem" }) final String pem) {
        GarsatorCommandLine.getConsoleBootParameters().setOperatorCertPem(pem);
        tryOperatorLogin();
    }

    @GarsatorRpcMethod(name = "set-operator-client-key-file", manageClass = AlwaysActiveManager.class, description =
            "set operator client private key file", summary =
        "set operator client key file", group = SESSION_GROUP, viewOrder = 705)
    public void setOperatorClientKeyFile(
            @GarsatorRpcParameter(description = "file path", completitionClass =
                EmptyCompletitionManager.class, names = { "-f", "--file" }) final String file) {
        GarsatorCommandLine.getConsoleBootParameters().setOperatorKeyFile(file);
        tryOperatorLogin();
    }

    @GarsatorRpcMethod(name = "set-operator-client-key-pem", manageClass = AlwaysActiveManager.class, description =
            "set operator client private key pem string", summary =
        "set operator client key pem", group = SESSION_GROUP, viewOrder = 805)
    public void setOperatorClientKeyPem(
            @GarsatorRpcParameter(description = "pem in string format", completitionClass =
                EmptyCompletitionManager.class, names = { "-p", "--pem" }) final String pem) {
        GarsatorCommandLine.getConsoleBootParameters().setOperatorKeyPem(pem);
        tryOperatorLogin();
    }

    /**
     * Always targets the terminal's "default" prompt of the thread's current session.
     */
    private void setPrompt(final String promptLabel) {
        getGarsatorTerminal().setPrompt("default", getGarsatorTerminal().getSessionFromThread(), promptLabel);
    }

    @GarsatorRpcMethod(name = "set-stacktrace-enabled", manageClass = AlwaysActiveManager.class, description =
            "set stacktrace enable flag in global configuration", summary =
            "set stacktrace enable", group = GLOBAL_CONFIGURATION_GROUP, viewOrder = 201)
    public void setStackTraceEnable(
            @GarsatorRpcParameter(description = "true or false", completitionClass =
                    TrueFalseCompletitionManager.class, names = { "-s", "--stacktrace-enable" }) final String isStackTraceEnable) {
        GarsatorCommandLine.getConsoleBootParameters().setStackTrace(Boolean.valueOf(isStackTraceEnable));
    }

    @GarsatorRpcMethod(name = "set-trust-all-backend-certificates", manageClass = AlwaysActiveManager.class, description =
            "set trust all server certificates flag (for self signed)", summary =
            "set trust all", group = SESSION_GROUP, viewOrder = 601)
    public void setTrustAll(
            @GarsatorRpcParameter(description = "true or false", completitionClass =
                    TrueFalseCompletitionManager.class, names = { "-t", "--trust-all" }) final String isTrustAll) {
        // Read by authenticate-oauth and by every user client built after this, but clients that
        // already exist keep the setting they were built with.
        consoleBootParameters.setTrustAllCertificate(Boolean.valueOf(isTrustAll));
    }

    /**
     * Reads the captured boot parameters each time, so a change from setTrustAll takes effect on
     * the next call.
     */
    private boolean trusAllCertificate() {
        return consoleBootParameters.isTrustAllCertificate();
    }

    /**
     * Asks the boot parameters for a management client built from the current operator settings,
     * and accepts it only if it reports a user.
     */
    private void tryOperatorLogin() {
        garsatorManagementClient = GarsatorCommandLine.getConsoleBootParameters().getGarsatorManagementClient();
        if (garsatorManagementClient != null) {
            // Goes through the getter, which returns the field assigned just above.
            final String user = getGarsatorManagementClient().getUser();
            if (user != null) {
                setPrompt((consoleBootParameters.isColored() ? "\u001b[34m" : "") + user
                        + (consoleBootParameters.isColored() ? "\u001b[0m" : "") + " > ");
            } else {
                // A client without a user is dropped so later checks see no operator login; the
                // prompt is left unchanged in this case.
                garsatorManagementClient = null;
            }
        }
    }
}
