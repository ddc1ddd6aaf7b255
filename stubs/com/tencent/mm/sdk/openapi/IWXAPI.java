// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** true when the request was handed to WeChat. */
    boolean sendReq(BaseReq req);
}
