/*
 * Turns one XML message of item data into a flat JSONObject with XmlPullParser. parser walks the
 * events: the first Item or Description start tag creates the object, and parserSubTag copies each
 * start tag's attributes into it and sets tagName. The next text event is stored under the key
 * that tagName selects, and every end tag clears tagName. Because tagName carries state between
 * these calls, one instance should run only one parse at a time. All items in a message write into
 * the same object, so a repeated key keeps its last value.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import logging.AppLog;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PullXmlHelper {
    /**
     * Key or marker for the next text node: the raw tag name, or a name substituted from the tag's
     * attributes; when empty, text is ignored.
     */
    private String tagName = "";

    /**
     * Runs once per start tag, even before a JSONObject exists, in which case only tagName
     * changes. Each attribute is checked against the special cases and is also stored under its
     * own name, with "true" and "false" turned into booleans.
     */
    private void parserSubTag(String tag, JSONObject jsonObject, XmlPullParser xmlPullParser) {
        try {
            int attributeCount = xmlPullParser.getAttributeCount();
            tagName = tag;
            if (attributeCount > 0)
                for (int i = 0; i < attributeCount; i++) {
                    String attributeNone = xmlPullParser.getAttributeName(i);
                    String attributeValue = xmlPullParser.getAttributeValue(i);
                    // These are substring checks: the tag must be contained in "Description" and
                    // the value in "ItemName"; the element's text then becomes nameTextA.
                    if ("Description".contains(tag) && "ItemName".contains(attributeValue)) {
                        tagName = "nameTextA";
                    } // 判断是否为etNo属性
                    else if ("Description".contains(tag) && "ID".equals(attributeNone)) {
                        if (jsonObject != null) {
                            int id = 0;
                            try {
                                // An empty ID becomes 0, and one that fails to parse is logged and
                                // also stays 0.
                                id = Integer.parseInt(TextUtils.isEmpty(attributeValue) ? "0" : attributeValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            jsonObject.put("etNo", id);
                        }
                    } // 判断是否为克、千克 属性
                    else if ("ItemPrice".equals(tag) && "UnitOfMeasureCode".equals(attributeNone)) {
                        if (jsonObject != null) {
                            jsonObject.put("itemKilo", attributeValue);
                            // The raw code stays under itemKilo; PCS in any letter case gives
                            // priceUnitA 1, and every other code gives 0.
                            if ("PCS".equalsIgnoreCase(attributeValue)) {
                                jsonObject.put("priceUnitA", 1);// PCS 为 1，其他任何文字为 千克
                            } else {
                                jsonObject.put("priceUnitA", 0);
                            }
                        }
                    } //判断 Price1的属性
                    else if ("ItemPrice".equals(tag) && "Price1".equals(attributeValue)) {
                        tagName = "Price1";
                    }//判断 Price2的属性
                    else if ("ItemPrice".equals(tag) && "Price2".equals(attributeValue)) {
                        tagName = "Price2";
                    } //判断 packedDate的属性
                    else if ("DateOffset".equals(tag) && "PackedDate".equals(attributeValue)) {
                        tagName = "packedDate";
                    }
                    //判断是packedDate ‘UnitOfOffset’属性
                    else if ("DateOffset".equals(tag) && "packedDate".equals(tagName) && "UnitOfOffset".equals(attributeNone)) {
                        if (jsonObject != null) {
                            jsonObject.put("packedDateFormat", attributeValue);
                        }
                    } //判断 sellByDate的属性
                    else if ("DateOffset".equals(tag) && "SellBy".equals(attributeValue)) {
                        tagName = "sellByDate";
                    }
                    //判断是sellByDate ‘UnitOfOffset’属性
                    else if ("DateOffset".equals(tag) && "sellByDate".equals(tagName) && "UnitOfOffset".equals(attributeNone)) {
                        if (jsonObject != null) {
                            jsonObject.put("sellByDateFormat", attributeValue);
                        }
                    } //判断 bestBeforeDate的属性
                    else if ("DateOffset".equals(tag) && "BestBefore".equals(attributeValue)) {
                        tagName = "bestBeforeDate";
                    } //判断是bestBeforeDate ‘UnitOfOffset’属性
                    else if ("DateOffset".equals(tag) && "bestBeforeDate".equals(tagName) && "UnitOfOffset".equals(attributeNone)) {
                        if (jsonObject != null) {
                            jsonObject.put("bestBeforeDateFormat", attributeValue);
                        }
                    }


                    // Runs for every attribute, so keys such as ID or UnitOfOffset also land in
                    // the JSON, and a later element with the same attribute name replaces the
                    // earlier value.
                    if ("false".equals(attributeValue)) { //一般添加
                        if (jsonObject != null) {
                            jsonObject.put(attributeNone, false);
                        }
                    } else if ("true".equals(attributeValue)) {
                        if (jsonObject != null) {
                            jsonObject.put(attributeNone, true);
                        }
                    } else {
                        if (jsonObject != null) {
                            jsonObject.put(attributeNone, attributeValue);
                        }
                    }
                }

        } catch (Exception e) {
            // A JSONException here skips the tag's remaining attributes, but parsing continues.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no keys were collected or when any exception escapes, including
     * non-numeric LabelFormatID, Price1 or Price2 text.
     */
    public JSONObject parser(String xml) {
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            boolean isMulMessage = false;
            // This is a plain substring test on the raw XML; ID text is stored as accNo only when
            // it holds.
            if (xml.contains("</Item>")) {
                isMulMessage = true;
            }
            // 设置输入数据流
            xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            //触发第一个事件
            int eventType = xmlPullParser.getEventType();
            // Stays null until the first Item or Description start tag, so text before that tag is
            // dropped.
            JSONObject jsonObject = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // 元素开始
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        if ("Item".equals(tag) || "Description".equals(tag)) {
                            if (jsonObject == null) {
                                jsonObject = new JSONObject();
                            }
                        }

                        parserSubTag(tag, jsonObject, xmlPullParser);
                        break;
                    case XmlPullParser.TEXT:
                        String text = xmlPullParser.getText();
                        if (jsonObject != null && !TextUtils.isEmpty(tagName)) {
                            if ("PLU".equals(tagName)) {
                                jsonObject.put("pluNo", text);
                            } else if ("nameTextA".equals(tagName)) {
                                jsonObject.put("nameTextA", text);
                            } else if ("LabelFormatID".equals(tagName)) {
                                jsonObject.put("labelNoA", Integer.parseInt(text));
                            } else if ("Price1".equals(tagName)) { // 金额换成分
                                // Rounds to two decimals half-up and converts to cents, e.g.
                                // "12.345" becomes 12.35 and then 1235.
                                jsonObject.put("unitPriceA", new BigDecimal(text).setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue());
                            } else if ("Price2".equals(tagName)) {
                                jsonObject.put("unitPriceB", new BigDecimal(text).setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue());
                            } //判断是否为itemNo 节点
                            else if ("AlternativeItemID".equals(tagName)) {
                                jsonObject.put("itemNo", text);
                            }//判断是否为accNo节点
                            else if ("ID".equals(tagName)) {
                                if (isMulMessage) {
                                    try {
                                        // Failures here are caught locally, so only accNo is
                                        // skipped.
                                        jsonObject.put("accNo", Integer.parseInt(text.trim()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ("Text".equals(tagName)) {//判断是否为content内容
                                // Pipe-separated parts become content1, content2 and so on, e.g.
                                // "A|B|C" fills content1 to content3; split drops trailing empty
                                // parts.
                                String[] contents = text.split("\\|");
                                if (contents.length > 0) {
                                    for (int i = 0; i < contents.length; i++) {
                                        jsonObject.put("content" + (i + 1), "" + contents[i]);
                                    }
                                }
                            } else {
                                // Any other tag stores its raw text under the tag name itself.
                                jsonObject.put(tagName, text);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Cleared so that text after a closing tag is not stored under that tag.
                        tagName = "";
                        if (!"Item".equals(xmlPullParser.getName())) {
                            if ("Message".equals(xmlPullParser.getName())) {
                                AppLog.i("lucky----->>>> 所有消息解析完成");
                            }
                        }
                }
                try {
                    // If advancing fails, the XML is logged, the loop stops, and whatever was
                    // collected so far is still returned.
                    eventType = xmlPullParser.next();
                } catch (Exception e) {
                    AppLog.i("lucky---->>> === xml 解析异常 === " + xml);
                    // 解析出错后停止，避免重复读取同一事件
                    break;
                }
            }
            // names() is null for an empty object, so a message with no stored key yields null.
            if (jsonObject != null && jsonObject.names() != null) {
                if (jsonObject.names() == null && jsonObject.names().length() == 0) {
                    return null;
                }
                return jsonObject;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
