package com.belvenor.entity;

import com.belvenor.utils.BaseResponse;

/**
 * A login reply of the channel server: the user's openid and token.
 */
public class User extends BaseResponse {
    /**
     * WxUser, UkUser and ThirdResult add nothing to these two fields.
     */
    private String openid;
    private String token;

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }
}
