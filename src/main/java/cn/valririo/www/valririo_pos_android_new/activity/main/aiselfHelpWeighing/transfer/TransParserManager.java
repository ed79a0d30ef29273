/*
 * Reassembles XML messages that arrive in chunks from a scale transfer, splits each complete
 * message into per-record fragments, parses those fragments into JSONObjects and reports them to a
 * ScaleTransferListener. Bytes or strings accumulate until a closing "</Message>" appears. The
 * first complete message is split on "<Item>", "<Description>" or "<Label " markers into the
 * shared list mData. A recursive walker matching that record kind then consumes mData from the
 * shared cursor index, collects objects in objectList, and carries an unfinished record in sub.
 * All state lives on one unsynchronized singleton, so chunks should be fed from one thread in
 * arrival order.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import logging.AppLog;

import android.text.TextUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Single shared parser returned by getInstance. Its fields persist between calls, so a message
 * split over several chunks, or a walk that ran out of fragments, resumes where it stopped.
 */
public class TransParserManager {

    /**
     * Created eagerly and returned by getInstance; the private constructor keeps this the only
     * instance.
     */
    private static TransParserManager manager = new TransParserManager();

    /**
     * Holds a fragment that carried no tags. The next fragment that closes a record is parsed with
     * this text prepended, and then it is reset to "".
     */
    private String sub = "";

    private int count = 0;

    /**
     * Position in mData of the next fragment to parse. All three walkers share it, and it returns
     * to 0 only when the final closing fragment is reached.
     */
    private int index = 0;
    private int total = 0;

    /**
     * JSONObjects parsed since the last report; cleared right after onDataReceived receives
     * objectList.toString().
     */
    private List<JSONObject> objectList = new ArrayList<>();
    /**
     * Fragments produced by the split phase, consumed in order from index; new fragments are
     * appended after any not yet consumed.
     */
    private List<String> mData = new ArrayList<>();
    /**
     * Set when a walker runs past the end of mData, so the next start gate resumes at the current
     * index even though it is not 0.
     */
    private boolean needDoDeal = false;


    /**
     * Pending text for the String variant of parserXml; keeps whatever follows the first
     * "</Message>" until the next call.
     */
    private StringBuffer buffer = new StringBuffer();

    private String msgSub = "";

    private TransParserManager(){}

    /**
     * Starts the item walker fresh (index 0 with at least one fragment) or resumes it after it ran
     * out of fragments. With index above 0 and needDoDeal false it does nothing, and newly added
     * fragments wait in mData.
     */
    private void doDealWith(final ScaleTransferListener mTransferListener) {
        if ((index == 0 && mData.size() > index) || needDoDeal) {
            doNextOne(mTransferListener);
        }
    }

    /**
     * Same start gate as doDealWith, for the description walker.
     */
    private void doDescriptionDealWith(final ScaleTransferListener mTransferListener) {
        if ((index == 0 && mData.size() > index) || needDoDeal) {
            doNextDescription(mTransferListener);
        }
    }

    /**
     * Same start gate as doDealWith, for the label walker.
     */
    private void doLabelFormatDealWith(final ScaleTransferListener mTransferListener) {
        if ((index == 0 && mData.size() > index) || needDoDeal) {
            doNextLabelFormat(mTransferListener);
        }
    }

    private void doNextDescription(final ScaleTransferListener mTransferListener) {
        if (mData.size() > index) {
            needDoDeal = false;
            parserDescriptionData(mData.get(index), mTransferListener);
        }else {
            needDoDeal = true;
        }
    }

    private void doNextLabelFormat(final ScaleTransferListener mTransferListener) {
        if (mData.size() > index) {
            needDoDeal = false;
            parserLabelFormatTransaction(mData.get(index), mTransferListener);
        }else {
            needDoDeal = true;
        }
    }

    /**
     * Parses the fragment at index, or sets needDoDeal when the list is exhausted so a later gate
     * call can continue. The description and label variants above behave the same way.
     */
    private void doNextOne(final ScaleTransferListener mTransferListener) {
        if (mData.size() > index) {
            needDoDeal = false;
            parserData(mData.get(index), mTransferListener);
        }else {
            needDoDeal = true;
        }
    }

