package com.velnenor.entrance.utils;

/**
 * State machine interface.
 * Holds the state machine api for switching between state classes.
 */
public interface StateMachine {

    /**
     * Both fields are public and mutable. toString returns only the name, so logs show the name,
     * not the number.
     */
    public static class MessageId {
        public int number;
        public String name;

        public MessageId(int number, String name) {
            this.number = number;
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /*
     * Sends a message to the state machine.
     */
    void sendMessage(MessageId id, Object... args);

    /*
     * Should be called before processing any messages.
     */
    void init();

    /*
     * Start the state machine.
     */
    void start();
}
