package com.megvii.megcardquality.bean;

/**
 * Kind of card found. Native codes 1 to 4 index this enum, so the order is fixed.
 */
public enum CardType {
    CardType_None,
    CardType_IDcard_Portrait,
    CardType_IDcard_National,
    CardType_Normal,
    CardType_IDcard_Mongo_Portrait
}
