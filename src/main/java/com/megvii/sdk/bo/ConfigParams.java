/*
 * Copies every CardDetectConfig setting into a flat map, together with the biz token, for the init
 * and update-config telemetry points.
 */
package com.megvii.sdk.bo;

import com.megvii.megcardquality.bean.CardDetectConfig;

import java.util.HashMap;
import java.util.Map;

public class ConfigParams {
    /**
     * The config is dereferenced directly, so a null config throws; the callers in
     * MegCardDetectManager reject null first. Because the keys are flat, getHeaderPoint can merge
     * them into the public parameters with putAll, where biz_token is written twice from the same
     * source.
     */
    public static Map<String, Object> getParams(CardDetectConfig config) {
        Map<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("biz_token", TokenParam.getBiztoken());
        propertyMap.put("is_target_card", config.getIsTargetCard());
        propertyMap.put("in_bound", config.getInBound());
        propertyMap.put("is_ignore_bound", config.isIgnoreInbound());
        propertyMap.put("clear", config.getClear());
        propertyMap.put("min_bright_threhold", config.getMinbrightThreshold());
        propertyMap.put("max_bright_threhold", config.getMaxbrightThreshold());
        propertyMap.put("is_ignore_highlight", config.isIgnoreHighlight());
        propertyMap.put("highlight_threshold", config.getHighlightThreshold());
        propertyMap.put("is_ignore_shadow", config.isIgnoreShadow());
        propertyMap.put("shadow_threshold", config.getShadowThreshold());
        propertyMap.put("is_ignore_occlude", config.isIgnoreOcclude());
        propertyMap.put("occlude_threshold", config.getOccludeThreshold());
        propertyMap.put("is_allow_convert", config.isAllowConvert());
        propertyMap.put("is_detect_idcard", config.isDetectIdcard());
        propertyMap.put("is_idcard_portrait", config.isDetectIdcardPortrait());
        return propertyMap;
    }
}
