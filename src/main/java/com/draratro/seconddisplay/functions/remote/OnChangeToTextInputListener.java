package com.draratro.seconddisplay.functions.remote;

/**
 * Listener for switching to text input.
 */
public interface OnChangeToTextInputListener {

    /**
     * Called when text input should be synchronized.
     */
    void onSyncToTextInput();

    /**
     * Called when the keyboard button is pressed.
     */
    void onPressedKeyboardButton();
}
