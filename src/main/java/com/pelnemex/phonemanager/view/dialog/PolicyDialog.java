/*
 * A DialogFragment the user cannot cancel. It shows the policy layout and forwards the agree and
 * disagree clicks to a listener set by its host.
 */
package com.pelnemex.phonemanager.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelnemex.phone.manager.R;

/**
 * The privacy policy: agree or disagree (layout dialog_policy). The listener is read when a
 * button is clicked, so it may be set after show().
 */
public class PolicyDialog extends DialogFragment {
    /**
     * A plain field, not saved state. A fragment the system recreates starts with null here, and
     * its clicks do nothing until setListener is called again.
     */
    private PolicyDialogListener listener;

    public interface PolicyDialogListener {
        void onAgree(View v);

        void onDisagree(View v);
    }

    public void setListener(PolicyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches can't close the dialog, so it closes only when code
        // dismisses it, for example from a listener.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_policy, container, false);
        root.findViewById(R.id.btn_policy_agree).setOnClickListener(v -> {
            // The null check makes a click before setListener a no-op instead of a crash.
            if (listener != null) listener.onAgree(v);
        });
        root.findViewById(R.id.btn_policy_disagree).setOnClickListener(v -> {
            if (listener != null) listener.onDisagree(v);
        });
        return root;
    }
}
