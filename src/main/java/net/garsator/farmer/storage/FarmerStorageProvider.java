/*
 * GarsatorFarmer saves under each bean's class name and treats any failure of loading, or of
 * reading the result, as an empty state.
 */
package net.garsator.farmer.storage;

import java.io.IOException;

/**
 * Where bean states are kept: each as Base64 text under the bean's name, protected by the
 * encryption word.
 */
public interface FarmerStorageProvider {

	String loadDataForComponent(String storageComponentName, String encryptWord);

	void saveDataForComponent(String storageComponentName, String savedStateInBase64Format, String encryptWord)
			throws IOException;
}
