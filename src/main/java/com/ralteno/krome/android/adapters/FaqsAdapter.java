/*
 * Binds matching question and answer lists to an ExpandableListView. Each question is a group row
 * with exactly one child, its answer, and both rows are looked up by the group position alone.
 * Question and answer rows inflate their own layouts, and a recycled row is filled again instead
 * of being inflated. The lists are stored as given and not copied.
 */
package com.ralteno.krome.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralteno.krome.android.R;

import java.util.List;

/**
 * FAQ list: question i is group i and its only child is answer i, so both lists must have the
 * same length and order.
 */
public class FaqsAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<String> mQuestions;
    private List<String> mAnswers;

    public FaqsAdapter(Context context, List<String> questions, List<String> answers) {
        mContext = context;
        mQuestions = questions;
        mAnswers = answers;
    }

    @Override
    public int getGroupCount() {
        // The number of groups comes only from the questions; the answers list is read by the same
        // index whenever a group is expanded.
        return mQuestions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has one child, its answer.
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mQuestions.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is always 0 here, so only the group position picks the answer.
        return mAnswers.get(groupPosition);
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
        // Positions are the ids, so they stay valid only while neither list is reordered.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, and only its text is set again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_faq_question, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_faq_question)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_faq_answer, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_faq_answer)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are read only.
        return false;
    }
}
