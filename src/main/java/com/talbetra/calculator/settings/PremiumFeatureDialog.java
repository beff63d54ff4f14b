package com.talbetra.calculator.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talbetra.calculator.R;

/**
 * Tells the user that sign-in and cloud backup are a premium feature. Its one button hands the
 * "id" argument back through the listener; the dialog cannot be cancelled.
 */
public class PremiumFeatureDialog extends DialogFragment {

    public interface PremiumFeatureListener {
        void onPremiumFeatureResult(int id);
    }

    private PremiumFeatureListener listener;

    public void setPremiumFeatureListener(PremiumFeatureListener listener) {
        this.listener = listener;
    }

    /**
     * A dialog restored after the activity was recreated has lost its listener; the activity
     * takes that place when it is one.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof PremiumFeatureListener) {
            listener = (PremiumFeatureListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_feature, container, false);
        view.findViewById(R.id.premium_upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upgrade buys nothing here; the listener decides what follows.
                dismiss();
                listener.onPremiumFeatureResult(requireArguments().getInt("id"));
            }
        });
        return view;
    }
}