    /**
     * Handles one item fragment, then recurses into the next, so one call normally walks every
     * remaining fragment; recursion depth grows with the fragment count.
     */
    private void parserData(String subMsg,  final ScaleTransferListener mTransferListener) {
        // An empty fragment is skipped without touching sub or objectList.
        if (subMsg == null || subMsg.length() == 0) {
            AppLog.i("lucky---->>> subMsg null   " + subMsg);
            index++;
            doNextOne(mTransferListener);
            return;
        }

        if (subMsg.contains("</Item>")) {
            // Rebuilds a complete element from the "<Item>" consumed by the split, any held text
            // in sub, and the fragment with the outer closing tags stripped. For example, fragment
            // "B</Item>" with empty sub gives "<Item>B</Item>".
            String content = "<Item>" + sub + subMsg.replace("</ItemTransaction>", "").replace("</Message>", "");

            // If text follows the first "</Item>", that tail is logged and the content is cut
            // back, e.g. "<Item>X</Item>Y" splits into ["<Item>X", "Y"] and becomes
            // "<Item>X</Item>". "<Item>B</Item>" splits into one element and is kept whole.
            String[] strings = content.split("</Item>");
            if(strings.length != 1 && (strings.length > 1 && !TextUtils.isEmpty(strings[1]))){
                AppLog.i("lucky--->>>> 传称数据 content  == " + strings[1]);
                AppLog.i("lucky--->>>  传称数据 index " + index + " ==  content  == " + content);
            }

            if(strings.length > 1){
                content = strings[0] + "</Item>";
            }

            // A null parse result is only logged, so that record is lost but the walk continues.
            JSONObject object = new PullXmlHelper().parser(content);
            sub = "";
            if (object != null){
                objectList.add(object);
                count++;
            }else {
                AppLog.i("lucky---->>>> object null   " + subMsg);
            }

            // A fragment that both closes an item and carries an outer closing tag ends the walk
            // here. index and mData are reset without calling the listener, and the objects stay
            // in objectList.
            if(subMsg.contains("</Message>") || subMsg.contains("</ItemTransaction>")){
                index = 0;
                mData.clear();
                AppLog.i("lucky---->>>    本次传称解析结束,收到传称数据 " + objectList.size() + " 条");
                return;
            }

            index++;
            doNextOne(mTransferListener);
        }else {
            // A fragment holding a whole "<Message>…</Message>" pair but no item end is skipped.
            if (subMsg.contains("<Message>") && subMsg.contains("</Message>")) {
                index++;
                doNextOne(mTransferListener);
                return;
            }else if (!subMsg.contains("</Message>") && !subMsg.contains("</ItemTransaction>")) {
                // Reached only when the fragment has no closing wrapper tag. Text with no opening
                // wrapper is held in sub as the start of a split record, while wrapper openings
                // such as "<Message><ItemTransaction>" are dropped.
                if (!subMsg.contains("<Message>") && !subMsg.contains("<ItemTransaction>")) {
                    sub = subMsg;
                    index++;
                    AppLog.i("lucky---->>> 上一条解析剩下的残余部分    " + sub);
                    doNextOne(mTransferListener);
                } else {
                    AppLog.i("lucky---->>>  过滤丢的部分数据      " + subMsg);
                    index++;
                    doNextOne(mTransferListener);
                }
            } else {
                // Reached for a fragment that carries "</Message>" or "</ItemTransaction>" but no
                // "</Item>", such as "</ItemTransaction></Message>".
                AppLog.i("lucky--->>>> 本次传称解析结束,收到传称数据 " + objectList.size() + " 条    "  + index + "  =====   " + mData.size());
                // Only when this is the last fragment are the cursor and list reset. Otherwise
                // index is not advanced and the walk stops at this fragment.
                if((index+1) == mData.size()){
                    index = 0;
                    mData.clear();
                }
                // The report is ArrayList.toString() of the objects, "[{…}, {…}]". objectList is
                // cleared even when no listener was given.
                if (mTransferListener != null)
                    mTransferListener.onDataReceived(objectList.toString());
                objectList.clear();
            }
        }
    }


