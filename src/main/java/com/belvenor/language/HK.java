/*
 * Traditional Chinese counterpart of the CN table, keyed by exactly the same integer codes and
 * filled once by the static initializer. Keeping the two key sets identical lets a caller switch
 * tables without a code lookup failing in only one language.
 */
package com.belvenor.language;

import java.util.HashMap;

/**
 * FileName: HK
 * Profile: 繁体
 */
public class HK {

    /**
     * Nothing here falls back to the CN table; a code missing from this map yields null from
     * HashMap.get.
     */
    public static HashMap<Integer, String> hkLanguage = new HashMap<>();

    static {
        // 1000000 to 1000006 are general request and system errors, in the same order as the
        // Simplified table.
        hkLanguage.put(1000000, "系統錯誤");
        hkLanguage.put(1000001, "接口未找到");
        hkLanguage.put(1000002, "請求超時");
        hkLanguage.put(1000003, "未授權");
        hkLanguage.put(1000004, "參數錯誤");
        hkLanguage.put(1000005, "簽名錯誤");
        hkLanguage.put(1000006, "應用信息不存在");

        // 2000001 to 2000003 cover SMS verification; wording differs from the Simplified table,
        // not just the script.
        hkLanguage.put(2000001, "簡訊驗證碼發送失敗");
        hkLanguage.put(2000002, "響應信息解析失敗");
        hkLanguage.put(2000003, "簡訊驗證碼校驗失敗");

        // 3000001 to 3000016 cover accounts, third-party login and phone binding.
        hkLanguage.put(3000001, "用戶已存在");
        hkLanguage.put(3000002, "用戶註冊失敗");
        hkLanguage.put(3000003, "用戶不存在");
        hkLanguage.put(3000004, "用戶密碼錯誤");
        hkLanguage.put(3000005, "用戶封停");
        hkLanguage.put(3000006, "三方渠道不支援");
        hkLanguage.put(3000007, "三方驗證失敗");
        hkLanguage.put(3000008, "三方驗證失敗(小米回話錯誤，客戶端收到此錯誤碼時引導玩家重新授權)");
        hkLanguage.put(3000009, "三方用戶註冊失敗");
        // These two use the Latin name WeChat where the Simplified table uses Chinese, so texts
        // are not mechanical conversions of each other.
        hkLanguage.put(3000010, "WeChat登錄失敗");
        hkLanguage.put(3000011, "WeChat未授權");
        hkLanguage.put(3000012, "實名認證錯誤");
        hkLanguage.put(3000013, "用戶未登錄");
        hkLanguage.put(3000014, "未綁定手機號");
        hkLanguage.put(3000015, "該手機號已被綁定");
        hkLanguage.put(3000016, "該三方賬號已經註冊過");

        // As in the Simplified table, 4000003 to 4000005 share one text, and 4000001 repeats the
        // text of 1000005.
        hkLanguage.put(4000001, "簽名錯誤");
        hkLanguage.put(4000002, "商品數據錯誤");
        hkLanguage.put(4000003, "訂單生成失敗");
        hkLanguage.put(4000004, "訂單生成失敗");
        hkLanguage.put(4000005, "訂單生成失敗");
        hkLanguage.put(4000006, "支付方式錯誤");
        hkLanguage.put(4000007, "訂單獲取失敗(訂單不存在)");
        hkLanguage.put(4000008, "訂單已經完成");
        hkLanguage.put(4000009, "訂單校驗失敗");
        hkLanguage.put(4000010, "訂單更新失敗");
        hkLanguage.put(4000011, "遊客不能儲值");

        hkLanguage.put(4000012, "未實名認證");
        hkLanguage.put(4000013, "限制儲值");
        hkLanguage.put(4000014, "未獲取到支付配置");

        // 5000006 and 5000007 again share one text, and 5000009 is absent.
        hkLanguage.put(5000001, "功能點無效");
        hkLanguage.put(5000002, "沒有分享內容");
        hkLanguage.put(5000003, "UUID錯誤");
        hkLanguage.put(5000004, "拒絕");
        hkLanguage.put(5000005, "失敗的分享");
        hkLanguage.put(5000006, "關閉廣告");
        hkLanguage.put(5000007, "關閉廣告");
        hkLanguage.put(5000008, "類型錯誤");
        hkLanguage.put(5000010, "分享內容相關的錯誤起始ID");

        // The 6000000 range covers red-packet activity limits and ends at 6000014, matching the
        // Simplified table.
        hkLanguage.put(6000001, "活動紅包次數限制");
        hkLanguage.put(6000002, "活動紅包每日次數限制");
        hkLanguage.put(6000003, "單個用戶活動紅包次數限制");
        hkLanguage.put(6000004, "單個用戶活動紅包每日次數限制");
        hkLanguage.put(6000005, "活動紅包總額限制");
        hkLanguage.put(6000006, "單個用戶活動紅包總額");
        hkLanguage.put(6000007, "不在活動時間");
        hkLanguage.put(6000008, "活動未開啟");
        hkLanguage.put(6000009, "找不到活動");
        hkLanguage.put(6000010, "提現金額過大(200)");
        hkLanguage.put(6000011, "找不到小遊戲UNIONID");

        hkLanguage.put(6000012, "已授權未關注");
        hkLanguage.put(6000013, "未關注");
        hkLanguage.put(6000014, "紅包發放失敗，請求聯絡客服");
    }
}
