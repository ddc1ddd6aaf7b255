// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): the IWXAPI it makes opens no
// WeChat app; sendReq keeps the request in sent and reports it handed over.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** Every request sent through any IWXAPI made here, oldest first. */
    public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return true;
            }
        };
    }
}
