package com.jieli.jlAI.util;

/**
 * The status values the speech listeners carry are the literals their callers use.
 */
public interface IStatus {
}
