package app.db;

import android.content.ContentValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import java.util.ArrayList;

/**
 * The product pictures (table productimage): one row an image, with its product's uid and barcode,
 * the server path and whether it is the product's cover.
 */
public class ProductImageManager extends RowTable<SdkProductImage> {

    private static ProductImageManager instance;

    private ProductImageManager() {
        super("productimage", SdkProductImage.class, "uid BIGINT(19)", "productUid BIGINT(19)", "barcode TEXT",
                "path TEXT", "isCover INT");
        // The product row itself lives in the product table.
        skippedFields.add("sdkProduct");
    }

    public static synchronized ProductImageManager getInstance() {
        if (instance == null) {
            instance = new ProductImageManager();
        }
        return instance;
    }

    @Override
    protected ContentValues toValues(SdkProductImage image) {
        ContentValues values = super.toValues(image);
        JsonElement product = GSON.toJsonTree(image).getAsJsonObject().get("sdkProduct");
        if (product != null && product.isJsonObject()) {
            JsonObject fields = product.getAsJsonObject();
            if (fields.has("uid")) {
                values.put("productUid", fields.get("uid").getAsLong());
            }
            if (fields.has("barcode")) {
                values.put("barcode", fields.get("barcode").getAsString());
            }
        }
        return values;
    }

    /** Adds the image, or rewrites the stored one with the same uid. */
    public void saveImage(SdkProductImage image) {
        if (exists("uid=?", new String[]{String.valueOf(image.getUid())})) {
            update(image, "uid=?", new String[]{String.valueOf(image.getUid())});
        } else {
            insert(image);
        }
    }

    public int deleteImage(SdkProductImage image) {
        return delete("uid=? AND path=?", new String[]{String.valueOf(image.getUid()), String.valueOf(image.getPath())});
    }

    public int deleteByBarcode(String barcode) {
        return delete("barcode=?", new String[]{String.valueOf(barcode)});
    }

    /** The product's cover image, else its first image, else null. */
    public SdkProductImage getMainImage(SdkProduct product) {
        ArrayList<SdkProductImage> images = query("barcode=?", new String[]{String.valueOf(product.getBarcode())},
                "isCover DESC, id", "1");
        return images.isEmpty() ? null : images.get(0);
    }

    public boolean hasImage(SdkProduct product) {
        return exists("barcode=?", new String[]{String.valueOf(product.getBarcode())});
    }

    /** Path of the product's cover (else first) image, or null when it has none. */
    public String getImagePath(long productUid) {
        ArrayList<SdkProductImage> images = query("productUid=?", new String[]{String.valueOf(productUid)},
                "isCover DESC, id", "1");
        return images.isEmpty() ? null : images.get(0).getPath();
    }
}
