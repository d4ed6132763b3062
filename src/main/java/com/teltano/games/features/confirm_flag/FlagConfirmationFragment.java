package com.teltano.games.features.confirm_flag;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltano.stimart.R;

/**
 * A yes/no dialog showing a country name, which reports the choice through a listener.
 */
public class FlagConfirmationFragment extends DialogFragment implements View.OnClickListener{
    private String countryName;
    TextView yes, no;
    private ConfirmationListener listener;

    /**
     * The name is taken only through this constructor, and no Bundle is written. A dialog that the
     * system recreates goes through the empty one, without name or listener.
     */
    public FlagConfirmationFragment(String countryName) {
        this.countryName = countryName;
    }

    public FlagConfirmationFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has no listener to answer: it closes, and the
        // country can be chosen again.
        if (listener == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.dialog_flag_confirmation);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copying the current window attributes keeps the other settings; only the size is
        // overridden to wrap the content.
        wlp.copyFrom(window.getAttributes());
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        // A transparent window background lets the layout's own shape show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogName = dialog.findViewById(R.id.country);
        dialogName.setText(countryName);

        no = dialog.findViewById(R.id.no);
        yes = dialog.findViewById(R.id.yes);

        no.setOnClickListener(this);
        yes.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Any click that is not on "yes" counts as a refusal. Before setListener is called,
            // clicks do nothing.
            listener.onListener(view == yes);
        }
    }

    /**
     * Protected and in the same package, so FlagConfirmationComponent can set it.
     */
    protected void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }
}
