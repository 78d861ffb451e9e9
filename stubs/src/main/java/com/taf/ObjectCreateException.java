/*
 * Stand-in for the JCE/TAF codec (com.taf): UniPacket.get could not build the value's class.
 */
package com.taf;

public class ObjectCreateException extends RuntimeException {
	public ObjectCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
