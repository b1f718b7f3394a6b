/*
 * Stages of a polled task: not started, running, done or failed.
 */
package com.pelnerel.social;

public enum ProcessState {
    TASK_NOT_STARTED,
    TASK_IN_PROGRESS,
    TASK_DONE,
    TASK_FAILED
}
