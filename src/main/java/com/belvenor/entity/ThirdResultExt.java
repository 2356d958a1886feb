/*
 * Holds a thirdid string, exposed read-only through its getter.
 */
package com.belvenor.entity;

public class ThirdResultExt {
    private String thirdid;

    public String getThirdid() {
        return thirdid;
    }
}
