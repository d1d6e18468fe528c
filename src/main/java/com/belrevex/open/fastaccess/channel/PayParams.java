/*
 * Holds one purchase, which saveCallbackInfo sends with the order. amount counts fen, so 600 means
 * 6 yuan. ChannelTest shows the channel turning down 650 because it isn't a whole number of yuan.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 支付参数. amount is in fen (1 yuan = 100).
 */
public class PayParams {
    private String itemId;
    private String itemName;
    private int amount;
    private int count;
    /**
     * Stored with the order; ChannelTest finds the saved order by this field's prefix.
     */
    private String callbackInfo;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
