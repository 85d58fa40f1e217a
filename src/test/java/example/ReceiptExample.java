/*
 * Connects the SunmiPrinterApi singleton to a network printer inside a Robolectric test, waits up
 * to ten seconds for a callback, and fails unless onConnect ran. Only after that does it send the
 * receipt calls in order, log the status and disconnect.
 */
package example;

import static org.junit.Assert.assertTrue;

import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Prints a short receipt on the network printer at -Dprinter.ip, as an app would.
 * Run: mvn -B test -Dtest=ReceiptExample -Dprinter.ip=127.0.0.1
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {
    @Test
    public void printReceipt() throws Exception {
        SunmiPrinterApi api = SunmiPrinterApi.getInstance();
        api.setPrinter(SunmiPrinter.SunmiNetPrinter, System.getProperty("printer.ip", "127.0.0.1"));

        // One count, released by whichever of onConnect or onUnfound fires first; onDisconnect
        // does not release it, so that case waits out the full timeout.
        CountDownLatch answered = new CountDownLatch(1);
        AtomicBoolean connected = new AtomicBoolean();
        api.connectPrinter(RuntimeEnvironment.getApplication(), new ConnectCallback() {
            @Override
            public void onConnect() {
                connected.set(true);
                answered.countDown();
            }

            @Override
            public void onUnfound() {
                answered.countDown();
            }

            @Override
            public void onDisconnect() {
            }
        });
        // A timeout result is ignored here; the assertion below catches it because connected stays
        // false. The latch also makes the callback's write visible to this thread.
        answered.await(10, TimeUnit.SECONDS);
        assertTrue("the printer did not connect", connected.get());

        api.printerInit();
        api.setAlignMode(1);
        api.enableBold(true);
        api.printText("Corner Cafe\n");
        api.enableBold(false);
        // Widths 16 + 6 + 10 give 32 per row, and each of the three arrays holds one entry per
        // column.
        api.printColumnsText(new String[]{"Coffee", "2", "7.00"}, new int[]{16, 6, 10}, new int[]{0, 1, 2});
        api.printColumnsText(new String[]{"Bagel", "1", "3.50"}, new int[]{16, 6, 10}, new int[]{0, 1, 2});
        api.setAlignMode(1);
        api.printBarCode("ORDER-1042", 8, 2, 80, 2);
        api.printQrCode("order:1042", 6, 1);
        api.lineWrap(3);
        api.cutPaper(0, 0);

        System.out.println("printer status: " + api.getPrinterStatus());
        api.disconnectPrinter(RuntimeEnvironment.getApplication());
    }
}
