package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesTheFirstListOfMainActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        StringBuilder passed = new StringBuilder("TransitionActivity");
        for (int i = 0; i < 200 && !(activity instanceof MainActivity); i++) {
            step();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                passed.append(" > ").append(activity.getClass().getSimpleName());
            }
        }
        assertEquals("TransitionActivity > StartPage > MainActivity", passed.toString());
        final ListView list = (ListView) activity.findViewById(R.id.search_result_strategy_list);
        waitFor("the first tab's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the header banner, then the typeid 41061 articles, newest first
        assertEquals("10045", ((cn.lorvaria.qqcarbox.data.NewsRaiders) list.getAdapter().getItem(1)).getAid());
    }
}
