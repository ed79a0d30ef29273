package command;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.parser.Ref;
import cn.valririo.www.hardware.printer.parser.ValririoPrintDocument;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import instruction.PrintCommand;

/** Puts the sale list's selection back after the list was rebuilt; makes a ticket document's printer commands. */
public class SelectionUtil {

    public static void update(MainSellFragment fragment) {
        if (fragment.saleLs.getCount() > 0) {
            fragment.restoreSaleListSelection();
        }
    }

    /**
     * The commands of a document: its lines as text, then the cash box (1 or 2) when one is given. The
     * text printed is handed back through contentRef when there is one; no document gives no commands.
     */
    public static PrintCommand[] createCommands(ValririoPrintDocument document, Ref<String> contentRef, int cashBoxId) {
        if (document == null) {
            return new PrintCommand[0];
        }
        List<PrintCommand> commands = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (String line : document.getLines()) {
            if (line != null) {
                commands.add(new TextCommand(line));
                text.append(line);
            }
        }
        if (cashBoxId > 0) {
            commands.add(new CashBoxCommand(cashBoxId));
        }
        if (contentRef != null) {
            contentRef.set(text.toString());
        }
        return commands.toArray(new PrintCommand[0]);
    }
}
