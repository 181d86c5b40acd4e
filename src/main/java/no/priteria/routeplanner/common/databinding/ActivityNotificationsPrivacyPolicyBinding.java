/*
 * Binds the activity_notifications_privacy_policy layout to typed fields: two buttons, two text
 * views and a toolbar on a ConstraintLayout root. The inflate overloads inflate the layout and
 * call bind, and bind can also wrap an existing view. Construction only happens after every child
 * has been found, so a returned binding never holds a null field.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityNotificationsPrivacyPolicyBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final Button messagerPrivacyPolicyDisconnectButton;
    public final Button messagesPrivacyPolicyAcceptButton;
    public final TextView messagesPrivacyPolicyDisconnect;
    public final TextView messagesPrivacyPolicyHtml;
    public final Toolbar toolbar;

    private ActivityNotificationsPrivacyPolicyBinding(ConstraintLayout constraintLayout, Button button, Button button2, TextView textView, TextView textView2, Toolbar toolbar) {
        this.rootView = constraintLayout;
        this.messagerPrivacyPolicyDisconnectButton = button;
        this.messagesPrivacyPolicyAcceptButton = button2;
        this.messagesPrivacyPolicyDisconnect = textView;
        this.messagesPrivacyPolicyHtml = textView2;
        this.toolbar = toolbar;
    }

    /**
     * Five lookups run in sequence, each nested inside the success of the previous one. id is
     * reassigned just before each lookup, so when any lookup returns null, control falls out of
     * the nesting to the throw with id set to that child. For example, if both buttons are found
     * but messages_privacy_policy_disconnect is absent, the message names that ID and the later
     * lookups never run. getResourceName turns the integer ID into its readable resource name for
     * the message.
     */
    public static ActivityNotificationsPrivacyPolicyBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.messager_privacy_policy_disconnect_button;
        Button messagerPrivacyPolicyDisconnectButton = (Button) ViewBindings.findChildViewById(inflate, id);
        if (messagerPrivacyPolicyDisconnectButton != null) {
            id = R.id.messages_privacy_policy_accept_button;
            Button messagesPrivacyPolicyAcceptButton = (Button) ViewBindings.findChildViewById(inflate, id);
            if (messagesPrivacyPolicyAcceptButton != null) {
                id = R.id.messages_privacy_policy_disconnect;
                TextView messagesPrivacyPolicyDisconnect = (TextView) ViewBindings.findChildViewById(inflate, id);
                if (messagesPrivacyPolicyDisconnect != null) {
                    id = R.id.messages_privacy_policy_html;
                    TextView messagesPrivacyPolicyHtml = (TextView) ViewBindings.findChildViewById(inflate, id);
                    if (messagesPrivacyPolicyHtml != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, id);
                        if (toolbar != null) {
                            return new ActivityNotificationsPrivacyPolicyBinding((ConstraintLayout) inflate, messagerPrivacyPolicyDisconnectButton, messagesPrivacyPolicyAcceptButton, messagesPrivacyPolicyDisconnect, messagesPrivacyPolicyHtml, toolbar);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * The root is inflated without a parent, so its layout attributes get no parent-generated
     * layout parameters until it is attached somewhere.
     */
    public static ActivityNotificationsPrivacyPolicyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * When attach is false, the caller owns adding the returned root to a parent. When it is true,
     * viewGroup.addView does it here, so a null viewGroup would throw.
     */
    public static ActivityNotificationsPrivacyPolicyBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_notifications_privacy_policy, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
