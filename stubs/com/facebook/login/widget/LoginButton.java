// Stand-in for the Facebook SDK's LoginButton: the button of a sign-in service that is not rebuilt here.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain button that starts a login through the stand-in LoginManager when clicked and hands the
 * answer to the registered callback.
 */
public class LoginButton extends Button {

    private final List<String> mReadPermissions = new ArrayList<String>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    LoginManager.getInstance().logIn(getContext(), mReadPermissions, mCallback);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions.clear();
        mReadPermissions.addAll(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
