/*
 * Contract for a task that is run with no arguments and returns no result.
 */
package com.evredex.swappmarket.receiver.delegate;

public interface TaskCallback {

	void execute();
}
