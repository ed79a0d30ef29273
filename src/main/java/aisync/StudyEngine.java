package aisync;

import android.graphics.Bitmap;

import com.pospalai.AIRecognizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import aimodel.AppContext;
import aimodel.ModelHolder;

/**
 * A model's study list: each learned image is an id "barcode_n" with its product barcode, listed one
 * "imageId,barcode" a line in the holder's study list file, its feature kept as imageId.feat in the
 * holder's image folder. Answers 1 for success.
 */
public class StudyEngine {
    public static final int SUCCESS = 1;
    public static final int ERROR_EXTRACT = -1;
    public static final int ERROR_IO = -2;
    public static final int ERROR_NOT_FOUND = -3;

    private final ModelHolder holder;
    private final AIRecognizer recognizer;
    private final Map<String, String> barcodes = new LinkedHashMap<>();

    public StudyEngine(ModelHolder holder, AIRecognizer recognizer) {
        this.holder = holder;
        this.recognizer = recognizer;
        new File(holder.getImageDir()).mkdirs();
        load(false);
    }

    public synchronized ArrayList<String> getImageIds() {
        return new ArrayList<>(barcodes.keySet());
    }

    public AppContext getModelInfo() {
        return new AppContext(holder.getModelType(), holder.getRecordId());
    }

    public synchronized int countByBarcode(String barcode) {
        int count = 0;
        for (String learned : barcodes.values()) {
            if (learned.equals(barcode)) {
                count++;
            }
        }
        return count;
    }

    /** Learns the image as the product with this barcode. */
    public synchronized int studyByBarcode(Bitmap bitmap, String barcode) {
        byte[] feature = new byte[recognizer.getFeatureLength()];
        if (recognizer.extractFeature(bitmap, feature) != AIRecognizer.SUCCESS) {
            return ERROR_EXTRACT;
        }
        String imageId = barcode + "_" + UUID.randomUUID();
        try (FileOutputStream out = new FileOutputStream(new File(holder.getImageDir(), imageId + ".feat"))) {
            out.write(feature);
        } catch (IOException e) {
            return ERROR_IO;
        }
        barcodes.put(imageId, barcode);
        return save();
    }

    /** Learns each area of the picture as the product of the barcode at the same index; the first failure ends it. */
    public synchronized int studyPicture(Bitmap bitmap, List<int[]> areas, List<String> barcodes) {
        int result = SUCCESS;
        for (int i = 0; i < areas.size() && result == SUCCESS; i++) {
            int[] area = areas.get(i);
            result = studyByBarcode(Bitmap.createBitmap(bitmap, area[0], area[1], area[2] - area[0], area[3] - area[1]), barcodes.get(i));
        }
        return result;
    }

    /** Lists each {barcode, name} not yet learned as a product to learn, without an image. */
    public synchronized int submitCommonProducts(List<String[]> products) {
        for (String[] product : products) {
            if (countByBarcode(product[0]) == 0) {
                barcodes.put(product[0] + "_" + UUID.randomUUID(), product[0]);
            }
        }
        return save();
    }

    public synchronized int deleteImage(String imageId) {
        if (barcodes.remove(imageId) == null) {
            return ERROR_NOT_FOUND;
        }
        new File(holder.getImageDir(), imageId + ".feat").delete();
        return save();
    }

    /**
     * Reads the study list unpacked into the holder's folder: added to what is learned when append,
     * in its place otherwise. A list from another client type keeps only the images whose feature
     * this recognizer can read.
     */
    public synchronized int syncData(boolean append, boolean sameClientType) {
        if (!append) {
            barcodes.clear();
        }
        int result = load(!sameClientType);
        return result == SUCCESS ? save() : result;
    }

    public String getErrorMessage(int code) {
        switch (code) {
            case ERROR_EXTRACT:
                return "特征提取失败";
            case ERROR_IO:
                return "学习列表读写失败";
            case ERROR_NOT_FOUND:
                return "图片不存在";
            default:
                return "错误：" + code;
        }
    }

    private int load(boolean checkFeatures) {
        File list = new File(holder.getLocalDir(), holder.getStudyListFileName());
        if (!list.exists()) {
            return SUCCESS;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                if (comma <= 0) {
                    continue;
                }
                String imageId = line.substring(0, comma);
                File feature = new File(holder.getImageDir(), imageId + ".feat");
                if (checkFeatures && feature.length() != recognizer.getFeatureLength()) {
                    continue;
                }
                barcodes.put(imageId, line.substring(comma + 1));
            }
            return SUCCESS;
        } catch (IOException e) {
            return ERROR_IO;
        }
    }

    private int save() {
        File list = new File(holder.getLocalDir(), holder.getStudyListFileName());
        try (FileWriter writer = new FileWriter(list)) {
            for (Map.Entry<String, String> entry : barcodes.entrySet()) {
                writer.write(entry.getKey() + "," + entry.getValue() + "\n");
            }
            return SUCCESS;
        } catch (IOException e) {
            return ERROR_IO;
        }
    }
}
