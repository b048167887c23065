package com.megvii.megcardquality.bean;

/**
 * One call's outcome; the images are JPEG bytes, set only when a detection passes.
 */
public class CardQualityResult {
    public CardResultType cardResultType = CardResultType.CardQualityFailedNONE;
    public CardAttribute cardAttribute;
    public byte[] cardImage;
    public byte[] portraitImage;
    public byte[] fullImage;

    public CardResultType getCardResultType() {
        return cardResultType;
    }

    public byte[] getCardImage() {
        return cardImage;
    }

    public byte[] getPortraitImage() {
        return portraitImage;
    }
}
