/*
 * Adds debug logging to AbstractSynchronousStateMachine: init, start, each sent message, each
 * state switch and each message kept by the current state are written with Log.d under the tag
 * passed to the constructor. Each public override logs first and then calls the synchronized super
 * method, so the log line is written outside the lock.
 */
package com.velnenor.entrance.utils;

import android.util.Log;

/**
 * Provides logging of states and messages to facilitate debugging.
 */
public abstract class DebugSynchronousStateMachine extends AbstractSynchronousStateMachine {
    private static final boolean DEBUG_DATA = false;
    private static final boolean DEBUG_ALL_DISPATCHED_MESSAGES = false;
    private static final boolean DEBUG_UNHANDLED_MESSAGES = false;

    private final String mName;

    public DebugSynchronousStateMachine(String name) {
        mName = name;
    }

    @Override
    public void init() {
        log("init()");
        super.init();
    }

    @Override
    public void sendMessage(MessageId messageId, Object... data) {
        log("<-- " + messageId);
        super.sendMessage(messageId, data);
    }

    @Override
    protected void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }

    @Override
    public void onDispatchingMessage(Message message) {
    }

    @Override
    protected void onSwitchingState(State fromState, State nextState, Message message) {
        // Looks only one level down: a state whose active sub-state A has its own active sub-state
        // B is logged as A, prefixed by its parent chain from State.toString.
        State currentLeafState = fromState.mActiveSubState != null ? fromState.mActiveSubState
                : fromState;
        State nextLeafState = nextState.mActiveSubState != null ? nextState.mActiveSubState
                : nextState;
        log("[" + currentLeafState + "] -- " + message.id + " --> [" + nextLeafState + "]");
    }

    @Override
    protected void onCurrentStateConsumedMessage(Message message) {
        log(message + " consumed by " + mCurrentState);
    }

    @Override
    protected void onMessageNotHandled(Message message) {
    }

    private void log(String string) {
        Log.d(mName, string);
    }

    @Override
    public void start() {
        log("start()");
        // super.start calls sendMessage, which resolves to the override above, so one start logs
        // start() and then the MSG_START line.
        super.start();
    }
    
}
