/*
 * Stand-in for the JCE/TAF codec (com.taf): thrown when bytes do not hold what is read.
 */
package com.taf;

public class JceDecodeException extends RuntimeException {
	public JceDecodeException(String message) {
		super(message);
	}
}
