/*
 * Backs an expandable quiz list where group n is question n and its children are the AnswerItems
 * stored under key n. A tap on an answer checks that answer and clears the others of its question,
 * so a question has at most one checked answer. When compare is on, each checked answer is drawn
 * in the right or wrong colour. Unchecked answers keep the plain background.
 */
package com.elmerio.talkenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.common.AnswerItem;

import java.util.HashMap;
import java.util.List;

/**
 * The quiz: question n is group n, and its answers are its children. A tap checks one answer of
 * a question; in compare mode a checked answer shows whether it is right.
 */
public class QuizAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> questions;
    /**
     * There must be a list for every question index from 0 to questions.size() - 1, because
     * getChildrenCount and getChild look up the index with no check.
     */
    private final HashMap<Integer, List<AnswerItem>> answers;
    private boolean compare;

    public QuizAdapter(Context context, List<String> questions, HashMap<Integer, List<AnswerItem>> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    /**
     * Changing compare redraws nothing by itself; the new colours show at the next redraw of the
     * list.
     */
    public void setCompare(boolean compare) {
        this.compare = compare;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return answers.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public AnswerItem getChild(int groupPosition, int childPosition) {
        return answers.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The quiz_group layout must have a TextView as its root, because the view is cast to
        // TextView. Its text is numbered from 1.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.quiz_group, parent, false);
        ((TextView) view).setText((groupPosition + 1) + ". " + getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckBox view = (CheckBox) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.quiz_item, parent, false));
        final AnswerItem answer = getChild(groupPosition, childPosition);
        view.setText(answer.getText());
        view.setChecked(answer.isChecked());
        int color = R.color.colorBackground;
        // Only a checked answer gets a colour. For example, if the right position is 2 and answer
        // 1 is checked, answer 1 turns the wrong colour and answer 2 is not marked.
        if (compare && answer.isChecked()) color = answer.compareValue() ? R.color.answer_right : R.color.answer_wrong;
        view.setBackgroundResource(color);
        view.setOnClickListener(v -> {
            // A CheckBox flips its own state before the click listener runs, so this is the state
            // the tap asked for.
            boolean checked = ((CheckBox) v).isChecked();
            // Every answer of the question is set to false except the tapped one. Tapping an
            // answer that was already checked therefore leaves the question with none checked.
            for (AnswerItem item : answers.get(groupPosition)) item.setChecked(item == answer && checked);
            notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
