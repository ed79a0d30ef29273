/*
 * Prints a pet boarding agreement. The text is read from a pet_protocol file in the storage base
 * directory, falling back to a bundled asset of the same name when empty. Placeholders are filled
 * from the logged-in user and the appointment, and bracket markers are mapped to printer size
 * control strings. Each line is then wrapped to width and four feeds are added. It returns null
 * when no text is found or a date fails to parse.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.util.AssetUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil;
import logging.AppLog;
import app.settings.StoragePaths;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PetProtocolPrintJob extends PrintJob {
    private Appointment appointment;

    public PetProtocolPrintJob(Appointment appointment) {
        this.appointment = appointment;
        AppLog.i("PetProtocolJob new");
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        try {
            String protocolStr = StoragePaths.readFile(StoragePaths.baseDir + "/pet_protocol");
            // An empty file read makes the bundled asset the source of the text.
            if (TextUtils.isEmpty(protocolStr)) {
                protocolStr = AssetUtil.readAsset(ManagerApp.m(), "pet_protocol");
            }
            AppLog.i("PetProtocolJob protocolStr before = " + protocolStr);
            if (StringUtil.hasText(protocolStr)) {
                protocolStr = protocolStr
                        .replace("#{店名}", AppState.sdkUser.getCompany())
                        .replace("#{会员姓名}", appointment.getCustomerName())
                        .replace("#{电话}", appointment.getCustomerTel())
                        .replace("#{宠物名字}", appointment.getServiceObjectName());
                String typeName = appointment.getServiceObjectTypeName();
                protocolStr = protocolStr
                        .replace("#{品种}", TextUtils.isEmpty(typeName) ? "" : typeName);
                // A sex code of 1 prints 公, 2 prints 母, and any other value prints 未知.
                int sex = appointment.getServiceObjectSex();
                protocolStr = protocolStr
                        .replace("#{性别}",
                                sex == 1 ? "公" : (sex == 2 ? "母" : "未知"))
                        .replace("#{乙方电话}", AppState.sdkUser.getTel())
                        .replace("#{寄养开始时间}", appointment.getBeginDateTime())
                        .replace("#{寄养结束时间}", appointment.getEndDateTime());
                // daysBetween can throw ParseException, which is caught below. A result of 0, such
                // as a same-day stay, is printed as 1 day.
                int days = DateUtil.daysBetween(appointment.getBeginDateTime(), appointment.getEndDateTime());
                protocolStr = protocolStr
                        .replace("#{共计几天}", "" + (days == 0 ? 1 : days))
                        .replace("#{备注}", TextUtils.isEmpty(appointment.getRemarks()) ? "" : appointment.getRemarks())
                        .replace("#{结账时间}", appointment.getCreatedDatetime())
                        .replace("[[", printer.DH_STR)
                        .replace("]]", printer.CLR_H_STR)
                        .replace("[%", printer.DHDW_STR)
                        .replace("%]", printer.CLR_HW_STR);

                String[] lines = protocolStr.split("\n");
                // The capacity is twice the line count because wrapping can split one source line
                // into several output lines.
                ArrayList<String> buffers = new ArrayList<String>(lines.length * 2);
                PrintUtil pu = new PrintUtil(printer);
                List<String> result = null;
                for (String line : lines) {
                    // Each source line is wrapped to the printer width independently, so the
                    // template's own line breaks are kept.
                    result = pu.wrapLines(line);
                    buffers.addAll(result);
                }

                // 预留纸张供撕纸
                buffers.add(printer.LF);
                buffers.add(printer.LF);
                buffers.add(printer.LF);
                buffers.add(printer.LF);
                return buffers;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
