/*
 * Shows and accepts comments for one item, identified by the id and type strings read from the
 * fragment arguments in onCreate. onCreateView starts LoadCommentsTask, which posts id and type,
 * keeps the raw answer in response and fills comments. Back on the UI thread, the title gets the
 * count and showComments binds the list or the empty notice. The send button runs sendComment,
 * which checks the form and starts SendCommentTask. On success that task hides the form and starts
 * a new LoadCommentsTask so the new comment appears. The tasks write comments, response and
 * progressDialog, which the UI methods read.
 */
package com.dralator.app;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.firebase.iid.FirebaseInstanceId;

import com.dralator.app.adapter.CommentAdapter;
import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.Md5Hasher;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends Fragment {

    private CommentListener listener;
    /**
     * Filled only by LoadCommentsTask; each entry holds "date", "nickname" and "comment" keys.
     */
    private ArrayList<HashMap<String, String>> comments;
    /**
     * Raw reply from the last comment load, also read by showComments to tell "none" apart from
     * other empty outcomes.
     */
    private String response;
    private ExpandableHeightListView commentsList;
    private TextView noCommentsText;
    private EditText nameInput;
    private EditText mailInput;
    private EditText messageInput;
    /**
     * formError and formSuccess are looked up in sendComment, so showFormError and showFormSuccess
     * work only after a send has been attempted.
     */
    private TextView formError;
    private TextView formSuccess;
    private String id;
    private String type;
    private LinearLayout commentsContainer;
    private TextView commentsTitle;
    private Button sendButton;
    private LinearLayout commentForm;
    private View rootView;
    /**
     * Shown by SendCommentTask before posting and dismissed in its result handler.
     */
    private ProgressDialog progressDialog;

    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_comment, container, false);

        // Load the comments
        LoadCommentsTask fetchComments = new LoadCommentsTask();
        // These fields are copied from the argument bundle in onCreate(Bundle); they stay null if no
        // bundle was given.
        fetchComments.setId(id);
        fetchComments.setType(type);
        // Starting the task before the views below are found works because its onPostExecute runs
        // on the UI thread and so cannot run until this method has returned.
        fetchComments.execute();

        // The layout containing the comments
        noCommentsText = (TextView) rootView.findViewById(R.id.commentNoneYet);
        commentsList = (ExpandableHeightListView) rootView.findViewById(R.id.commentsListView);

        // The form to send a comment
        commentForm = (LinearLayout) rootView.findViewById(R.id.commentForm);
        commentForm.setVisibility(View.VISIBLE);

        // Show or hide the list of comments
        commentsContainer = (LinearLayout) rootView.findViewById(R.id.commentsDiv);
        commentsTitle = (TextView) rootView.findViewById(R.id.commentsTitle);
        commentsTitle.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the title toggles the comment list between visible and gone while
                    // the form stays as it is.
                    if (commentsContainer.getVisibility() == View.GONE) {
                        commentsContainer.setVisibility(View.VISIBLE);
                    } else {
                        commentsContainer.setVisibility(View.GONE);
                    }
                }
            }
        );

        // Send the comment
        sendButton = (Button) rootView.findViewById(R.id.commentSend);
        sendButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendComment();
                }
            }
        );

        return rootView;
    }

    /**
     * Loads the comments off the UI thread; id and type must be set through the setters before
     * execute, and each load needs a new instance.
     */
    private class LoadCommentsTask extends AsyncTask<Void, Void, Void> {

        private String id;
        private String type;
        // Taken when the task starts: the fragment may be detached before the answer comes.
        private final Context context = getContext().getApplicationContext();

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Posts type and id; when a reply arrives, comments is replaced with a new list. Parsing
         * happens only when checkResponse gives neither "nok" nor "none", and the "content" field
         * is stored under "comment". A JSON error midway keeps the entries parsed before it, so
         * three good items followed by a bad one still yield three. With no reply, comments keeps
         * its earlier value.
         */
        protected Void fetchComments(Void... params) {
            // Fetch the comments
            HttpRequester requester = new HttpRequester(context);
            HashMap<String, String> data = new HashMap<>();
            data.put("type", this.type);
            data.put("id", this.id);
            response = requester.httpPost("https://api.example/app/comments", data);

            // Add the comments to the array
            if (response != null) {
                comments = new ArrayList<HashMap<String, String>>();

                try {
                    if (!new ResponseChecker().checkResponse(response).equals("nok") && !new ResponseChecker().checkResponse(response).equals("none")) {
                        JSONObject obj = new JSONObject(response);
                        JSONArray comms = obj.getJSONArray("comments");
                        JSONObject currentComment;
                        HashMap<String, String> tempComment;
                        for (int i = 0; i < comms.length(); i++) {
                            currentComment = comms.getJSONObject(i);
                            tempComment = new HashMap<String, String>();
                            tempComment.put("date", currentComment.getString("date"));
                            tempComment.put("nickname", currentComment.getString("nickname"));
                            tempComment.put("comment", currentComment.getString("content"));
                            comments.add(tempComment);
                        }
                    }
                } catch (JSONException e) {
                    // No comments to show.
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchComments(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The entry was left meanwhile: a new view loads the comments again.
            if (!isAdded()) {
                return;
            }
            // With three parsed comments the title reads "Comments (3)"; the count is set before
            // showComments chooses between the list and the empty notice.
            commentsTitle.setText("Comments ("+comments.size()+")");
            showComments();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Posts a filled-in comment form to the url with the params, both set before execute, and
     * reports the outcome on the form.
     */
    public class SendCommentTask extends AsyncTask<Void, Void, Void> {

        private String url;
        private HashMap<String, String> params;
        private boolean sent = false;
        private String errorMessage = "";
        // Taken when the task starts: the fragment may be detached before the answer comes.
        private final Context context = getContext().getApplicationContext();

        /**
         * sent becomes true only when checkResponse of the reply equals "ok"; any other reply is
         * kept in errorMessage.
         */
        protected Void postComment(Void... voids) {
            String response = new HttpRequester(context).httpPost(this.url, this.params);

            if(new ResponseChecker().checkResponse(response).equals("ok")) {
                this.sent = true;
            } else {
                this.errorMessage = response;
            }

            return null;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        protected void handleSendResult(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the isAdded check so it closes even when the outcome
            // cannot be shown.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The entry was left meanwhile: there is no form to show the outcome on.
            if(!isAdded()) {
                return;
            }
            // On success the inputs are cleared and the form hidden, so another comment needs a
            // newly built view.
            if(sent == true) {
                showFormSuccess(getActivity().getResources().getString(R.string.commentSuccess));

                formSuccess.setVisibility(View.VISIBLE);
                nameInput.setText("");
                mailInput.setText("");
                messageInput.setText("");
                commentForm.setVisibility(View.GONE);

                // Reload comments to show the new one
                LoadCommentsTask fetchComments = new LoadCommentsTask();
                fetchComments.setId(id);
                fetchComments.setType(type);
                fetchComments.execute();

            } else {
                // Any failure shows the same generic message; the reply itself is not shown.
                showFormError(getActivity().getResources().getString(R.string.contact_send_problem));
            }
        }

        public void setParams(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return postComment(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleSendResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Being non-cancelable, the dialog stays up until handleSendResult dismisses it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * A non-empty list gets a CommentAdapter binding "nickname" and "comment" to the row views,
     * and setExpanded lets the list take its full height. An empty list shows the no-comments text
     * only when the reply was "none"; after "nok" or a parse failure its visibility is left
     * unchanged.
     */
    private void showComments() {
        if(comments.size() > 0) {
            CommentAdapter adapter = new CommentAdapter(
                    getContext(),
                    comments,
                    R.layout.list_comments,
                    new String[]{"nickname", "comment"},
                    new int[]{R.id.name, R.id.comment}
            );
            noCommentsText.setVisibility(View.GONE);
            commentsList.setAdapter(adapter);
            commentsList.setExpanded(true);
        } else {
            if (new ResponseChecker().checkResponse(response).equals("none")) {
                noCommentsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Views are looked up on every send, which is also where formError and formSuccess are first
     * set. Checks run in order (network, name, mail, message) and only the first failure is shown;
     * an empty mail or one that fails Patterns.EMAIL_ADDRESS stops the send.
     */
    private void sendComment() {
        // Get the values
        nameInput = (EditText) rootView.findViewById(R.id.commentName);
        String name = nameInput.getText().toString();
        mailInput = (EditText) rootView.findViewById(R.id.commentMail);
        String mail = mailInput.getText().toString();
        messageInput = (EditText) rootView.findViewById(R.id.commentMessage);
        String message = messageInput.getText().toString();
        formError = (TextView) rootView.findViewById(R.id.commentPB);
        formSuccess = (TextView) rootView.findViewById(R.id.commentSuccess);

        // Check form values
        boolean pass = true;
        if(!new NetworkChecker(getContext()).isOnline()) {
            pass = false;
            showFormError(getResources().getString(R.string.no_internet_message));
        } else if(name.equals("")) { // Name
            pass = false;
            showFormError(getActivity().getResources().getString(R.string.comment_pb_no_name));
        } else if(mail.equals("") || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) { // Mail
            pass = false;
            showFormError(getActivity().getResources().getString(R.string.contact_send_mail_format));
        } else if(message.equals("")) { // Message
            pass = false;
            showFormError(getActivity().getResources().getString(R.string.contact_send_message_empty));
        }
        if(pass == true) {
            // An error from an earlier attempt is hidden before the request, so only this send's
            // outcome is shown.
            formError.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", type);
            params.put("id", id);
            params.put("name", name);
            params.put("mail", mail);
            params.put("message", message);
            // "extra" is the 32-character MD5 hex digest of the value returned by
            // FirebaseInstanceId.getInstance().getToken().
            params.put("extra", new Md5Hasher().md5Hex(FirebaseInstanceId.getInstance().getToken()));
            SendCommentTask send = new SendCommentTask();
            send.setUrl("https://api.example/app/add_comment");
            send.setParams(params);
            send.execute();
        }
    }

    private void showFormError(String message) {
        formError.setVisibility(View.VISIBLE);
        // setPadding takes pixels, so the message gets 30 left and right and 15 top and bottom
        // whatever the screen density.
        formError.setPadding(30, 15, 30, 15);
        formError.setText(message);
    }

    private void showFormSuccess(String message) {
        formSuccess.setVisibility(View.VISIBLE);
        formSuccess.setPadding(30, 15, 30, 15);
        formSuccess.setText(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CommentListener, otherwise attaching throws a RuntimeException.
        if (context instanceof CommentListener) {
            listener = (CommentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no argument bundle, id and type stay null.
        if (getArguments() != null) {
            id = getArguments().getString("id");
            type = getArguments().getString("type");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped when the host goes away.
        listener = null;
    }

    public interface CommentListener {

    }
}
