/*
 * Listens for UDP datagrams on a set of ports and hands each one to one of two protocol parsers,
 * then sends back to the sender whatever bytes the parser wrote. Callers register ports with
 * EtlaApiInit first, Open then starts one UDPBuild listener per port, and Close stops them all.
 * The port list, the listener list, the host info and the process callback are static, so every
 * instance shares them. The blocked sender address is held per instance. A sender whose datagram
 * text holds "TL-" plus three letters or digits is blocked.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EtlaApi {

    /**
     * Set by EtlaApiInit and not cleared by Close. After Close, Open still passes its check but
     * starts nothing until EtlaApiInit adds ports again.
     */
    private static Boolean initOk = false;
    private static final int DEVICE_VERIF = 1;
    /**
     * hostip is copied into Acl2Protocol before each Acl2 datagram is parsed.
     */
    private static String hostip = "", hostmac = "";
    private static Vector<UDPBuild> vecUdpbuild = new Vector<>();
    /**
     * Filled by EtlaApiInit, read by Open and cleared only by Close.
     */
    private static Vector<Integer> listen_port = new Vector<>();
    /**
     * Stays null until SetProcessCallBack. The AclProtocol branch calls it without a null check,
     * so a missing callback there throws; the outer catch logs it and no reply is sent.
     */
    private static ETLASDK.OnProcessCallBack onProcessCbk;
    // 定义一个记录异常ip的内容
    private String blackIp = "";

    /**
     * Does nothing before EtlaApiInit. Otherwise it stops each listener's socket and thread, then
     * empties both lists so the next EtlaApiInit starts from no ports.
     */
    public void Close() {
        if (initOk) {
            for (int b = 0; b < vecUdpbuild.size(); b++) {
                vecUdpbuild.get(b).stopUDPSocket();
            }
            listen_port.clear();
            vecUdpbuild.clear();
        }
    }

    /**
     * Appends rather than replaces. Calling it twice keeps the earlier ports, and a repeated port
     * makes the second bind fail in Open.
     */
    public Boolean EtlaApiInit(int[] ports) {
        initOk = true;
        for (int port : ports) {
            listen_port.add(port);
        }
        return initOk;
    }

    public Boolean Open() {
        if (!initOk) {
            return false;
        }

        // Ends false if any port fails to bind, but the ports that did bind keep running and Close
        // still stops them.
        Boolean opened = true;
        for (int b = 0; b < listen_port.size(); b++) {
            UDPBuild client = new UDPBuild();
            // The callback runs on the listener's own receive thread, one datagram at a time per
            // port.
            client.setUdpReceiveCallback(new UDPBuild.OnUDPReceiveCallbackBlock() {
                @Override
                public Boolean OnParserComplete(DatagramPacket receivePacket, DatagramSocket client) {
                    return ProtocolHandler(receivePacket, client);
                }
            });
            try {
                client.startUDPSocket(listen_port.get(b));
            } catch (SocketException e) {
                e.printStackTrace();
                opened = false;
                // The failed listener is not kept; its socket was never created and its thread
                // never started.
                continue;
            }
            vecUdpbuild.add(client);
        }
        return opened;
    }

    /**
     * Always returns true. Parse errors are logged and swallowed, and a reply goes out only when a
     * parser wrote bytes into outdata.
     */
    public Boolean ProtocolHandler(final DatagramPacket receivePacket, DatagramSocket client) {
        ByteArrayOutputStream outdata = new ByteArrayOutputStream();
        int leng = receivePacket.getLength();
        // Copies only the received bytes, because the listener reuses one 2048-byte buffer for
        // every datagram.
        byte[] rbytes = Arrays.copyOfRange(receivePacket.getData(), 0, leng);
        InetAddress ip = null;
        String sendDataIp = "";
        try {
            ip = receivePacket.getAddress();
            // A null address leaves sendDataIp empty, which skips the block check below.
            String receiveDataIp = ip != null ? ip.getHostAddress() : "";
            if (receiveDataIp != null) {
                sendDataIp = receiveDataIp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The Acl2 test runs first, so a datagram accepted by both tests is handled as Acl2.
            // The block check applies only in the AclProtocol branch.
            if (Acl2Protocol.IsAclProtocol(rbytes, rbytes.length)) {
                // These static fields are reassigned before each call so the parser sees the
                // current host ip and callback.
                Acl2Protocol._ip = hostip;
                Acl2Protocol.onProcess = onProcessCbk;
                Acl2Protocol.AclProtocolHandler(rbytes, leng, outdata, sendDataIp);
            } else if (AclProtocol.IsAclProto(rbytes, rbytes.length)) {
                // 在这进行判断ip 然后做个过滤
                // 发送数据的ip与记录的异常ip匹配时,不再解析
                if (!TextUtils.isEmpty(sendDataIp)) {
                    // Only the most recently flagged address is blocked; flagging another one
                    // replaces it.
                    if (blackIp.equals(sendDataIp)){
                        // 已经禁止解析该ip的数据了
                        Log.e(getClass().getSimpleName(), sendDataIp + " 一直发送异常数据,已经禁止解析该Ip传输数据了");
                        String description = "疑似是网络摄像头发送数据,已经被禁止;发送数据的Ip " + sendDataIp + "\n收到解析数据为 === " + ToolClass.bytesToHex(rbytes);
                        onProcessCbk.onReceiveTransMessage(false, description);
                        return true;
                    }
                }

                String isCameraDescription = "";
                // Decodes the bytes as GB18030 text and searches for the pattern. For example,
                // "..TL-WR8" matches and "TL-AB" does not.
                if (isNetCamera(new String(rbytes, "gb18030"))) {
                    blackIp = sendDataIp;
                    isCameraDescription = "疑似是网络摄像头发送数据,已经被禁止;发送数据的Ip " + sendDataIp + "\n收到解析数据为 === " + ToolClass.bytesToHex(rbytes);
                    onProcessCbk.onReceiveTransMessage(false, isCameraDescription);
                    Log.e(getClass().getSimpleName(), isCameraDescription);
                    // Returning here skips the reply step, so the flagged sender gets no answer.
                    return true;
                }

                AclProtocol.onProcess = onProcessCbk;
                AclProtocol.AclDataHandler(rbytes, leng, outdata, sendDataIp);
            } else {
                // Datagrams that neither parser accepts are reported with a false flag and the
                // sender address as the description.
                String description = sendDataIp;
                // 不属于的,需要提供程序其他响应
                if (onProcessCbk != null) {
                    onProcessCbk.onReceiveTransMessage(false, description);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The reply goes to the datagram's source address and port, through the same socket
            // that received it.
            byte[] sdata = outdata.toByteArray();
            if (sdata.length > 0) {
                try {
                    DatagramPacket responsePacket = new DatagramPacket(sdata, sdata.length, ip, receivePacket.getPort());
                    client.send(responsePacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            outdata.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void SetHostInfo(String ip, String mac) {
        hostip = ip;
        hostmac = mac;
    }

    public void RemoveProcessCallBack() {
        onProcessCbk = null;
    }

    public void SetProcessCallBack(ETLASDK.OnProcessCallBack onProcess) {
        onProcessCbk = onProcess;
    }

    // 判断是否含有“TL-”后跟至少三个字母或数字
    private Boolean isNetCamera(String string) {
        // The pattern is compiled on every call, and find() matches anywhere in the text.
        String regExp = "TL-(\\d|[a-z]|[A-Z]){3,}";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(string);
        return m.find();
    }

}
