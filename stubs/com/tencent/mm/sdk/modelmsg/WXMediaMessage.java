// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg): the message a WeChat share sends.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** What the message carries, e.g. a web page. */
    public interface IMediaObject {
    }
}
