package com.belvenor.entity;

/**
 * The login reply of a WeChat account.
 */
public class WxUser extends User {
}
