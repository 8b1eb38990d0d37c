/*
 * Hands each dialog one state bundle: the arguments on first creation, and after recreation the
 * saved bundle into which the arguments were copied, so initOrRestoreState sees the same keys
 * either way.
 */
package brivitor.netlibrary.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs: the state (saved, else the arguments) is handed to
 * initOrRestoreState before inflateView builds the content.
 */
public abstract class BaseDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With neither a saved bundle nor arguments, initOrRestoreState is skipped but inflateView
        // still runs.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            initOrRestoreState(state);
        }
        return inflateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied after super so the argument keys are in the bundle that comes back as
        // savedInstanceState.
        if (getArguments() != null) {
            outState.putAll(getArguments());
        }
    }

    protected abstract View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initOrRestoreState(Bundle state);
}
