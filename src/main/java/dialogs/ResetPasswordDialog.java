package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.talbetra.calculator.R;

/**
 * Asks for an email address and sends a password reset mail to it.
 */
public class ResetPasswordDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reset_password, container, false);
        final EditText emailField = view.findViewById(R.id.reset_email_input);
        view.findViewById(R.id.reset_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail(emailField.getText().toString());
            }
        });
        view.findViewById(R.id.reset_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * An empty address is refused and the dialog stays open; after a failed send it stays open
     * too, so the address can be corrected.
     */
    private void sendResetEmail(String email) {
        // The toasts use the application context: the result may arrive after the dialog is gone.
        final Context context = requireContext().getApplicationContext();
        if (email.isEmpty()) {
            Toast.makeText(context, getString(R.string.reset_email_empty_message), Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(context, context.getString(R.string.email_sent_message), Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.reset_email_failed_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
