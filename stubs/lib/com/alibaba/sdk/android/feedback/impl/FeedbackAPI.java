// Stand-in for the Alibaba customer-feedback SDK: a plain local feedback screen and an unread count.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAPI {

    /** The texts sent from FeedbackActivity in this process. */
    public static final List<String> SENT = new ArrayList<String>();

    private static Application app;
    private static int unreadCount;

    public static void init(Application application) {
        app = application;
    }

    public static void openFeedbackActivity() {
        Intent intent = new Intent(app, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(unreadCount);
    }

    /** Test-only: sets the count getFeedbackUnreadCount reports (0 otherwise). */
    public static void setUnreadCount(int count) {
        unreadCount = count;
    }
}
