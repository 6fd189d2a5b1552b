// Stand-in for the Alibaba feedback SDK's screen: a text box and a send button, built in code.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stores the text and shows a toast; nothing is sent to the feedback service,
                // as the SDK's screen would do.
                FeedbackAPI.SENT.add(text.getText().toString());
                Toast.makeText(FeedbackActivity.this, "反馈已提交", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(text);
        root.addView(send);
        setContentView(root);
    }
}
