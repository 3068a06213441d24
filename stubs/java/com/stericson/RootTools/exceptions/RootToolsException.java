// Stand-in for RootTools' RootToolsException (not served by any registry here): root was refused.
package com.stericson.RootTools.exceptions;

public class RootToolsException extends Exception {
	public RootToolsException(String message) {
		super(message);
	}
}
