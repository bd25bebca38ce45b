/*
 * Shared view that RpcMethod, RpcParameterCompleter and StringCompleter implement, so one
 * completion reply can mix commands, labels and plain values.
 */
package net.garsator.rpc.completer;

/**
 * One completion option: the text to insert, what is shown for it, and how it is grouped.
 */
public interface CompleterRecord {

	String getCompleterDescription();

	String getCompleterGroup();

	String getCompleterKey();

	String getCompleterName();

	String getCompleterSummary();
}
