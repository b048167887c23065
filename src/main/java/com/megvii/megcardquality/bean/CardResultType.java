package com.megvii.megcardquality.bean;

/**
 * Outcome of a call. The ordinal is the detector's native code (MegCardDetectManager indexes
 * values() with it), so the first twelve constants keep the native order.
 */
public enum CardResultType {
    CardQualityFailedNONE(0),
    CardQualityFailedNotIDCard(1),
    CardQualityFailedNotClear(2),
    CardQualityFailedConvert(3),
    CardQualityFailedNotInBound(4),
    CardQualityFailedHaveHighlight(5),
    CardQualityFailedHaveShadow(6),
    CardQualityFailedHaveOcculude(7),
    CardQualityFailedBrightTooLow(8),
    CardQualityFailedBrightTooHigh(9),
    CardQualityFailedNeedNationalEmblem(10),
    CardQualityFailedNeedPortrait(11),
    CardQualityFailedParameterError(20),
    CardQualityFailedInitError(30),
    CardQualityFailedUnknown(1000);

    private final int errorCode;

    CardResultType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
