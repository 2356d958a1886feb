package com.belvenor.entity;

/**
 * The login reply of a guest (unnamed) account.
 */
public class UkUser extends User {
}
