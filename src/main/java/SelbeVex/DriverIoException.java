/*
 * Checked IOException subtype, created either without a message or with one.
 */
package SelbeVex;

import java.io.IOException;

public class DriverIoException extends IOException {

	public DriverIoException()
	{
	}


	public DriverIoException(java.lang.String message)
	{
		super(message);
	}
}
