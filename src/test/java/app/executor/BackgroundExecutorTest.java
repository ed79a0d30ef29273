package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.FutureTask;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** The shared single-thread queue, its string mask, and web-order identity. */
public class BackgroundExecutorTest {

    // ORD-36
    @Test
    public void tasksRunInOrderOnOneThreadAndMaskIsItsOwnInverse() throws Exception {
        StringBuilder order = new StringBuilder();
        FutureTask<Thread> first = BackgroundExecutor.getInstance().submit(() -> {
            Thread.sleep(20);
            order.append('a');
            return Thread.currentThread();
        });
        FutureTask<Thread> second = BackgroundExecutor.getInstance().submit(() -> {
            order.append('b');
            return Thread.currentThread();
        });
        assertSame(first.get(), second.get());
        assertEquals("ab", order.toString());

        String masked = BackgroundExecutor.unmask("table A1");
        assertNotEquals("table A1", masked);
        assertEquals("table A1", BackgroundExecutor.unmask(masked));

        ProductOrderAndItems a = new ProductOrderAndItems();
        a.setId(1L);
        a.setOrderNo("W1");
        ProductOrderAndItems b = new ProductOrderAndItems();
        b.setId(2L);
        b.setOrderNo("W1");
        assertTrue(a.equals(b));
    }
}
