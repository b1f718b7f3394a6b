package com.pelnerel.social;

/**
 * A social network's sign-in and post, each a task whose state a caller polls.
 */
public abstract class FameSocialState {

    public ProcessState authState = ProcessState.TASK_NOT_STARTED;
    public ProcessState postState = ProcessState.TASK_NOT_STARTED;

    public abstract void postDialogStart();

    public abstract void postImage();
}
