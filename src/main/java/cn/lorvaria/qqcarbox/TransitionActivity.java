/*
 * Waits for the application to fetch the start-page ad, then opens StartPage with a custom
 * transition whether the fetch succeeds or fails. isgoing lets only the first callback navigate,
 * and it is cleared on destroy so a late callback does nothing.
 */
package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvaria.qqcarbox.util.WecInterface;

public class TransitionActivity extends Activity {

    private boolean isgoing=true;//防止多次页面跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        getImageAdForNet();
    }

    private void getImageAdForNet() {
        // Assumes the application object is a MainApplication; both callbacks call jump, so a
        // failed fetch still moves on.
        MainApplication mainApplication = (MainApplication) MainApplication.gApp;
        mainApplication.intadvertisementstartpage(new WecInterface() {
            @Override
            public void success() {
                jump();
            }

            @Override
            public void failed() {
                jump();
            }
        });
    }

    private void jump(){
        if(isgoing) {
            isgoing = false;
            Intent i=new Intent(this, StartPage.class);
            // CLEAR_TOP removes activities above an existing StartPage in the task instead of
            // stacking another one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Called right after startActivity so the show and exit animations replace the default
            // transition.
            overridePendingTransition(R.anim.show,R.anim.exit);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isgoing=false;
    }
}
