/*
 * Stand-in for the JCE/TAF codec (com.taf): thrown when a value cannot be written.
 */
package com.taf;

public class JceEncodeException extends RuntimeException {
	public JceEncodeException(String message) {
		super(message);
	}
}
