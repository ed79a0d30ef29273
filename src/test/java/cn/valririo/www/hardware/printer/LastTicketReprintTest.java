/*
 * Checks that the last-ticket button on the sale screen reprints the newest stored ticket. Two
 * tickets, an item and a cash payment are written through the DAOs. MainActivity is then started,
 * and the test goes back from the search screen to the sale screen and taps the button. A stub
 * printer manager records each submitted job instead of printing, so the test can check the job
 * count, the serial number, the reprint flag, the drawer flag and the "Reprint" mark.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.TicketDao;
import app.db.TicketItemTable;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import config.AppConfig2;
import printing.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class LastTicketReprintTest {

    // The sale screen's last-ticket button sends one reprint of the latest ticket (with its stored items) to the receipt printer,
    // marked a reprint
    @Test
    public void lastTicketButtonReprintsTheLatestTicket() {
        cn.valririo.www.app.TestSession.signIn(null, new cn.valririo.www.vo.SdkCashier(1));
        // The previous manager is kept so the finally block can put it back.
        PrinterManager before = AppConfig2.printerManager;
        List<PrintJob> jobs = new ArrayList<>();
        // The override records each job and reports 1, so the tap's single job can be inspected
        // without any printer.
        AppConfig2.printerManager = new TestPrinters.Manager() {
            @Override
            public int submit(PrintJob job) {
                jobs.add(job);
                return 1;
            }
        };
        TicketDao.getInstance().insertTicket(ticket(91L, "2026-12-16 09:00:00"));
        // Ticket 92 has the later datetime, so it is the one the button must pick, and its serial
        // number is "S92".
        TicketDao.getInstance().insertTicket(ticket(92L, "2099-12-16 10:00:00"));
        // The item is linked to ticket 92 through its nested sdkTicket uid, so the reprint carries
        // the ticket's stored items.
        SdkTicketItem item = new Gson().fromJson("{\"uid\":852,\"name\":\"Tea\",\"sdkTicket\":{\"uid\":92},\"quantity\":2,\"customerDiscount\":100,\"discount\":100,"
                + "\"sdkProduct\":{\"uid\":851,\"name\":\"Tea\",\"sellPrice\":5}}", SdkTicketItem.class);
        TicketItemTable.getInstance().insertTicketItems(Collections.singletonList(item));
        // paid in cash, as the sale stored it: the sale's receipt opened the drawer
        app.db.PaymentRecordManager.getInstance().insert(new Gson().fromJson("{\"payMethod\":\"Cash\",\"payMethodCode\":1,\"amount\":10}",
                cn.valririo.www.vo.SdkTicketPayment.class), "S92");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // back from the search screen shows the sale screen
            controller.get().onBackPressed();
            // The looper is idled after the back press so the switch to the sale screen completes
            // before the fragment is looked up.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // The guard is reset before the tap, so a tap recorded earlier cannot cause this one
            // to be ignored.
            ClickGuard.reset();
            MainSellFragment sale = (MainSellFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
            sale.onClick(controller.get().findViewById(R.id.last_ticket_print_iv));

            // Exactly one job shows that the tap sends a single reprint.
            assertEquals(1, jobs.size());
            TicketPrinter reprint = (TicketPrinter) jobs.get(0);
            assertEquals("S92", reprint.getSn());
            assertTrue(reprint.isReprint());
            // A reprint does not open the cash drawer again
            assertFalse(reprint.isNeedOpenDrawer());
            // (3): the receipt is marked a reprint
            assertTrue(String.join("", reprint.toPrintStrings(new ThermalPrinter(null))).contains("Reprint"));
        } finally {
            // The activity is torn down and the manager restored even if an assertion failed.
            controller.pause().stop().destroy();
            AppConfig2.printerManager = before;
        }
    }

    /**
     * Builds a paid ticket whose serial number is "S" followed by its uid, with a total of 10.00.
     */
    private static Ticket ticket(long uid, String datetime) {
        SdkTicket sdkTicket = new SdkTicket(uid, null, new SdkCustomer(0L), null, "S" + uid, datetime,
                new BigDecimal("10.00"), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, "Cash", 0, 0, 0, null, null);
        return new Ticket(sdkTicket, new BigDecimal("10.00"), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1, 0);
    }
}
