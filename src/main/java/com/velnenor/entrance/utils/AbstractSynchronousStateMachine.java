package com.velnenor.entrance.utils;

import java.util.ArrayList;

/**
 * State machine whose message handling is synchronous, i.e. asynchronous tasks must be handled and
 * reported in separate threads. Incoming messages are dispatched one by one and possible state
 * switches happen synchronously.
 * 
 * States are represented by subclasses of {@link State}.
 * 
 * Messages are defined by {@link MessageId#number} unique integer values which are encapsulated by
 * {@link MessageId} objects.
 * 
 * As with most FSM implementations, message handling is about whether to break the current
 * responsibility chain and jump to another state or to stay in the current state while passing the
 * message onto the active sub-state, see {@link State#mActiveSubState}.
 */
public abstract class AbstractSynchronousStateMachine implements StateMachine {

    /** See {@link StateMachine#start()}. */
    protected static final MessageId MSG_START = new MessageId(-1, "MSG_START");

    /** The state that currently receives the messages. */
    protected State mCurrentState;

    /**
     * start() refuses to run until init() has set the initial state.
     */
    private boolean mInitCalled = false;

    @Override
    public synchronized void init() {
        // Calling init again resets to the initial state. The initial state gets no onEnter call
        // here.
        mInitCalled = true;
        mCurrentState = getInitialState();
    }

    @Override
    public synchronized void start() {
        if (mInitCalled) {
            sendMessage(MSG_START);
        } else {
            throw new IllegalStateException("Init not called");
        }
    }

    /**
     * Synchronized, so messages are dispatched one at a time. A handler that sends from the same
     * thread re-enters the lock and dispatches nested, before the outer dispatch finishes.
     */
    @Override
    public synchronized void sendMessage(MessageId messageId, Object... data) {
        // Negative ids are reserved, and only MSG_START (-1) may be negative.
        if (messageId == null) {
            throw new IllegalArgumentException("Bad message id");
        } else if (MSG_START.number != messageId.number && messageId.number < 0) {
            // Prevent message ids < 0 to prevent interfering with internal messages
            throw new IllegalArgumentException("Bad message id");
        }
        dispatchMessage(new Message(messageId, data));
    }

    /**
     * Dispatches the message. If some state handles the message (i.e. doesn't return null), the
     * dispatcher stops and switches to that state. This way, a state can dumbly overwrite the
     * {@link State#onMessage(AbstractSynchronousStateMachine.Message)} method to only handle the
     * messages that concerns it.
     */
    protected void dispatchMessage(Message message) {
        onDispatchingMessage(message);
        // Only the top-level current state is asked. It forwards the message down through its
        // active sub-states.
        State nextState = mCurrentState.onMessage(message);
        if (nextState == null) {
            // Logical dead end or bug: message was not handled anywhere in the FSM. This is
            // currently ignored silently.
            onMessageNotHandled(message);
        } else if (nextState.equals(mCurrentState)) {
            // Staying in the same state (by equals) skips onExit and onEnter.
            onCurrentStateConsumedMessage(message);
        } else if (nextState != null && !nextState.equals(mCurrentState)) {
            onSwitchingState(mCurrentState, nextState, message);
            switchState(nextState);
        }
    }

    protected void onDispatchingMessage(Message message) {
    }

    protected void onSwitchingState(State fromState, State nextState, Message message) {
    }

    protected void onCurrentStateConsumedMessage(Message message) {
    }

    protected void onMessageNotHandled(Message message) {
    }

    /**
     * Order matters: onExit runs while the old state is still current, and onEnter runs after the
     * new one is set.
     */
    private void switchState(State toState) {
        mCurrentState.onExit();
        mCurrentState = toState;
        mCurrentState.onEnter();
    }

    /**
     * Override this to control your FSM. Called from {@link #init()}.
     * 
     * @return The initial state that the FSM will start in.
     */
    public abstract State getInitialState();

    /**
     * Message is a container for {@link MessageId}, and the {@link #data}.
     */
    public static class Message {
        public MessageId id;
        public Object[] data;

        public Message(MessageId messageId, Object... data) {
            this.id = messageId;
            this.data = data;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when the ids are the same object. The data is ignored.
            return o == null || !(o instanceof Message) ? false : ((Message) o).id == id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }

    /**
     * State that may be switched to when an incoming message is handled.
     * {@link AbstractSynchronousStateMachine.State#onMessage} must be overridden to be able to
     * switch to it.
     */
    public static abstract class State {

        private State mParent;
        /**
         * Child states, enabling hierarchical states in the state machine. The first added
         * sub-state becomes the active sub-state.
         */
        protected ArrayList<State> mSubStates = new ArrayList<State>();

        protected State mActiveSubState = null;

        /**
         * Sets the child's parent, which toString uses. The first child added becomes the active
         * sub-state.
         */
        protected void addSubState(State subState) {
            mSubStates.add(subState);
            subState.mParent = this;
            if (mActiveSubState == null) {
                mActiveSubState = subState;
            }
        }

        /**
         * @param message Incoming message
         * @return Next state that should handle the message. This could be another, sibling state
         *         or a concrete sub-state. Return null if the message was not handled.
         */
        public State onMessage(Message message) {
            // Always leaf state action first! (Bottom-up hierarchical processing order)
            if (mActiveSubState != null) {
                // A leaf without sub-states returns null unless it overrides this, so unhandled
                // messages come back up as null.
                return mActiveSubState.onMessage(message);
            }
            return null;
        }
        
        /**
         * Called right after the state has become the current state of the FSM.
         */
        public void onEnter() {
        }
        
        /**
         * Called right before the FSM switches away from this state.
         */
        public void onExit() {
        }
        
        @Override
        public String toString() {
            // Builds a path such as Parent:Child from the parent chain.
            return (mParent != null ? mParent + ":" : "") + getClass().getSimpleName();
        }
    }

}
