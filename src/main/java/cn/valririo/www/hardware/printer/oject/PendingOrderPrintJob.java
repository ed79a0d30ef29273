/*
 * Acts as the print job for a pending order's refund ticket and as the hang-order source for print
 * history, supplying the table, order and product details. toPrintStrings sets up the receipt
 * context and picks a template path. It then hands the printing to a KitchenRefundPrintJob when no
 * usable path is left, or to a DishRefundPrintJob otherwise, passing along the line width.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import printlog.HangOrderSource;

public class PendingOrderPrintJob extends PrintJob implements HangOrderSource {

	private PendingOrderRefundItem refundItem;

	private List<PendingOrderItem> items;
	private PendingOrder pendingOrder;
	private SdkCustomer customer;

	private SdkRestaurantTable table;

	public PendingOrderPrintJob(List<PendingOrderItem> items, SdkRestaurantTable table, PendingOrder pendingOrder, PendingOrderRefundItem refundItem, SdkCustomer customer) {
		this.items = items;
		this.table = table;
		this.pendingOrder = pendingOrder;
		this.refundItem = refundItem;
		this.customer = customer;
	}

	/**
	 * Wraps the single table in a list for buildReceiptContext; returns null when no table was
	 * given.
	 */
	private List<SdkRestaurantTable> buildTables(){
		if (table == null) {
			return null;
		}

		List<SdkRestaurantTable> tables = new ArrayList<>(1);
		tables.add(table);
		return tables;
	}

	@Override
	public boolean allowUploadHistory() {
		return true;
	}

	/**
	 * The table's own uid wins, and the pending order's table uid is the fallback; null when
	 * neither is positive.
	 */
	@Override
	public Long getTableUid() {
		if (table != null && table.getUid() > 0) {
			return table.getUid();
		}

		if (pendingOrder != null && pendingOrder.getTableUid() > 0) {
			return pendingOrder.getTableUid();
		}

		return null;
	}

	@Override
	public List<Long> getHangOrderUids() {
		if (pendingOrder != null && pendingOrder.getUid() > 0) {
			List<Long> uids = new ArrayList<>(1);
			uids.add(pendingOrder.getUid());
			return uids;
		}

		return null;
	}

	@Override
	public List<Long> getProductUids() {
		if (CollectionUtil.isEmpty(items)) {
			return null;
		}

		// The LinkedHashSet drops repeated product uids while keeping first-seen order; the method
		// returns null, not an empty list, when no item has a positive uid.
		LinkedHashSet<Long> uids = new LinkedHashSet<>();
		for (PendingOrderItem item : items) {
			if (item != null && item.getProductUid() > 0) {
				uids.add(item.getProductUid());
			}
		}

		return uids.isEmpty() ? null : new ArrayList<>(uids);
	}

	@Override
	public String getProductDesc() {
		if (CollectionUtil.isEmpty(items)) {
			return null;
		}

		// Collects distinct non-blank names in first-seen order and joins them with CRLF, e.g.
		// items Tea, Tea, Rice give Tea then Rice on the next line; null when no name qualifies.
		LinkedHashSet<String> names = new LinkedHashSet<>();
		for (PendingOrderItem item : items) {
			if (item == null) {
				continue;
			}

			String productName = item.getProductName();
			if (StringUtil.isBlank(productName)) {
				continue;
			}
			names.add(productName);
		}

		if (names.isEmpty()) {
			return null;
		}

		StringBuilder desc = new StringBuilder();
		for (String name : names) {
			if (desc.length() > 0) {
				desc.append("\r\n");
			}
			desc.append(name);
		}
		return desc.toString();
	}

	@Override
	public Long getPrinterUid() {
		return null;
	}

	@Override
	public String getSn() {
		return null;
	}

	@Override
	public action.PrintAction getPrintAction() {
		return action.PrintAction.BillTicket;
	}

	@Override
	public String getWebOrderNo() {
		return null;
	}

	@Override
	public List<String> toPrintStrings(AbstractPrinter printer) {
		// A null context stops printing here, and the method returns null instead of lines.
		if (PrintJobBuilder.buildReceiptContext(printer, buildTables(), 5, 1, this) == null) {
			return null;
		}

		// The line width is saved now and set on the delegate job, so the delegate lays out at
		// this job's width.
		int cacheLineLength = maxLineLen;

		// The callback ignores the string it receives; only the returned path is used.
		String path = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 5, new Function1<String, Unit>() {
			@Override
			public Unit invoke(String s) {
				return null;
			}
		});

		// A found advanced template switches on advanced mode; otherwise the narrow title path is
		// used at 32 columns and the wide one at any other width.
		if (StringUtil.hasValue(path)) {
			isAdvancedMode = true;
		} else if (maxLineLen == 32) {
			path = AppConfig.titleNarrow;
		} else {
			path = AppConfig.titleWide;
		}

		if (StringUtil.isBlank(TextUtil.normalize(path))) {
			// This branch reads the people count from pendingOrder, so it needs a non-null pending
			// order.
			PrintJob pj = new KitchenRefundPrintJob(items, table, pendingOrder.getPeopleCount());
			pj.setMaxLineLen(cacheLineLength);
			return pj.toPrintStrings(printer);
		}

		PrintJob pj = new DishRefundPrintJob(items, table, pendingOrder, refundItem, customer);
		pj.setMaxLineLen(cacheLineLength);

		return pj.toPrintStrings(printer);
	}
}
