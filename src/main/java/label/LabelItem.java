/*
 * Holds one element of a label template as Gson reads it: each field is filled from the JSON key
 * named in its annotation. The setters let callers overwrite value, text, font weight, image path
 * and visibility after parsing.
 */
package label;

import com.google.gson.annotations.SerializedName;

/** One element of a label template's JSON array (the designer writes its fields in PascalCase). */
public class LabelItem {
    @SerializedName("Key")
    private String key;
    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;
    @SerializedName("Text")
    private String text;
    @SerializedName("ShowText")
    private String showText;
    @SerializedName("ParamValue")
    private String paramValue;
    @SerializedName("FontWeight")
    private String fontWeight;
    /**
     * The only camelCase key of the set; a template that writes it in PascalCase leaves the level
     * at 0.
     */
    @SerializedName("specialFontWeightLevel")
    private int specialFontWeightLevel;
    @SerializedName("ImagePath")
    private String imagePath;
    /**
     * Boxed, so an element without a Visible key stays null, unlike the primitive flags below,
     * which read false when their key is absent.
     */
    @SerializedName("Visible")
    private Boolean visible;
    @SerializedName("DecimalConfig")
    private String decimalConfig;
    @SerializedName("HideDecimal")
    private boolean hideDecimal;
    @SerializedName("ShowSubtotal")
    private boolean showSubtotal;
    @SerializedName("Enabled")
    private boolean enabled;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShowText() {
        return showText;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    /** Bold by its font weight or by a special weight level. */
    public boolean isBold() {
        // Case-insensitive and null-safe: "Bold" or "BOLD" gives true, and a null weight gives
        // false unless the level is positive; for example, level 2 with weight "normal" is bold.
        return "bold".equalsIgnoreCase(fontWeight) || specialFontWeightLevel > 0;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getDecimalConfig() {
        return decimalConfig;
    }

    public boolean isHideDecimal() {
        return hideDecimal;
    }

    public boolean isShowSubtotal() {
        return showSubtotal;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
