/*
 * Robolectric tests that run two DAOs from DbHelper through insert, update, reload and delete.
 * BriviTor.appContext is set to the test application before each test, ahead of the first DbHelper
 * call. After each update, detachAll drops the DAO's cached entities, so loadAll must build fresh
 * objects from the stored rows. The assertions then compare the columns one by one.
 */
package brivitor.netlibrary.db;

import com.brivitor.global.BriviTor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Before
    public void setUp() {
        BriviTor.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appInfoRowIsInsertedUpdatedAndDeleted() {
        AppInfoBeanDao dao = DbHelper.getInstance().getAppInfoBeanDao();
        AppInfoBean bean = new AppInfoBean();
        bean.setPackageName("com.example.app");
        bean.setIconByte(new byte[]{1, 2, 3});
        bean.setSize(4096L);
        dao.insert(bean);
        // insert fills in the generated id on the same object.
        assertNotNull(bean.getId());

        bean.setCurrentProgress(40);
        bean.setIsUploadFinish(true);
        dao.update(bean);
        dao.detachAll();

        // The DAO is fetched again from DbHelper and must still see exactly one row.
        List<AppInfoBean> rows = DbHelper.getInstance().getAppInfoBeanDao().loadAll();
        assertEquals(1, rows.size());
        AppInfoBean row = rows.get(0);
        assertEquals(bean.getId(), row.getId());
        assertEquals("com.example.app", row.getPackageName());
        // The byte array, the long size and the later updated fields must all survive the round
        // trip.
        assertArrayEquals(new byte[]{1, 2, 3}, row.getIconByte());
        assertEquals(4096L, row.getSize());
        assertEquals(40, row.getCurrentProgress());
        assertTrue(row.getIsUploadFinish());

        dao.deleteAll();
        assertTrue(dao.loadAll().isEmpty());
    }

    @Test
    public void uploadRowIsInsertedUpdatedAndDeleted() {
        UploadBeanDao dao = DbHelper.getInstance().getUploadBeanDao();
        UploadBean first = new UploadBean();
        first.setFileName("a.apk");
        first.setPadCode("PAD1");
        dao.insert(first);
        UploadBean second = new UploadBean();
        second.setFileName("b.txt");
        second.setIsFileOrApk(1);
        dao.insert(second);

        second.setStart(1024L);
        second.setUserId("u7");
        dao.update(second);
        dao.detachAll();

        List<UploadBean> rows = dao.loadAll();
        assertEquals(2, rows.size());
        // loadAll promises no order, so the updated row is picked by matching second's id.
        UploadBean row = rows.get(0).getId().equals(second.getId()) ? rows.get(0) : rows.get(1);
        assertEquals("b.txt", row.getFileName());
        assertEquals(1, row.getIsFileOrApk());
        assertEquals(1024L, row.getStart());
        assertEquals("u7", row.getUserId());

        dao.deleteAll();
        // deleteAll must have removed both rows, checked through a freshly fetched DAO.
        assertTrue(DbHelper.getInstance().getUploadBeanDao().loadAll().isEmpty());
    }
}
