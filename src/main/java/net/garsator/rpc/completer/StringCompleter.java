/*
 * Fixed-value CompleterRecord whose five getters return the constructor arguments unchanged, nulls
 * included.
 */
package net.garsator.rpc.completer;

/**
 * A completion option made of plain strings.
 */
public class StringCompleter implements CompleterRecord {

	private final String description;

	private final String group;

	private final String key;

	private final String name;

	private final String summary;

	/**
	 * The argument order is name, summary, description, group, key, which differs from the field
	 * order, so swapping two strings still compiles.
	 */
	public StringCompleter(final String name, final String summary, final String description, final String group,
			final String key) {
		this.name = name;
		this.summary = summary;
		this.description = description;
		this.group = group;
		this.key = key;
	}

	@Override
	public String getCompleterDescription() {
		return description;
	}

	@Override
	public String getCompleterGroup() {
		return group;
	}

	@Override
	public String getCompleterKey() {
		return key;
	}

	@Override
	public String getCompleterName() {
		return name;
	}

	@Override
	public String getCompleterSummary() {
		return summary;
	}
}
