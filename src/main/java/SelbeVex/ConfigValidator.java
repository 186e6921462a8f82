package SelbeVex;

/**
 * Checks the properties of a connection config before a connection is made.
 */
public interface ConfigValidator {
	String getPrefix();

	void validate(ConnectionConfig config) throws ValidationException;
}
