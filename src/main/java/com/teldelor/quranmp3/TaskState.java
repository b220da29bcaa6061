/*
 * PENDING until a run starts; FINISHED, FAILED and CANCELLED end it.
 */
package com.teldelor.quranmp3;

/** State of a playlist file or expansion task run by a playlist manager. */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
