/*
 * Shows a one-button message dialog. The icon, title, message and button text are kept in the
 * fragment's argument Bundle, so they survive when the system re-creates the fragment. The
 * callback is kept only in a field: the full constructor sets it, and after re-creation onAttach
 * takes it from the host context if that context implements CallBack. onCreateView reads the
 * arguments back into the views and wires the button.
 */
package com.norriria.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talreria.mybank.bankpassbook.R;

/**
 * Message dialog with an icon, a title, a message and a single button. It cannot be cancelled:
 * the button closes it and then calls the CallBack.
 */
public class Common_Dialog extends DialogFragment {

    public interface CallBack {
        void onDoneButtonClick();
    }

    /**
     * Must be non-null by the time the button is pressed, because onClick calls it without a
     * check.
     */
    private CallBack callBack;

    /** The system re-creates the dialog with this constructor; the host activity is then its CallBack. */
    public Common_Dialog() {
    }

    /**
     * context is neither stored nor read; the four values go under the keys that onCreateView
     * reads back.
     */
    public Common_Dialog(Context context, int icon, String title, String message, String buttonText, CallBack callBack) {
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonText", buttonText);
        setArguments(args);
        this.callBack = callBack;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback passed to the constructor wins; the host is used only while the field is
        // still empty.
        if (callBack == null && context instanceof CallBack) callBack = (CallBack) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.common_dialog, container, false);
        setCancelable(false);
        ImageView iconView = view.findViewById(R.id.dialog_icon);
        TextView titleView = view.findViewById(R.id.dialog_title);
        TextView messageView = view.findViewById(R.id.dialog_message);
        Button doneButton = view.findViewById(R.id.dialog_done);
        // requireArguments throws IllegalStateException when no arguments were set.
        Bundle args = requireArguments();
        String title = args.getString("title");
        iconView.setImageResource(args.getInt("icon"));
        titleView.setText(title);
        // An empty title takes no room.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        messageView.setText(args.getString("message"));
        doneButton.setText(args.getString("buttonText"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with this dialog already closing.
                dismiss();
                callBack.onDoneButtonClick();
            }
        });
        return view;
    }
}
