/*
 * Holds one answer of a quiz question and whether the user has checked it; QuizAdapter sets that
 * flag and reads it back.
 */
package com.elmerio.talkenglish.common;

/**
 * One answer of a quiz question: its position among the question's answers (from 0), its text,
 * and the question's right position taken from "answers_number".
 */
public class AnswerItem {

    private final int position;
    private final String text;
    private final int rightPosition;
    private boolean checked;

    public AnswerItem(int position, String text, int rightPosition) {
        this.position = position;
        this.text = text;
        this.rightPosition = rightPosition;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Whether this answer is the question's right one.
     */
    public boolean compareValue() {
        // Plain equality of the two positions. For example, position 1 with rightPosition 1 is
        // right, so answers_number must count from 0 just as the positions do.
        return position == rightPosition;
    }
}