    /**
     * Walker for description fragments. It mirrors parserData but rebuilds with "<Description>"
     * and parses the whole content, without cutting text after the first closing tag.
     */
    private void parserDescriptionData(String subMsg,  final ScaleTransferListener mTransferListener) {
        if (subMsg == null || subMsg.length() == 0) {
            AppLog.i("lucky----->>>> subMsg null   " + subMsg);
            index++;
            doNextDescription(mTransferListener);
            return;
        }

        if (subMsg.contains("</Description>")) {
            String content = "<Description>" + sub + subMsg.replace("</ItemTransaction>", "").replace("</Message>", "");
            JSONObject object = new PullXmlHelper().parser(content);
            sub = "";
            if (object != null){
                objectList.add(object);
                count++;
            }else {
                AppLog.i("lucky--->>>> object null   " + subMsg);
            }
            if(subMsg.contains("</Message>") || subMsg.contains("</ItemTransaction>")){
                index = 0;
                mData.clear();
                AppLog.i("lucky---->>>>  本次传称解析结束,收到传称数据 " + objectList.size() + " 条");
                return;
            }
            index++;
            doNextDescription(mTransferListener);
        }else {
            if (subMsg.contains("<Message>") && subMsg.contains("</Message>")) {
                index++;
                doNextDescription(mTransferListener);
            }else if (!subMsg.contains("</Message>") && !subMsg.contains("</ItemTransaction>")) {
                if (!subMsg.contains("<Message>") && !subMsg.contains("<ItemTransaction>")) {
                    sub = subMsg;
                    index++;
                    doNextDescription(mTransferListener);
                } else {
                    AppLog.i("lucky--->>> 过滤丢的部分数据      " + subMsg);
                    index++;
                    doNextDescription(mTransferListener);
                }
            } else {
                AppLog.i("lucky---->>> 本次传称解析结束,收到传称数据 " + objectList.size() + " 条    "  + index + "  =====   " + mData.size());
                if((index+1) == mData.size()){
                    index = 0;
                    mData.clear();
                }
                if (mTransferListener != null)
                    mTransferListener.onDataReceived(objectList.toString());
                objectList.clear();
            }
        }
    }

    /**
     * Walker for label fragments. It parses with XmlToJson instead of PullXmlHelper and treats
     * "</LabelFormatTransaction>" as the outer closing tag.
     */
    private void parserLabelFormatTransaction(String subMsg,  final ScaleTransferListener mTransferListener) {
        if (subMsg == null || subMsg.length() == 0) {
            AppLog.i("lucky---->>> subMsg null   " + subMsg);
            index++;
            doNextLabelFormat(mTransferListener);
            return;
        }

        if (subMsg.contains("</Label>")) {
            // "<Label " is restored with its trailing space, because the split consumed it right
            // before the label's attributes.
            String content = "<Label " + sub + subMsg.replace("</LabelFormatTransaction>", "").replace("</Message>", "");
            JSONObject object = new XmlToJson.Builder(content).build().toJson();
            sub = "";
            if (object != null){
                objectList.add(object);
                count++;
            }else {
                AppLog.i("lucky--->>>> object null   " + subMsg);
            }
            if(subMsg.contains("</Message>") || subMsg.contains("</LabelFormatTransaction>")){
                index = 0;
                mData.clear();
                AppLog.i("lucky--->>>> 本次传称解析结束,收到传称数据 " + objectList.size() + " 条");
                return;
            }
            index++;
            doNextLabelFormat(mTransferListener);
        }else {
            if (subMsg.contains("<Message>") && subMsg.contains("</Message>")) {
                index++;
                doNextLabelFormat(mTransferListener);
            }else if (!subMsg.contains("</Message>") && !subMsg.contains("</LabelFormatTransaction>")) {
                // The opening check matches "<LabelFormatTransaction" without ">", so an opening
                // tag with attributes is still recognised and dropped.
                if (!subMsg.contains("<Message>") && !subMsg.contains("<LabelFormatTransaction")) {
                    sub = subMsg;
                    index++;
                    doNextLabelFormat(mTransferListener);
                } else {
                    AppLog.i("lucky--->>>> 过滤丢的部分数据      " + subMsg);
                    index++;
                    doNextLabelFormat(mTransferListener);
                }
            } else {
                AppLog.i("lucky--->>>> 本次传称解析结束,收到传称数据 " + objectList.size() + " 条    "  + index + "  =====   " + mData.size());
                if((index+1) == mData.size()){
                    index = 0;
                    mData.clear();
                }
                if (mTransferListener != null)
                    mTransferListener.onDataReceived(objectList.toString());
                objectList.clear();
            }
        }
    }

