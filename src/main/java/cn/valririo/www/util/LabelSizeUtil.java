package cn.valririo.www.util;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/** A label template's size in millimetres, read from its spec value "width*height". */
public class LabelSizeUtil {

    private static final int DEFAULT_WIDTH = 40;

    private static final int DEFAULT_HEIGHT = 30;

    /** {width, height}; a template without a readable size gives the default 40*30. */
    public static int[] getLabelSize(SdkLabelPrintingTemplate template) {
        if (template != null && template.getSpecTypeValue() != null) {
            String[] parts = String.valueOf(template.getSpecTypeValue()).split("[*xX×]");
            if (parts.length == 2) {
                try {
                    int width = (int) Double.parseDouble(parts[0].trim());
                    int height = (int) Double.parseDouble(parts[1].trim());
                    if (width > 0 && height > 0) {
                        return new int[]{width, height};
                    }
                } catch (NumberFormatException ignored) {
                    // falls through to the default size
                }
            }
        }
        return new int[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
    }

    public static int[] getSize(SdkLabelPrintingTemplate template) {
        return getLabelSize(template);
    }

    public static int[] getWidthHeight(SdkLabelPrintingTemplate template) {
        return getLabelSize(template);
    }

    /** "40 * 30" */
    public static String getSizeText(SdkLabelPrintingTemplate template) {
        int[] size = getLabelSize(template);
        return size[0] + " * " + size[1];
    }

    /** "40*30" */
    public static String formatSize(SdkLabelPrintingTemplate template) {
        int[] size = getLabelSize(template);
        return size[0] + "*" + size[1];
    }
}
