/*
 * A bottom sheet with three text buttons. Profile and sign-out pass a fixed label string to the
 * hosting context through BottomSheetListener and then close the sheet, while cancel only closes
 * it. The host is captured in onAttach, which runs before any click can happen, so the listener is
 * already set when a button is pressed. A host that does not implement the interface fails at
 * attach time.
 */
package ch.quamedex.fastregistration.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.quamedex.fastregistration.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Labels sent to onButtonClicked. The host compares the received text against these same
     * fields with equals, so both sides stay in step.
     */
    public static String PROFIL = "Profil";
    public static String SIGNOUT = "Sign Out";

    private BottomSheetListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        TextView btnProfile = view.findViewById(R.id.btnProfile);
        TextView btnSignOut = view.findViewById(R.id.btnSignOut);
        TextView btnCancel = view.findViewById(R.id.btnCancel);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified before dismiss, so its handler runs while the sheet is
                // still showing.
                mListener.onButtonClicked(PROFIL);
                dismiss();
            }
        });

        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked(SIGNOUT);
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast failure is rethrown with the context's description, so the message names
            // the host that lacks the interface.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    public interface BottomSheetListener {
        void onButtonClicked(String name);
    }
}
