/* Stand-in for the Gensee SDK, which is not available here: a question and its answer. */
package com.gensee.entity;

public class QAMsg {

    private String question;
    private String answer;
    private String questionOwner;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestionOwner() {
        return questionOwner;
    }
}
