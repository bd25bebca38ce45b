/*
 * Mutable bundle of the input stream, output stream and escape character for one running command;
 * RpcMethod.execution hands it to any command parameter declared with this type.
 */
package net.garsator.manage.api.terminal;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams a command uses to talk with the user while it runs.
 */
public class InteractiveWrapper {

	private char escapeCharacter;

	private InputStream inputStream;

	private OutputStream outputStream;

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setEscapeCharacter(final char escapeCharacter) {
		this.escapeCharacter = escapeCharacter;
	}

	public void setInputStream(final InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setOutputStream(final OutputStream outputStream) {
		this.outputStream = outputStream;
	}
}
