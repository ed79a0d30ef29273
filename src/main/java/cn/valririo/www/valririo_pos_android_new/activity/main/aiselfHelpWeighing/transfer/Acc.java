/*
 * Holds one additional-text record: account, group and department numbers, the raw text and up to
 * four split parts. getJSONObject exports the account number and the four parts, and setAccContent
 * fills the parts from an already split array.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import org.json.JSONObject;

public class Acc implements DataBean {

    public int accNo;

    public int groupNo;

    public int depNo;

    /**
     * 附加内容
     */
    public String content;

    /**
     * 附加1
     */
    public String content1;

    /**
     * 附加二
     */
    public String content2;

    /**
     * 附加三
     */
    public String content3;

    /**
     * 附加四
     */
    public String content4;

    /**
     * 第一个附加内容字体大小
     */
    public int font1;

    /**
     * 第二个附加内容字体大小
     */
    public int font2;

    /**
     * 第三个附加内容字体大小
     */
    public int font3;

    /**
     * 第四个附加内容字体大小
     */
    public int font4;

    @Override
    public JSONObject getJSONObject() {
        // Any exception while building the object is printed and turned into a null return, so
        // callers must handle null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accNo", accNo);
            jsonObject.put("content1", content1);
            jsonObject.put("content2", content2);
            jsonObject.put("content3", content3);
            jsonObject.put("content4", content4);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the first four elements into content1 to content4 in order and ignores the rest. A
     * null or empty array leaves all four unchanged; e.g. {"a","b"} sets content1 "a" and content2
     * "b" and leaves content3 and content4 as they were.
     */
    public void setAccContent(String[] contentArr) {
        if (contentArr != null && contentArr.length > 0) {
            for (int i = 0; i < contentArr.length; i++) {
                if (i == 0) {
                    content1 = contentArr[0];
                } else if (i == 1) {
                    content2 = contentArr[1];
                } else if (i == 2) {
                    content3 = contentArr[2];
                } else if (i == 3) {
                    content4 = contentArr[3];
                }
            }
        }


    }
}
