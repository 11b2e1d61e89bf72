/*
 * Sends a contact message from a name, mail and message form. The send button's handler reads the
 * inputs, updates the activity's no-internet banner and checks the fields in order. It then starts
 * SendContactTask with the three values. The task posts them and, back on the UI thread, clears
 * the inputs on success or shows a generic error. showErrorMessage and showSuccessMessage each
 * hide the other's text before showing their own.
 */
package com.dralator.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;

import java.util.HashMap;

public class ContactFragment extends Fragment {
    private ContactListener listener;
    private EditText nameInput;
    private EditText mailInput;
    private EditText messageInput;
    private TextView errorText;
    private TextView successText;
    private View rootView;
    private Button sendButton;

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        // Change the toolbar title
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarContact));
        } catch (NullPointerException e) {
            // No action bar to set the title on
        }

        // Error and success message
        successText = (TextView) rootView.findViewById(R.id.contactSentSuccess);
        errorText = (TextView) rootView.findViewById(R.id.contactSendPB);

        // Send button
        sendButton = (Button) rootView.findViewById(R.id.contact_send);
        sendButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get the values
                    nameInput = (EditText) rootView.findViewById(R.id.contact_name);
                    // Inputs are looked up on each click and kept in fields so the task's result
                    // handler can clear them.
                    String name = nameInput.getText().toString();
                    mailInput = (EditText) rootView.findViewById(R.id.contact_mail);
                    String mail = mailInput.getText().toString();
                    messageInput = (EditText) rootView.findViewById(R.id.contact_message);
                    String message = messageInput.getText().toString();

                    // Remove error and success message
                    errorText.setVisibility(View.GONE);
                    // Both messages are hidden first so an earlier outcome is not shown beside
                    // this attempt's.
                    successText.setVisibility(View.GONE);

                    // Check internet connection
                    NetworkChecker nw = new NetworkChecker(getContext());
                    if(nw.isOnline()) {
                        getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
                    } else {
                        getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
                    }

                    // Check the form data
                    boolean passed = true;
                    // Only the first failing check is reported; a mail must be non-empty and match
                    // Patterns.EMAIL_ADDRESS.
                    if(!nw.isOnline()) { // Internet
                        passed = false;
                        showErrorMessage(getActivity().getResources().getString(R.string.no_internet_message));
                    } else if(name.equals("")) { // Name
                        passed = false;
                        showErrorMessage(getActivity().getResources().getString(R.string.contact_send_name_empty));
                    } else if(mail.equals("") || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) { // Mail
                        passed = false;
                        showErrorMessage(getActivity().getResources().getString(R.string.contact_send_mail_format));
                    } else if(message.equals("")) { // Message
                        passed = false;
                        showErrorMessage(getActivity().getResources().getString(R.string.contact_send_message_empty));
                    }
                    if(passed == true) {
                        // Only name, mail and message are posted.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("name", name);
                        params.put("mail", mail);
                        params.put("message", message);
                        // A new task for each send, since an AsyncTask instance runs only once.
                        SendContactTask send = new SendContactTask();
                        send.setParams(params);
                        send.execute();
                    }
                }
            }
        );

        // Check internet connection
        NetworkChecker nw = new NetworkChecker(getContext());
        // Setting the banner here as well makes it right before the first click.
        if(nw.isOnline()) {
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Posts the form off the UI thread; sent stays false unless checkResponse of the reply equals
     * "ok".
     */
    private class SendContactTask extends AsyncTask<Void, Void, Void> {

        private HashMap<String, String> params;
        private boolean sent = false;
        private String errorMessage = "";
        // Taken when the task starts: the fragment may be detached before the answer comes.
        private final Context context = getContext().getApplicationContext();

        protected Void postContact(Void... voids) {
            String response = new HttpRequester(context).httpPost("https://api.example/app/contact", this.params);
            if(new ResponseChecker().checkResponse(response).equals("ok")) {
                this.sent = true;
            } else {
                this.errorMessage = response;
            }

            return null;
        }

        public void setParams(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return postContact(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleSendResult(result);
        }

        protected void handleSendResult(Void aVoid) {
            super.onPostExecute(aVoid);
            // The form was left meanwhile: there is no screen to show the outcome on.
            if(!isAdded()) {
                return;
            }
            // On success the inputs are cleared but the form stays visible for another message;
            // any failure gets the same generic text.
            if(sent == true) {
                showSuccessMessage(getActivity().getResources().getString(R.string.contact_send_success));
                nameInput.setText("");
                mailInput.setText("");
                messageInput.setText("");
            } else {
                showErrorMessage(getActivity().getResources().getString(R.string.contact_send_problem));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void showErrorMessage(String msg) {
        successText.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        // setPadding takes pixels: 30 left and right, 15 top and bottom.
        errorText.setPadding(30, 15, 30, 15);
        errorText.setText(msg);
    }

    private void showSuccessMessage(String msg) {
        errorText.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        successText.setPadding(30, 15, 30, 15);
        successText.setText(msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ContactListener, otherwise attaching throws a RuntimeException.
        if (context instanceof ContactListener) {
            listener = (ContactListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped when the host goes away.
        listener = null;
    }

    public interface ContactListener {

    }
}
