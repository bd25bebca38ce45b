/*
 * GarsatorFarmer keeps one started bean of this type for getTerminalClientController; getStorage
 * and saveStateToBase64Format match AbstractGarsatorFarmerBeanModel's.
 */
package net.garsator.farmer;

import net.garsator.farmer.storage.BaseObjectsStorage;

/**
 * The bean that serves the console itself: command black-lists and the state the console keeps.
 */
public interface TerminalClientController extends GarsatorFarmerBeanModel {

	BaseObjectsStorage getStorage();

	boolean isGroupCommandDisable(String group);

	boolean isNameCommandDisable(String name);

	String saveStateToBase64Format();
}
