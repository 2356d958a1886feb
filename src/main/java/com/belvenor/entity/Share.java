package com.belvenor.entity;

import com.belvenor.utils.BaseResponse;

/**
 * The reply of share/getdata: what the function point plays or shares, and the ids its report
 * carries back.
 */
public class Share extends BaseResponse {
    /**
     * Gson fills each field from the reply key of the same name. A missing key leaves the field
     * null, or 0 for materialid.
     */
    private String type;
    private String func;
    private String uuid;
    private String method;
    private String material;
    private int materialid;
    private String transmitargs;

    public String getType() {
        return type;
    }

    public String getFunc() {
        return func;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMethod() {
        return method;
    }

    public String getMaterial() {
        return material;
    }

    public int getMaterialid() {
        return materialid;
    }

    public String getTransmitargs() {
        return transmitargs;
    }
}
