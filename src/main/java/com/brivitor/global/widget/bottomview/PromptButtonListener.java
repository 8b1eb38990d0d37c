package com.brivitor.global.widget.bottomview;

/**
 * Called when a button of a PromptDialog sheet is tapped, after the sheet has closed.
 */
public interface PromptButtonListener {
    void onClick(PromptButton button);
}
