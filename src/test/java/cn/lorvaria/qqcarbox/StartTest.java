/*
 * Follows a launch from TransitionActivity through StartPage to MainActivity and checks the first
 * article in the list that MainActivity shows.
 */
package cn.lorvaria.qqcarbox;

import android.widget.ListView;

import cn.lorvaria.qqcarbox.data.NewsRaiders;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesTheFirstListOfMainActivity() throws Exception {
        List<String> passed = new ArrayList<String>();
        // passed is expected to hold the simple names of the activities in the order they were
        // launched.
        ListView list = launchToFirstList(passed);
        assertEquals(Arrays.asList("TransitionActivity", "StartPage", "MainActivity"), passed);
        // the header banner, then the typeid 41061 articles, newest first
        assertEquals("10045", ((NewsRaiders) list.getAdapter().getItem(1)).getAid());
    }
}
