/*
 * Builds a queue ticket. It prints the shop name in enlarged text, the queue prefix and number as
 * a title, and the customer phone. Optional party-size, waiting-count and pick-time lines follow,
 * controlled by settings. It ends with the shop phone, a welcome line, an optional remark and an
 * optional QR code. The wording depends on AppConfig.shopMode; modes 1 and 4 get their own text,
 * and other modes get none of the mode-specific lines.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.PrinterConfig;
import queue.QueueInfo;
import app.settings.AppSettings2;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队小票打印任务
 */
public class QueueTicketPrintJob extends PrintJob {
    private QueueInfo queueInfo;

    public QueueTicketPrintJob(QueueInfo queueInfo) {
        this.queueInfo = queueInfo;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // The line width is set from the configured paper width before PrintUtil is created, so
        // all wrapping and divider lines use that width.
        printer.setLineWidth(PrinterConfig.getPaperWidth());
        printUtil = new PrintUtil(printer);
        List<String> lines = new ArrayList<>();
        // The shop name is wrapped between DH_STR and CLR_H_STR, so only the name is printed
        // enlarged.
        lines.add(printer.DH_STR);
        lines.addAll(printUtil.wrapLines(AppSettings2.getShopName()));
        lines.add(printer.CLR_H_STR);
        lines.add(printUtil.getDividerLine());
        lines.add(printer.LF);
        lines.addAll(printUtil.titleLines(queueInfo.getQueuePrefix() + queueInfo.getQueueNumber()));
        lines.add(printer.LF);

        // Only shop mode 4 prints the project name, followed by one blank line.
        if (AppConfig.shopMode == 4) {
            lines.addAll(printUtil.wrapLines(queueInfo.getProjectName()));
            lines.add(printer.LF);
        }

        // Mode 4 gets one more blank line here, so two blank lines follow the project name.
        if (AppConfig.shopMode == 4) {
            lines.add(printer.LF);
        }

        if (!TextUtils.isEmpty(queueInfo.getTel())) {
            lines.addAll(printUtil.wrapLines("顾客电话：" + queueInfo.getTel()));
        }
        StringBuilder sb = new StringBuilder();
        // For the people count, mode 1 prints the dining count. Mode 4 prints the waiting count
        // plus one, so 3 waiting prints "4人". The waiting count must be non-null in mode 4 because
        // of the intValue() call.
        if (AppSettings2.isShowEatingNumber()) {
            if (AppConfig.shopMode == 1) {
                sb.append("就餐人数：");
                sb.append(queueInfo.getDiningCount());
                sb.append("人");
            }
            if (AppConfig.shopMode == 4) {
                sb.append("排队人数：");
                sb.append(queueInfo.getWaitingCount().intValue() + 1);
                sb.append("人");
            }
        }
        if (AppSettings2.isShowWaitingNumber()) {
            // The Chinese comma is only added when a people count was written, so the waiting text
            // never starts with a separator.
            if (sb.length() > 0) {
                sb.append("，");
            }
            if (AppConfig.shopMode == 1) {
                sb.append("还需等待")
                        .append(queueInfo.getWaitingCount())
                        .append("桌")
                        .append("客人");
            }
            if (AppConfig.shopMode == 4) {
                sb.append("还需等待")
                        .append(queueInfo.getWaitingCount())
                        .append("个")
                        .append("客人");
            }
        }

        // Both optional parts are wrapped together as a single line, and only when at least one
        // was written.
        if (sb.length() > 0) {
            lines.addAll(printUtil.wrapLines(sb.toString()));
        }
        if (AppSettings2.isShowPickTime()) {
            lines.addAll(printUtil.wrapLines(queueInfo.getDateTime()));
        }
        // The builder is cleared and reused for the shop phone line, which is always printed.
        sb.delete(0, sb.length());
        sb.append("商家电话：").append(AppSettings2.getShopTel());
        lines.addAll(printUtil.wrapLines(sb.toString()));
        lines.add(printUtil.getDividerLine());
        if (AppConfig.shopMode == 1) {
            // The mode 1 welcome line is added as is, without wrapping or a trailing line feed,
            // unlike the wrapped mode 4 line.
            lines.add("欢迎光临本店用餐，祝您用餐愉快！");
        }
        if (AppConfig.shopMode == 4) {
            lines.addAll(printUtil.wrapLines("欢迎光临，祝您和宝宝玩的开心！"));
        }

        if (!TextUtils.isEmpty(AppSettings2.getShopRemark())) {
            lines.addAll(printUtil.wrapLines(AppSettings2.getShopRemark()));
        }
        lines.add(printer.LF);
        // The QR code needs the print-QR setting on, a non-empty wechatQrUrl and a customer phone.
        // The encoded content comes from wechatQrContent.
        if (AppSettings2.isPrintQrcode() && !TextUtils.isEmpty(AppConfig.wechatQrUrl)) {
            if (!TextUtils.isEmpty(queueInfo.getTel())) {
                lines.add("#QRC{" + AppConfig.wechatQrContent + "}");
                lines.add(printer.LF);
                lines.add("温馨提示，您可通过微信扫一扫查看排队进度");
                lines.add(printer.LF);
            }
        }
        lines.add(printer.LF);
        return lines;
    }

}
