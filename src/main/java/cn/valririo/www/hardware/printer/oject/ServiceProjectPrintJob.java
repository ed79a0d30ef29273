/*
 * Builds a text-only customer service record from a ServiceProject. The record contains a title,
 * the print time, an optional next visit time, the project title, an optional remark and the
 * content of each item. toPrintStrings sets the inherited printer and printUtil before building
 * the lines, because the title formatting uses them.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.ServiceProject;
import cn.valririo.www.vo.ServiceProjectItem;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * 显示服务项目，纯文字、没有价格
 */
public class ServiceProjectPrintJob extends PrintJob {

    private ServiceProject project;

    public ServiceProjectPrintJob(ServiceProject project) {
        this.project = project;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);
        ArrayList<String> printStrings = new ArrayList<>();
        printStrings.addAll(printUtil.titleLines(getResourceString(R.string.customer_serve_record)));
        printStrings.add(getResourceString(R.string.print_time) + ": " + DateUtil.getDateTimeStr() + printer.LF);
        String nextconsumptiontime = project.getNextconsumptiontime();
        String remark = project.getRemark();
        // The next visit line and the remark block are printed only when their values are
        // non-null.
        if (nextconsumptiontime != null) {
            printStrings.add(getResourceString(R.string.time_of_next_return_visit) + ": " + nextconsumptiontime + printer.LF);
        }
        String title = project.getTitle();
        // No line feed follows this label, so the title continues on the same printed line.
        printStrings.add(getResourceString(R.string.nursing_project) + ": ");
        printStrings.add(title + printer.LF);
        if (remark != null) {
            printStrings.add(getResourceString(R.string.remark) + ": " + printer.LF);
            printStrings.add(remark + printer.LF);
        }
        List<ServiceProjectItem> items = project.getItems();
        if (CollectionUtil.isNotEmpty(items)) {
            for (ServiceProjectItem item : items) {
                // Items without service content are skipped. Their type name is printed only
                // together with content.
                if (item.getServiceContent() == null) continue;
                printStrings.add(item.getServiceProjectTypeName() + ":" + printer.LF);
                printStrings.add(item.getServiceContent() + printer.LF);
            }
        }
        return printStrings;
    }
}
