/*
 * Holds the English counterpart of TW.twLanguage: a static map from the same integer error codes
 * to English messages, filled by a static initializer on first class load. Checking each block
 * shows that every code put in the Traditional Chinese table is also put here, from 1000000
 * through 6000014 with the same gaps. A caller can therefore choose a map by locale and look up
 * one code in either map. A code missing from both maps yields null from get, and nothing in
 * either class falls back from one language to the other.
 */
package com.belvenor.language;

import java.util.HashMap;

public class US {
    /**
     * The map is public and mutable, and it is filled entirely inside the static block below. As
     * in TW, the key is the numeric error code and the value is the text a client shows.
     */
    public static HashMap<Integer, String> usLanguage = new HashMap<Integer, String>();

    static {
        //系統錯誤碼
        usLanguage.put(1000000, "System error");
        // Only 1000000 opens a block with a round number; every other block begins at its base
        // plus one.
        usLanguage.put(1000001, "Interface not found");
        usLanguage.put(1000002, "The request timeout");
        usLanguage.put(1000003, "unauthorized");
        usLanguage.put(1000004, "Parameter error");
        usLanguage.put(1000005, "Signature error");
        usLanguage.put(1000006, "Application information does not exist");

        //簡訊錯誤碼
        usLanguage.put(2000001, "The SMS verification code failed to send");
        usLanguage.put(2000002, "Decoding the response message failed");
        usLanguage.put(2000003, "The verification code of the SMS message failed");

        //通行證錯誤碼
        usLanguage.put(3000001, "User already exists");
        usLanguage.put(3000002, "User registration failed");
        usLanguage.put(3000003, "The user does not exist");
        usLanguage.put(3000004, "User password error");
        usLanguage.put(3000005, "User closure");
        usLanguage.put(3000006, "Third party channels are not supported");
        usLanguage.put(3000007, "Third party verification failure");
        // After the English text, the parenthetical repeats the guidance in the Traditional
        // Chinese table: on this code the client should lead the player to authorize again.
        usLanguage.put(3000008, "Third party verification failure（小米会话错误，客户端收到此错误码时引导玩家重新授权）");
        usLanguage.put(3000009, "Third party user registration failed");
        usLanguage.put(3000010, "WeChat login failed");
        usLanguage.put(3000011, "WeChat is not authorized");
        usLanguage.put(3000012, "Real name authentication error");
        usLanguage.put(3000013, "User not logged in");
        usLanguage.put(3000014, "Unbound cell phone number");
        usLanguage.put(3000015, "The phone number has been bound");
        usLanguage.put(3000016, "The three party account has been registered");

        //訂單錯誤碼
        usLanguage.put(4000001, "Signature error");
        usLanguage.put(4000002, "Commodity data error");
        usLanguage.put(4000003, "Order generation fails");
        // 4000003 to 4000005 share the same text, as they do in the Traditional Chinese table, so
        // callers must rely on the code to tell them apart.
        usLanguage.put(4000004, "Order generation fails");
        usLanguage.put(4000005, "Order generation fails");
        usLanguage.put(4000006, "Wrong payment method");
        usLanguage.put(4000007, "Order acquisition failed（The order does not exist）");
        usLanguage.put(4000008, "The order has been completed");
        usLanguage.put(4000009, "Order verification failed");
        usLanguage.put(4000010, "Order update failed");
        usLanguage.put(4000011, "Tourists are not allowed to recharge");
        usLanguage.put(4000012, "No real name authentication");
        usLanguage.put(4000013, "Limit the top-up");
        usLanguage.put(4000014, "The payment configuration was not obtained");

        //分享錯誤碼
        usLanguage.put(5000001, "Function point invalid");
        usLanguage.put(5000002, "Not sharing content");
        usLanguage.put(5000003, "UUID error");
        usLanguage.put(5000004, "refuse");
        usLanguage.put(5000005, "Failed sharing");
        usLanguage.put(5000006, "Close the AD");
        // 5000006 and 5000007 map to the same message.
        usLanguage.put(5000007, "Close the AD");
        usLanguage.put(5000008, "Type error");
        // 5000009 is never put, so get(5000009) returns null here as it does in TW.
        usLanguage.put(5000010, "The error start ID associated with sharing the content");

        // The 6000000 block has no heading comment. It covers red-envelope counts and totals,
        // activity time and state, follow status and payout.
        usLanguage.put(6000001, "Limit the number of active red envelopes");
        usLanguage.put(6000002, "Limit the number of active red envelopes per day");
        usLanguage.put(6000003, "Limit the number of active red packets per user");
        usLanguage.put(6000004, "Limit the number of active red envelopes per user per day");
        usLanguage.put(6000005, "The total amount of activity red envelopes is limited");
        usLanguage.put(6000006, "Total amount of red envelopes for individual user activities");
        usLanguage.put(6000007, "Inactive time");
        usLanguage.put(6000008, "Activity not opened");
        usLanguage.put(6000009, "Find no activity");
        // The 200 is message text only; no amount is checked in this class.
        usLanguage.put(6000010, "The withdrawal amount is too large(200)");
        usLanguage.put(6000011, "The UNIONID of the mini-game could not be obtained");
        usLanguage.put(6000012, "Authorized not to care");
        usLanguage.put(6000013, "Did not concern");
        usLanguage.put(6000014, "Red envelope failed, request to contact customer service");
    }
}
