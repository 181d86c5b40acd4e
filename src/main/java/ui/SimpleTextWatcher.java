package ui;

import android.text.TextWatcher;

/** A TextWatcher whose users override only afterTextChanged. */
public abstract class SimpleTextWatcher implements TextWatcher {

    /**
     * afterTextChanged stays abstract, so every subclass must implement it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
