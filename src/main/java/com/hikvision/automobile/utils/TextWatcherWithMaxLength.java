/*
 * Guards an EditText by undoing insertions that contain characters outside the allowed ranges,
 * mainly emoji, and by trimming text past a maximum length. beforeTextChanged saves the text and
 * cursor, and onTextChanged checks the inserted span and restores the saved text if needed.
 * afterTextChanged then trims any overflow. The resetText flag ties these callbacks together, so
 * the change caused by the watcher's own setText is not filtered again.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hikvision.automobile.MyApplication;

public class TextWatcherWithMaxLength implements TextWatcher {
    private EditText mEditText;
    private int mMaxLength;
    /**
     * Taken from the application context and used to restart input after a trim.
     */
    private InputMethodManager imm;
    /**
     * The text as it was before the latest change; afterTextChanged compares its length with
     * mMaxLength.
     */
    private CharSequence charSequence = "";
    private int cursorPos;
    private String inputAfterText;
    /**
     * Set just before restoring the text, so the nested callbacks fired by setText skip the
     * filter; onTextChanged clears it on that nested pass.
     */
    private boolean resetText;
    public TextWatcherWithMaxLength(EditText editText, int maxLength) {
        this.mEditText = editText;
        mMaxLength = maxLength;
        imm = (InputMethodManager) MyApplication.getInstance().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!resetText) {
            // The snapshot is skipped during a restore, so the saved text stays the version from
            // before the rejected insert.
            cursorPos = this.mEditText.getSelectionEnd();
            // 这里用s.toString()而不直接用s是因为如果用s，
            // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
            // inputAfterText也就改变了，那么表情过滤就失败了
            inputAfterText = s.toString();
        }
        charSequence = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!resetText) {
            // Only insertions of at least two chars that fit after the saved cursor are checked,
            // so a single char is never filtered.
            if (count >= 2 && cursorPos + count <= s.length()) {//表情符号的字符长度最小为2
                CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                if (containsEmoji(input.toString())) {
                    resetText = true;
                    //是表情符号就将文本还原为输入表情符号之前的内容
                    mEditText.setText(inputAfterText);
                    CharSequence text = mEditText.getText();
                    if (text != null) {
                        // Moves the cursor to the end of the restored text.
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        } else {
            resetText = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int selectionStart = this.mEditText.getSelectionStart();
        int selectionEnd = this.mEditText.getSelectionEnd();
        // Uses the length recorded before this change; when it is over the limit, the char just
        // before the cursor is removed and the input method is restarted.
        if (charSequence.length() > mMaxLength) {
            s.delete(selectionStart - 1, selectionEnd);
            imm.restartInput(this.mEditText);
        }
    }

    private static boolean containsEmoji(String source){
        int len = source.length();
        for (int i = 0; i < len ; i++){
            if (!isNonEmojiCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tab, LF, CR, NUL and the listed BMP ranges pass. Other control chars and UTF-16 surrogates
     * (0xD800 to 0xDFFF), which encode most emoji, are flagged.
     */
    private static boolean isNonEmojiCharacter(char codePoint){
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }
}
