/*
 * Keeps a bean's BaseObjectsStorage and converts it to and from Base64 text of its Java
 * serialization. GarsatorFarmer calls loadStateFromBase64Format before registering the bean and
 * saveStateToBase64Format before closing it. Both use the bean's class name as the key.
 */
package net.garsator.farmer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import net.garsator.farmer.storage.BaseObjectsStorage;
import net.garsator.manage.exception.GarsatorManageException;

/**
 * A bean with a storage that the farmer restores when it starts the bean and saves when it stops
 * it.
 */
public abstract class AbstractGarsatorFarmerBeanModel implements GarsatorFarmerBeanModel {

	private BaseObjectsStorage storage = new BaseObjectsStorage();

	public GarsatorFarmer getFarmerManager() {
		return GarsatorFarmer.getInstance();
	}

	public BaseObjectsStorage getStorage() {
		return storage;
	}

	void loadStateFromBase64Format(final String state) throws IOException, ClassNotFoundException {
		// Replaces the whole storage; a null or unreadable state throws here, and GarsatorFarmer
		// then keeps the fresh empty storage.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(state)))) {
			storage = (BaseObjectsStorage) in.readObject();
		}
	}

	/**
	 * Serializes the storage, hands it to the farmer's storage provider and returns it.
	 */
	public String saveStateToBase64Format() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(storage);
			out.flush();
			final String state = Base64.getEncoder().encodeToString(bytes.toByteArray());
			// Needs a running farmer: getInstance is null once the farmer has closed, so saving
			// must come before close.
			getFarmerManager().saveBeanState(getClass().getName(), state);
			return state;
		} catch (final IOException e) {
			throw new GarsatorManageException(e);
		}
	}
}
