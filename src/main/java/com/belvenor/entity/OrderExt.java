package com.belvenor.entity;

/**
 * The channel's extra order data; the server sends none for H5 orders.
 */
public class OrderExt {
}
