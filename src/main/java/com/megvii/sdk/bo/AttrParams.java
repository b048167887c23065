/*
 * Flattens a CardAttribute into the property map of a card-detect telemetry point, always
 * including the current biz token. Scores and flags become top-level entries and the card type
 * becomes its ordinal. Each rect becomes a nested map shaped as rect holding top, left, right and
 * bottom.
 */
package com.megvii.sdk.bo;

import com.megvii.megcardquality.bean.CardAttribute;

import java.util.HashMap;
import java.util.Map;

public class AttrParams {
    public static Map<String, Object> getParams(CardAttribute cardAttribute) {
        Map<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("biz_token", TokenParam.getBiztoken());
        // failed detections carry no attribute
        if (cardAttribute == null) {
            return propertyMap;
        }
        // The float confidence and the boolean in-bound flag are read through separate getters and
        // reported under different keys.
        propertyMap.put("card_credibility", cardAttribute.getCardCredibility());
        propertyMap.put("in_bound_credibility", cardAttribute.getInCardBound());
        propertyMap.put("in_card_bound", cardAttribute.isInCardBound());
        propertyMap.put("card_calrity", cardAttribute.getCardClarity());
        propertyMap.put("highlight_score", cardAttribute.getHighlightScore());
        propertyMap.put("has_highlight", cardAttribute.isHasHighlight());
        propertyMap.put("shadow_score", cardAttribute.getShadowScore());
        propertyMap.put("has_shadow", cardAttribute.isHasShadow());
        propertyMap.put("occlude_score", cardAttribute.getOccludeScore());
        propertyMap.put("has_occlude", cardAttribute.isHasOcclude());
        propertyMap.put("brightness", cardAttribute.getCardBrightness());
        // The reported value depends on CardType's constant order, not on a name.
        propertyMap.put("card_type", cardAttribute.getCardType().ordinal());

        Map<Object, Object> cardRectDate = new HashMap<>();
        Map<Object, Object> valueMap = new HashMap<>();
        valueMap.put("top", cardAttribute.getCardRect().top);
        valueMap.put("left", cardAttribute.getCardRect().left);
        valueMap.put("right", cardAttribute.getCardRect().right);
        valueMap.put("bottom", cardAttribute.getCardRect().bottom);
        cardRectDate.put("rect", valueMap);
        propertyMap.put("card_rect", cardRectDate);

        // Fresh maps are needed here; reusing the card-rect maps would overwrite the values
        // already stored under card_rect.
        valueMap = new HashMap<>();
        cardRectDate = new HashMap<>();
        valueMap.put("top", cardAttribute.getPortraitRect().top);
        valueMap.put("left", cardAttribute.getPortraitRect().left);
        valueMap.put("right", cardAttribute.getPortraitRect().right);
        valueMap.put("bottom", cardAttribute.getPortraitRect().bottom);
        cardRectDate.put("rect", valueMap);
        propertyMap.put("portrait_rect", cardRectDate);

        return propertyMap;
    }
}