    /**
     * Count of valid bytes in mByteBuffer for the message being collected; reset whenever the
     * buffer is cleared.
     */
    private int length = 0;
    /**
     * Tail marker that decides when the byte buffer holds a complete message.
     */
    private String finishFlag = "</Message>";
    /**
     * 300 * 1024 = 307,200 bytes. Its backing array is read directly, so only the first length
     * bytes matter.
     */
    private ByteBuffer mByteBuffer = ByteBuffer.allocate(300 * 1024);

    /**
     * Appends a chunk, and once the collected bytes end with finishFlag (ignoring whitespace),
     * decodes them and splits out the first message. It then fills mData and starts the matching
     * walker, and any text after that message is fed back through this method.
     */
    public void parserXml(byte[] receiveContent, final ScaleTransferListener mTransferListener){
        // If the chunk does not fit, earlier partial data is discarded and collection restarts
        // with this chunk alone.
        if (receiveContent.length > mByteBuffer.remaining()) {
            AppLog.i("lucky---->数据超出缓冲区 === " + (length + receiveContent.length));
            ((Buffer) mByteBuffer).clear();
            length = 0;
            // A chunk larger than the whole capacity is dropped after the buffer has already been
            // emptied.
            if (receiveContent.length > mByteBuffer.capacity()) {
                return;
            }
        }
        length = length + receiveContent.length;
        mByteBuffer.put(receiveContent);
        // Look at the last (up to) 20 received bytes for the finish flag
        byte[] flag = new byte[20];
        // Copies the last min(20, length) bytes. For length 8, bytes 0–7 are copied and the other
        // 12 stay zero, and trim removes those zero chars and trailing whitespace before endsWith
        // is checked.
        System.arraycopy(mByteBuffer.array(), Math.max(0, length - 20), flag, 0, Math.min(20, length));
        if (new String(flag).trim().endsWith(finishFlag)) {

            // Decoded with the platform default charset, and trimmed so the splits see the tags at
            // the edges.
            String item = new String(mByteBuffer.array() , 0 , length).trim();
            ((Buffer) mByteBuffer).clear();
            length = 0;

            // split drops trailing empty strings, so "a</Message>" yields one element and item
            // keeps its closing tag. Only when text follows is item cut just after the first
            // closing tag. The trailing text is logged and then parsed as further input.
            String[] temp = item.split("</Message>");
            String rest = "";
            if(temp.length > 1){
                // For "<Message>A</Message><Message>B", rest becomes "<Message>B" and item becomes
                // "<Message>A</Message>".
                rest = item.substring(item.indexOf("</Message>") + "</Message>".length());
                item = temp[0] + "</Message>";
                String others = temp[temp.length - 1];
                if(!TextUtils.isEmpty(others)){
                    AppLog.i("lucky---->异常数据 === " + others);
                }
            }

            // An item is classified by checking "<Item>"/"</Item>" first, then "<Description>",
            // then the substring "LabelFormatTransaction". A message matching none adds no
            // fragments and starts no walker.
            if(item.contains("<Item>") || item.contains("</Item>")){
                // "<Message><ItemTransaction><Item>A</Item><Item>B</Item></ItemTransaction></Message>"
                // yields mData ["<Message><ItemTransaction>", "A</Item>", "B</Item>",
                // "</ItemTransaction></Message>"]. The walker drops the header, parses A and B,
                // and reports both at the last fragment.
                String[] array = item.split("<Item>");
                if(array.length > 0){
                    for(String s : array){
                        if(s.contains("</Item>")) {
                            String[] says = s.split("</Item>");
                            // Only the piece holding "</Message>" keeps every non-empty part. Its
                            // last part, the outer closing tags, is added without "</Item>" so the
                            // walker sees it as the end.
                            if (s.contains("</Message>")) {
                                for (int i = 0; i < says.length; i++) {
                                    String temps = says[i];
                                    if (temps != null && temps.length() != 0) {
                                        if (i != says.length - 1) {
                                            mData.add(temps + "</Item>");
                                        } else {
                                            AppLog.i("lucky----> 残余部分   ====>  " + temps);
                                            mData.add(temps);
                                        }
                                    }
                                }
                            } else {
                                // Other pieces keep just their first record: "A</Item>" splits to
                                // ["A"] and is added whole, while "A</Item>x" adds "A</Item>" and
                                // loses "x".
                                if(says.length > 0){
                                    if(says.length > 1) {
                                        mData.add(says[0] + "</Item>");
                                    }else{
                                        mData.add(s);
                                    }
                                }
                            }
                        }else if(s.contains("<Message>") || s.contains("</Message>")){
                            // Pieces without an item end are kept only if they carry a Message
                            // tag, like the opening header; any other piece is dropped.
                            mData.add(s);
                        }

                    }
                }
                // Starts or resumes the walk. If an earlier walk stopped mid-list without
                // needDoDeal, these fragments just wait in mData.
                doDealWith(mTransferListener);
            }else if(item.contains("<Description>")){
                // Same splitting as for items, with "</Description>" as the record end.
                String[] array = item.split("<Description>");
                if(array.length > 0){
                    for(String s : array){
                        if(s.contains("</Description>")) {
                            String[] says = s.split("</Description>");
                            if (s.contains("</Message>")) {
                                for (int i = 0; i < says.length; i++) {
                                    String temps = says[i];
                                    if (temps != null && temps.length() != 0) {
                                        if (i != says.length - 1) {
                                            mData.add(temps + "</Description>");
                                        } else {
                                            mData.add(temps);
                                        }
                                    }
                                }
                            } else {
                                if(says.length > 0){
                                    if(says.length > 1) {
                                        mData.add(says[0] + "</Description>");
                                    }else{
                                        mData.add(s);
                                    }
                                }
                            }
                        }else if(s.contains("<Message>") || s.contains("</Message>")){
                            mData.add(s);
                        }
                    }
                }
                doDescriptionDealWith(mTransferListener);
            }else if(item.contains("LabelFormatTransaction")){

                // Line breaks and tabs are removed, and the split on "<Label " leaves each piece
                // starting with the label's attributes.
                String[] array = item.replace("\n" , "").replace("\t" , "").split("<Label ");

                if(array.length > 0){
                    for(String s : array){
                        if(s.contains("</Label>")) {
                            String[] says = s.split("</Label>");
                            // Here the end piece is recognised by "</LabelFormatTransaction>"
                            // rather than "</Message>".
                            if (s.contains("</LabelFormatTransaction>")) {
                                for (int i = 0; i < says.length; i++) {
                                    String temps = says[i];
                                    if (temps != null && temps.length() != 0) {
                                        if (i != says.length - 1) {
                                            mData.add(temps + "</Label>");
                                        } else {
                                            mData.add(temps);
                                        }
                                    }
                                }
                            } else {
                                if(says.length > 0){
                                    if(says.length > 1) {
                                        mData.add(says[0] + "</Label>");
                                    }else{
                                        mData.add(s);
                                    }
                                }
                            }
                        }else if(s.contains("<Message>") || s.contains("</Message>")){
                            mData.add(s);
                        }

                    }
                }
                doLabelFormatDealWith(mTransferListener);
            }
            // The remainder runs after the walk. If it is not a complete message, it stays in the
            // now-cleared byte buffer until more chunks arrive.
            if(!TextUtils.isEmpty(rest.trim())){
                parserXml(rest.trim().getBytes(), mTransferListener);
            }
        }
    }

