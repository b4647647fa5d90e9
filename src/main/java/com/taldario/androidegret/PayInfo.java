package com.taldario.androidegret;

/**
 * One purchase as the game asks for it.
 */
public class PayInfo {
    /**
     * price in fen
     */
    public int cost;
    public String itemName;
    public String id;
    public String orderInfo;
}
