package cn.valririo.www.util;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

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
        return size[0] + "*" + size[1];
    }

    /**
     * Turns the quarter-turned elements of a template ("Transform":"rotate(90deg)") upright. In a
     * weight-80 template the barcode (CodeType 1) keeps its turn. JSON that is not an element list is
     * returned as it is.
     */
    public static String convertVerticalJson(String templateJson, boolean keepBarcodeTurn) {
        return editElements(templateJson, json -> {
            if (!json.has("Transform") || keepBarcodeTurn && json.has("CodeType") && json.get("CodeType").getAsInt() == 1) {
                return;
            }
            String transform = json.get("Transform").getAsString();
            int rotate = Integer.parseInt(transform.substring(7, transform.length() - 4));
            if (Math.abs(rotate % 180) == 90) {
                json.addProperty("Transform", "rotate(0deg)");
            }
        });
    }

    /** Trims the spaces around each element's value ("Value") of a template; other JSON is returned as it is. */
    public static String trimLabelText(String templateJson) {
        return editElements(templateJson, json -> {
            if (json.has("Value") && json.get("Value").isJsonPrimitive()) {
                json.addProperty("Value", json.get("Value").getAsString().trim());
            }
        });
    }

    private static String editElements(String templateJson, java.util.function.Consumer<com.google.gson.JsonObject> edit) {
        try {
            com.google.gson.JsonArray elements = JsonUtil.gson().fromJson(templateJson, com.google.gson.JsonArray.class);
            if (elements == null) {
                return templateJson;
            }
            for (com.google.gson.JsonElement element : elements) {
                edit.accept(element.getAsJsonObject());
            }
            return elements.toString();
        } catch (RuntimeException e) {
            return templateJson;
        }
    }
}
