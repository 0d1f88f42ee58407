/*
 * Opens a quiz lesson's player screen from the launcher and waits for its floating button. It then
 * builds the quiz screen from the intent the button starts and answers questions through the
 * adapter's child views. The first test picks answers, checks the count in the result dialog and
 * the colours shown after choosing to see the answers, then resets them. The second checks
 * AnswerItem.compareValue on its own. The player service is created first with a 60-second media
 * stub, as in the player tests.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.openFromLauncher;
import static com.elmerio.talkenglish.TestSupport.tap;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elmerio.talkenglish.common.AnswerItem;
import com.elmerio.talkenglish.player.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A quiz lesson's floating button opens its quiz, whose check counts the right answers.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Builds the answer's checkbox fresh from the adapter with no view to reuse, so each call
     * shows the adapter's current checked state and colour rather than a kept view.
     */
    private static CheckBox answer(ExpandableListView list, int question, int answer) {
        return (CheckBox) list.getExpandableListAdapter().getChildView(question, answer, false, null, list);
    }

    /**
     * Throws ClassCastException when the background is not a ColorDrawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void quizCountsTheRightAnswersThenShowsOrResetsThem() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildService(PlayerService.class).create();
        Activity lessons = openFromLauncher(0, "Listening Quiz: Shopping");
        Activity detail = tap(lessons, lessons.findViewById(android.R.id.list), "Buying Shoes");
        View quizButton = detail.findViewById(R.id.floatingButton);
        // The button appears only after the lesson has loaded on a background thread.
        waitFor(() -> quizButton.getVisibility() == View.VISIBLE);
        quizButton.performClick();
        Activity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ExpandableListView list = quiz.findViewById(android.R.id.list);
        // The quiz also fills in the background, so its two questions are awaited.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("1. What size are the shoes?", ((TextView) list.getExpandableListAdapter()
                .getGroupView(0, false, null, list)).getText().toString());

        // Choosing answer 1 of question 0 unchecks answer 0, since a question keeps one choice.
        // The final picks are answer 1 for both questions, and the dialog reports 1 of 2 right.
        answer(list, 0, 0).performClick();
        answer(list, 0, 1).performClick();
        answer(list, 1, 1).performClick();
        assertFalse(answer(list, 0, 0).isChecked());
        quiz.findViewById(R.id.fab).performClick();
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You answered 1 of 2 questions right.", shadowOf(result).getMessage().toString());

        // The positive button shows the answers. After idling runs the posted update, question 0's
        // choice is coloured as right and question 1's as wrong.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quiz.getColor(R.color.answer_right), color(answer(list, 0, 1)));
        assertEquals(quiz.getColor(R.color.answer_wrong), color(answer(list, 1, 1)));

        // A second check, answered with the negative button, resets the quiz: the choices clear
        // and the background goes back to colorBackground.
        quiz.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer(list, 0, 1).isChecked());
        assertEquals(quiz.getColor(R.color.colorBackground), color(answer(list, 1, 1)));
    }

    @Test
    public void answerIsRightOnlyAtTheQuestionsNumber() {
        // compareValue holds when the first and third arguments are equal (2 and 2) and fails for
        // 1 against 2.
        assertTrue(new AnswerItem(2, "c", 2).compareValue());
        assertFalse(new AnswerItem(1, "b", 2).compareValue());
    }
}
