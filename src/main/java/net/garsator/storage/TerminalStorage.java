/*
 * Stores each component's state as an encrypted file in the configured config directory, one file
 * per component name. saveDataForComponent encrypts the bytes of the given string and writes the
 * file; loadDataForComponent reads it back, decrypts it and returns it as a string. Both derive
 * the key through completeKeyIfNeed, so loading works only with a passphrase that yields the same
 * key, such as one matching in its first 32 characters. Failures are logged, with a stack trace
 * only when the boot parameters enable it, and rethrown as the project's exceptions.
 */
package net.garsator.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.garsator.client.ConsoleBootParameters;
import net.garsator.farmer.storage.FarmerStorageProvider;
import net.garsator.manage.exception.GarsatorManageException;
import net.garsator.manage.exception.RecordNotFoundException;
import net.garsator.utils.LogUtils;
import net.garsator.utils.StaticUtils;

public class TerminalStorage implements FarmerStorageProvider {

    private static final String COMPLETE_KEY_CHARACTER = "b";

    private static final int ENCRYPT_KEY_SIZE = 32;

    private static final Logger logger = Logger.getLogger(TerminalStorage.class.getName());

    private static final String SEPARATOR = System.getProperty("file.separator");

    /**
     * Supplies the config directory and the stack-trace switch; both are read on every call rather
     * than cached.
     */
    private final ConsoleBootParameters consolebootparameters;

    public TerminalStorage(ConsoleBootParameters consolebootparameters) {
        this.consolebootparameters = consolebootparameters;
    }

    /**
     * Makes the passphrase exactly 32 characters: longer words are cut, shorter ones padded with
     * "b". For example, "secret" (6 characters) gets 26 "b"s. The key is their first 32 bytes in the
     * platform default charset, as non-ASCII characters can give more.
     */
    private byte[] completeKeyIfNeed(String encryptWord) {
        StringBuilder key = new StringBuilder();
        key.append(encryptWord.substring(0, encryptWord.length() > ENCRYPT_KEY_SIZE ? ENCRYPT_KEY_SIZE : encryptWord.length()));
        while (key.length() < ENCRYPT_KEY_SIZE) {
            key.append(COMPLETE_KEY_CHARACTER);
        }
        return Arrays.copyOf(key.toString().getBytes(), ENCRYPT_KEY_SIZE);
    }

    private Path getTargetFile(String storageComponentName) {
        // The component name is appended directly as a file name under the absolute config path,
        // e.g. config "conf" and name "beanA" give <working dir>/conf/beanA with a "/" separator.
        String completeStringPath = storageConfigPath().toAbsolutePath().toString() + SEPARATOR + storageComponentName;
        return Paths.get(completeStringPath);
    }

    private boolean isStacktraceEnable() {
        return consolebootparameters.isStackTrace();
    }

    @Override
    public String loadDataForComponent(String storageComponentName, String encryptWord) {
        try {
            byte[] fileContent = Files.readAllBytes(getTargetFile(storageComponentName));
            logger.info("loaded bean state of " + storageComponentName);
            // The bytes are decoded with the platform default charset, the same one getBytes uses
            // when saving.
            return new String(StaticUtils.decryptData(fileContent, completeKeyIfNeed(encryptWord)));
        }
        catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | BadPaddingException e) {
            // A missing file means nothing has been saved yet, so it is logged at info level
            // rather than severe.
            if (e instanceof NoSuchFileException) {
                logger.info("error loading data for component " + storageComponentName + " " + e.getMessage());
            }
            else {
                logger.severe("error loading data for component " + storageComponentName + (isStacktraceEnable() ? " " + LogUtils.stackTraceToString(e) : ""));
            }
            // Every failure, whether a missing file or a failed decryption, reaches the caller as
            // RecordNotFoundException with the original exception as its cause.
            throw new RecordNotFoundException(e);
        }
    }

    @Override
    public void saveDataForComponent(String storageComponentName, String savedStateInBase64Format, String encryptWord) throws IOException {
        try {
            Files.write(getTargetFile(storageComponentName), StaticUtils.encryptData(savedStateInBase64Format.getBytes(), completeKeyIfNeed(encryptWord)));
            // A successful save is logged at warning level.
            logger.warning("saved bean state of " + storageComponentName);
        }
        catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException |
                IOException e) {
            logger.severe("error saving data for component " + storageComponentName + (isStacktraceEnable() ? " " + LogUtils.stackTraceToString(e) : ""));
            // Both I/O and cipher failures reach the caller as GarsatorManageException.
            throw new GarsatorManageException(e);
        }
    }

    private Path storageConfigPath() {
        return Paths.get(consolebootparameters.getConfigPath());
    }
}
