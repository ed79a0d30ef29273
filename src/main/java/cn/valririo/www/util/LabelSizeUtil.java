package cn.valririo.www.util;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

<<<<<<< HEAD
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
=======
/** The size of a label template in mm, kept in its specTypeValue as "width*height". */
public class LabelSizeUtil {
    public static final int DEFAULT_WIDTH = 40;
    public static final int DEFAULT_HEIGHT = 30;

    /** {width, height} in mm; 40 x 30 where the template or its size is missing or unreadable. */
    public static int[] getLabelSize(SdkLabelPrintingTemplate template) {
        int[] size = {DEFAULT_WIDTH, DEFAULT_HEIGHT};
        if (template == null || template.getSpecTypeValue() == null) {
            return size;
        }
        String[] parts = template.getSpecTypeValue().trim().split("\\s*[*xX\u00d7]\\s*");
        if (parts.length != 2) {
            return size;
        }
        try {
            int width = (int) Math.round(Double.parseDouble(parts[0]));
            int height = (int) Math.round(Double.parseDouble(parts[1]));
            if (width > 0 && height > 0) {
                size[0] = width;
                size[1] = height;
            }
        } catch (NumberFormatException ignored) {
        }
        return size;
    }

    /** "width*height", as the template lists show it after the title. */
    public static String getSizeText(SdkLabelPrintingTemplate template) {
        int[] size = getLabelSize(template);
>>>>>>> main
        return size[0] + "*" + size[1];
    }
}