    /**
     * String variant. Chunks accumulate in buffer until a "</Message>" appears. Text after the
     * first closing tag stays buffered and is parsed next instead of being dropped.
     */
    public void parserXml(String receiveContent, final ScaleTransferListener mTransferListener) {

        // Accumulates text, cuts out the first complete message and keeps the rest buffered. Only
        // item and description messages add fragments here, so label messages are discarded.
        buffer.append(receiveContent);

        // Checks the whole accumulated text on every call, so a closing tag split across two
        // chunks is still found once both have arrived.
        if(buffer.toString().contains("</Message>")) {

            String item = buffer.toString();

            String[] temp = item.split("</Message>");

            // The buffer is replaced before any remainder is appended back, so the message being
            // parsed is never parsed twice.
            buffer = new StringBuffer("");

            // If the text ends at the first "</Message>", split drops the trailing empty string,
            // temp has one element and item keeps its closing tag.
            if(temp.length > 1){
                String others = item.substring(item.indexOf("</Message>") + "</Message>".length());
                item = temp[0] + "</Message>";
                if(!TextUtils.isEmpty(others)){
                    buffer.append(others);
                }
            }

            if(item.contains("<Item>") || item.contains("</Item>")){
                String[] array = item.split("<Item>");
                if(array.length > 0){
                    for(String s : array){
                        if(s.contains("</Item>")) {
                            String[] says = s.split("</Item>");
                            if (s.contains("</Message>")) {
                                for (int i = 0; i < says.length; i++) {
                                    String temps = says[i];
                                    if (temps != null && temps.length() != 0) {
                                        if (i != says.length - 1) {
                                            mData.add(temps + "</Item>");
                                        } else {
                                            AppLog.i("lucky---->>> 残余部分   ====>  " + temps);
                                            mData.add(temps);
                                        }
                                    }
                                }
                            } else {
                                if(says.length > 0){
                                    if(says.length > 1) {
                                        mData.add(says[0] + "</Item>");
                                    }else{
                                        mData.add(s);
                                    }
                                }
                            }
                        }else if(s.contains("<Message>") || s.contains("</Message>")){
                            mData.add(s);
                        }

                    }
                }
                doDealWith(mTransferListener);
            }else if(item.contains("<Description>")){
                String[] array = item.split("<Description>");
                if(array.length > 0){
                    for(String s : array){
                        if(s.contains("</Description>")) {
                            String[] says = s.split("</Description>");
                            if (s.contains("</Message>")) {
                                for (int i = 0; i < says.length; i++) {
                                    String temps = says[i];
                                    if (temps != null && temps.length() != 0) {
                                        if (i != says.length - 1) {
                                            mData.add(temps + "</Description>");
                                        } else {
                                            mData.add(temps);
                                        }
                                    }
                                }
                            } else {
                                if(says.length > 0){
                                    if(says.length > 1) {
                                        mData.add(says[0] + "</Description>");
                                    }else{
                                        mData.add(s);
                                    }
                                }
                            }
                        }else if(s.contains("<Message>") || s.contains("</Message>")){
                            mData.add(s);
                        }

                    }
                }
                doDescriptionDealWith(mTransferListener);
            }
            // Handles further buffered messages one per call by recursing with an empty chunk,
            // until no complete message remains.
            if(buffer.toString().contains("</Message>")){
                parserXml("", mTransferListener);
            }
        }
    }

    /**
     * Every caller gets the same instance and so shares its buffers, cursor and pending objects.
     */
    public static TransParserManager getInstance(){
        return manager;
    }

}
