package com.ralteno.krome.android.ui;

import android.os.Bundle;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ui.fragments.EditorQuestionFragment;

/**
 * Hosts the editor's question. The fragment sets RESULT_OK and finishes once the answer is sent.
 */
public class EditorQuestionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_single_fragment_holder);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new EditorQuestionFragment()).commit();
    }
}
