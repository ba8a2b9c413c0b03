/*
 * Shows one message from the arguments in the splash message layout. onCreateView inflates the
 * layout unless the activity is gone or finishing. onViewCreated loads the MessageModel, and when
 * it is valid, a presenter chosen by its type binds to the root view and renders it. An invalid or
 * missing message finishes the activity, and the presenter is released in onDestroyView.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.message.bean.MessageModel;

import app.message.helper.MessageValidator;
import app.message.splash.presenter.SplashPresenter.BaseSplashPresenter;

public class MessageFragment extends BaseFragment {

    public MessageModel message;

    public BaseSplashPresenter messageHolder;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null || getActivity().isFinishing()) {
            // Returning null means no view, so the framework does not call onViewCreated and no
            // presenter is made.
            return null;
        }

        View rootView = inflater.inflate(R.layout.activity_splash_message, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Null when the message was invalid, since setupMessageView never ran.
        if (messageHolder != null) {
            messageHolder.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadMessage();
        if (!MessageValidator.isValid(message)) {
            return;
        }
        setupMessageView(view);
    }

    public final void loadMessage() {
        // The argument key is the fully qualified class name of MessageModel.
        String messageKey = MessageModel.class.getName();
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(messageKey)) {
            message = extras.getParcelable(messageKey);
        }

        if (!MessageValidator.isValid(message)) {
            // Finishing does not stop onViewCreated, which checks validity again and returns
            // before touching the presenter.
            getActivity().finish();
        }
    }

    public final void setupMessageView(View rootView) {
        // Picks the presenter for the message type and renders it into the root view
        messageHolder = BaseSplashPresenter.createPresenter(message.getType());

        messageHolder.bind(getContext(), (ViewGroup) rootView);
        messageHolder.render(message);
        messageHolder.attachContent();
    }
}
