package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The POJO Class to hold SINGLE CHOICE question data
 *
 */
public class TwoChoicesQuestion extends Question {

    @SerializedName("first_choice_label")
    private String firstChoiceLabel;
    @SerializedName("second_choice_label")
    private String secondChoiceLabel;
    /**
     * Per the getter docs, the response strings are what gets posted to the server for the chosen
     * option. Nothing here requires them to be non-null.
     */
    @SerializedName("first_choice_response")
    private String firstChoiceResponse;
    @SerializedName("second_choice_response")
    private String secondChoiceResponse;

    /**
     * @return The label of the first choice of the question, can be null
     */
    public String getFirstChoiceLabel() {
        return firstChoiceLabel;
    }

    /**
     * @return The label of the second choice of the question, can be null
     */
    public String getSecondChoiceLabel() {
        return secondChoiceLabel;
    }

    /**
     * @return The question the response of the first choice will cause
     * This response must be posted to server if user chooses the first option
     *
     */
    public String getFirstChoiceResponse() {
        return firstChoiceResponse;
    }

    /**
     * @return The question the response of the second choice will cause
     * This response must be posted to server if user chooses the second option
     */
    public String getSecondChoiceResponse() {
        return secondChoiceResponse;
    }

    /**
     * Creates a question from the given values.
     * @return a dummy {@link TwoChoicesQuestion} instance
     */
    public static TwoChoicesQuestion createDummy(int id, String name, String title, String question,
                                                 String firstChoiceLabel, String secondChoiceLabel,
                                                 String firstChoiceResponse, String secondChoiceResponse) {
        // Writes the fields directly because the class has no setters. Values are not checked, so
        // nulls are kept as given.
        TwoChoicesQuestion retQuestion = new TwoChoicesQuestion();
        retQuestion.id = id;
        retQuestion.name = name;
        retQuestion.title = title;
        retQuestion.question = question;
        retQuestion.firstChoiceLabel = firstChoiceLabel;
        retQuestion.secondChoiceLabel = secondChoiceLabel;
        retQuestion.firstChoiceResponse = firstChoiceResponse;
        retQuestion.secondChoiceResponse = secondChoiceResponse;
        return retQuestion;
    }
}
