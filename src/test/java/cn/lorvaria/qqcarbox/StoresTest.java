/*
 * Tests the article and ad DAOs on Robolectric's application. CollectDao keeps the first save of a
 * repeated aid, while AddDataDao.saveAdverData replaces a row with the same aid and stores its
 * second argument as the status. article builds fixed rows and titles flattens a list into one
 * comparable string.
 */
package cn.lorvaria.qqcarbox;

import cn.lorvaria.qqcarbox.dao.AddDataDao;
import cn.lorvaria.qqcarbox.dao.CollectDao;
import cn.lorvaria.qqcarbox.data.CollectData;
import cn.lorvaria.qqcarbox.data.GGData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoresTest extends AppTestBase {

    private static CollectData article(int aid, String title) {
        CollectData c = new CollectData();
        c.setAid(aid);
        c.setTitle(title);
        // The pubdate is fixed so that the query can compare it, and the picture url follows the
        // aid; for example, 10001 gives .../uploads/10001.png.
        c.setPubdate("2026-01-02 03:04:05");
        c.setLitpic("http://img.carbox.example/uploads/" + aid + ".png");
        return c;
    }

    /**
     * Yields "aid:title" pairs separated by single spaces, with the trailing space trimmed; an
     * empty list gives an empty string.
     */
    private static String titles(List<CollectData> list) {
        StringBuilder s = new StringBuilder();
        for (CollectData c : list) {
            s.append(c.getAid()).append(':').append(c.getTitle()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void collectDaoSavesListsQueriesDeletesAndKeepsAFirstSave() {
        CollectDao dao = CollectDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveCollectData(article(10001, "喷漆盘点"));
        dao.saveCollectData(article(10002, "雷诺全面攻略"));
        // This second save of aid 10001 is ignored: the list still shows 10001 once, with its
        // first title.
        dao.saveCollectData(article(10001, "again"));
        assertEquals("10001:喷漆盘点 10002:雷诺全面攻略", titles(dao.getCollectList()));
        assertEquals("2026-01-02 03:04:05", dao.queryCollectData(10002).get(0).getPubdate());
        dao.delete(10001);
        assertTrue(dao.queryCollectData(10001).isEmpty());
        assertEquals("10002:雷诺全面攻略", titles(dao.getCollectList()));
    }

    @Test
    public void addDataDaoReplacesFindsByPictureDeletesAndReadsFavourites() {
        AddDataDao dao = AddDataDao.getInstance(RuntimeEnvironment.getApplication());
        String pic = "http://img.appsite.example/ad/start_9001.png";
        dao.saveAdverData(new GGData(9001, "http://a.example/1", pic, "old", "t9001", 1), 1);
        // The same aid again replaces the row, and the status read back is 2, the argument, not
        // the GGData's own 1.
        dao.saveAdverData(new GGData(9001, "http://a.example/2", pic, "new", "t9001", 1), 2);
        List<GGData> found = dao.getCollectList(pic);
        assertEquals(1, found.size());
        assertEquals("new http://a.example/2 2", found.get(0).getName() + " " + found.get(0).getUrl() + " "
                + found.get(0).getStatus());
        dao.delete(9001);
        assertTrue(dao.getCollectList(pic).isEmpty());
        // An article saved through CollectDao is read back through AddDataDao.queryCollectData, so
        // both DAOs reach the same collect store.
        CollectDao.getInstance(RuntimeEnvironment.getApplication()).saveCollectData(article(10003, "S车解析"));
        assertEquals("10003:S车解析", titles(dao.queryCollectData(10003)));
    }
}
