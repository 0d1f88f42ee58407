/*
 * Runs one multiple-choice quiz whose JSON description arrives as an intent extra. A background
 * task reads the questions for its id from the database. It builds one title per question and one
 * AnswerItem list per question, keyed by question index. The main thread then copies these into
 * the lists QuizAdapter already holds. The floating button counts checked answers that compare
 * true and opens a result dialog, from which the user reveals the comparison or clears every
 * choice.
 */
package com.elmerio.talkenglish;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elmerio.talkenglish.adapter.QuizAdapter;
import com.elmerio.talkenglish.common.AnswerItem;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.listener.LVScrollListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizActivity extends BASEActivity {

    @BindView(android.R.id.list)
    ExpandableListView listView;
    @BindView(android.R.id.empty)
    ProgressBar progressBar;
    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    private QuizAdapter listViewAdapter;
    private List<String> listDataHeader;
    /**
     * Both lists are shared with QuizAdapter by reference. They change only on the main thread,
     * and each change is followed by notifyDataSetChanged. Keys run from 0 to
     * listDataHeader.size() - 1.
     */
    private HashMap<Integer, List<AnswerItem>> listDataChild;
    private AlertDialog alertDialog;
    private JSONObject quizObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        ButterKnife.bind(this);

        listViewAdapter = new QuizAdapter(this, listDataHeader, listDataChild);
        listView.setAdapter(listViewAdapter);
        listView.setEmptyView(progressBar);

        listView.setOnScrollListener(new LVScrollListener(new LVScrollListener.OnScrollListener() {
            @Override
            public void onScrollUp() {
                floatingActionButton.hide();
            }

            @Override
            public void onScrollDown() {
                floatingActionButton.show();
            }
        }));

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCheck();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Loading starts after onCreate has bound the views and set the adapter. With no extras
        // nothing loads and the spinner stays.
        try {
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                quizObject = new JSONObject(extras.getString("EXTRAS"));
                new GetDataAsyncTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resultCheck() {
        try {
            // A tap while the result dialog is open is ignored.
            if (alertDialog != null && alertDialog.isShowing()) return;
            int count = 0;
            for (int i = 0; i < listDataHeader.size(); i++) {
                // Counts per question every answer that is both checked and compares true. For
                // example, three questions with two such answers give count 2 and total 3 in the
                // message.
                for (AnswerItem answerItem : listDataChild.get(i)) {
                    if (answerItem.isChecked() && answerItem.compareValue()) count++;
                }

            }

            alertDialog = DialogUtil.resultDialog(this, getString(R.string.title_dialog_test),
                    String.format(Locale.US, getString(R.string.message_dialog_test), count, listDataHeader.size()),
                    new CallbackListener.DialogListener() {
                        @Override
                        public void onCallback(String message) {
                            // -1 resets the answers, any other value shows the results
                            if (Integer.valueOf(message) != -1) {
                                listViewAdapter.setCompare(true);
                                listViewAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < listDataHeader.size(); i++) {
                                    ListIterator<AnswerItem> iterator = listDataChild.get(i).listIterator();
                                    while (iterator.hasNext()) {
                                        AnswerItem answerItem = iterator.next();
                                        // Clears every choice in every question.
                                        answerItem.setChecked(false);
                                        iterator.set(answerItem);
                                    }
                                }
                                // Comparison is switched off so the cleared quiz looks fresh.
                                listViewAdapter.setCompare(false);
                                listViewAdapter.notifyDataSetChanged();
                            }

                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    private class GetDataAsyncTask extends AsyncTask<Context, Void, Context> {

        // Filled in the background, then handed to the adapter's lists on the main thread.
        private final List<String> headers = new ArrayList<>();
        private final HashMap<Integer, List<AnswerItem>> children = new HashMap<>();

        @Override
        protected Context doInBackground(Context... contexts) {
            try {
                JSONObject jsonQuestion = DatabaseIO.database(getApplicationContext()).getQuestions(quizObject.getInt("id"));
                JSONArray questions = new JSONArray(jsonQuestion.getString("questions"));
                // answers_number holds one entry per question, read with the same index i as
                // questions.
                JSONArray numbers = new JSONArray(jsonQuestion.getString("answers_number"));
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject object = questions.getJSONObject(i);
                    headers.add(object.getString("title"));
                    List<AnswerItem> answerItems = new ArrayList<AnswerItem>();
                    JSONArray answers = object.getJSONArray("answers");
                    for (int j = 0; j < answers.length(); j++) {
                        // Each item gets its position j, its text and question i's number. For
                        // example, a question with three answers and number 2 gives items 0, 1 and
                        // 2, each carrying 2.
                        answerItems.add(new AnswerItem(j, answers.getString(j), numbers.getInt(i)));
                    }
                    children.put(i, answerItems);
                }

                // A non-null result means success. On an exception null is returned, but
                // onPostExecute still merges whatever questions were parsed before the failure.
                return getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Context context) {
            super.onPostExecute(context);
            try {
                setTitle(quizObject.getString("title"));
            } catch (Exception e) {
            }

            listDataHeader.addAll(headers);
            listDataChild.putAll(children);
            listViewAdapter.notifyDataSetChanged();
            // Shown once loading ends, whatever the outcome.
            floatingActionButton.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The Up arrow closes the quiz.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
