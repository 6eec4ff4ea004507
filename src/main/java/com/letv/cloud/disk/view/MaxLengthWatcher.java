/*
 * Attached to an EditText as a TextWatcher, it trims the text back to the limit after each change
 * and shows a toast naming the limit; only afterTextChanged does any work.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.letv.cloud.disk.R;

/**
 * Keeps the text of an EditText within a number of characters: what goes past it is cut off
 * and the user is told.
 */
public class MaxLengthWatcher implements TextWatcher {

    private final int mMaxLen;
    private final EditText mEditText;
    private final Context mContext;

    public MaxLengthWatcher(int maxLen, EditText editText, Context context) {
        mMaxLen = maxLen;
        mEditText = editText;
        mContext = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The setText below fires this watcher again, but the text is then exactly mMaxLen long,
        // so the second pass does nothing. The cursor keeps its old end, capped at the limit: with
        // a limit of 10 and 13 characters, cursor at 13, the text becomes the first 10 and the
        // cursor sits at 10.
        if (s.length() > mMaxLen) {
            int selEnd = Math.min(Selection.getSelectionEnd(s), mMaxLen);
            mEditText.setText(s.subSequence(0, mMaxLen));
            Editable text = mEditText.getText();
            Selection.setSelection(text, Math.max(0, Math.min(selEnd, text.length())));
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.max_length_tips, mMaxLen),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
