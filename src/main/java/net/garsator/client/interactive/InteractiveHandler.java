/*
 * Callbacks to end the interactive loop and fetch its header.
 */
package net.garsator.client.interactive;

public interface InteractiveHandler {

	public void exitFromInteractiveInterface();

	public String getHeader();

}
