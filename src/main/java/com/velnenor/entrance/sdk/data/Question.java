package com.velnenor.entrance.sdk.data;

/**
 * The POJO to hold basic data for popular questions
 */

public class Question {
    /**
     * id has no getter. It is set only by code in this package, such as createDummy.
     */
    protected int id;
    protected String name;
    protected String type;
    protected String title;
    protected String question;

    /**
     * Package-private, so only classes in this package can construct or subclass Question.
     */
    Question() {
        // Intentional blank
    }

    /**
     * @return the name of the question
     */
    public String getName() {
        return name;
    }

    /**
     * @return the title of the question, can be null
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the question, can be null
     */
    public String getQuestion() {
        return question;
    }
}
