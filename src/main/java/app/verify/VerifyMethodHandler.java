/*
 * Plays several roles, chosen by the constructor, that share the target, secondary and state
 * fields with different types. It wraps an ImageView to apply tint and image attributes, it holds
 * a Shader or ColorStateList parsed from a color XML resource, and it handles platform channel
 * calls for card detection, face detection, OAID, channel, agreement and push-product lookups.
 * Each method casts the fields to the types its role needs, so calling a method on an instance
 * built for another role throws ClassCastException. onMethodCall stores every incoming reply in
 * the static pendingResult before dispatching on the method name.
 */
package app.verify;

import app.analytics.DeviceIdClient;

import app.view.ViewAttributes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import com.melnerix.hcxc.MainActivity;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveManager;
import com.megvii.megcard.demo.activity.MegCardDetectActivity;
import com.megvii.megcardquality.MegCardQualityLicenseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.drawable.TintInfo;
import app.drawable.DrawableUtils;
import app.drawable.DrawableTinter;

import app.plugin.PlatformCall;
import app.plugin.PlatformCallHandler;
import app.plugin.PlatformResult;

public final class VerifyMethodHandler implements PlatformCallHandler {

    /**
     * Holds an ImageView, a Shader or a license manager, depending on the role.
     */
    public Object target;

    /**
     * Holds a ColorStateList, a TintInfo for applyImageTint, or the MainActivity used by the
     * channel handler.
     */
    public Object secondary;

    /**
     * Default color of a parsed color state list; in card detection, the value that picks the card
     * side.
     */
    public int state ;

    /**
     * Static and shared by every instance; each onMethodCall overwrites it with the newest reply.
     */
    public static app.channel.ReplyResult pendingResult;

    public VerifyMethodHandler(ImageView imageView) {
        this.state = 0;
        this.target = imageView;
    }

    /**
     * fromXml always leaves one of shader and colorStateList null.
     */
    public VerifyMethodHandler(Shader shader, ColorStateList colorStateList, int defaultColor) {
        this.target = shader;
        this.secondary = colorStateList;
        this.state = defaultColor;
    }

    public VerifyMethodHandler() {
    }

    /**
     * Parses the root tag of a color resource: gradient yields a Shader, selector yields a
     * ColorStateList, and any other tag throws.
     */
    public static VerifyMethodHandler fromXml(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
        int eventType;
        XmlResourceParser xml = resources.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(xml);
        // Skips to the first START_TAG or END_DOCUMENT. A document with no start tag is rejected
        // below.
        while (true) {
            eventType = xml.next();
            if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        if (eventType != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = xml.getName();
        // The only effect is a NullPointerException on a null tag name.
        name.getClass();
        switch (name) {
            case "gradient":
                String tagName = xml.getName();
                if (!tagName.equals("gradient")) {
                    throw new XmlPullParserException(xml.getPositionDescription() + ": invalid gradient color tag " + tagName);
                }
                TypedArray typedArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, app.styleable.ColorStyleable.gradientColor);
                // Each attribute is read only when present in the XML; missing ones default to 0.
                // A bare gradient is therefore linear, CLAMP-tiled and transparent. The numeric
                // indices are positions in the gradientColor styleable array.
                float startX = TypedArrayUtils.hasAttribute(xml, "startX") ? typedArray.getFloat(8, 0.0f) : 0.0f;
                float startY = TypedArrayUtils.hasAttribute(xml, "startY") ? typedArray.getFloat(9, 0.0f) : 0.0f;
                float endX = TypedArrayUtils.hasAttribute(xml, "endX") ? typedArray.getFloat(10, 0.0f) : 0.0f;
                float endY = TypedArrayUtils.hasAttribute(xml, "endY") ? typedArray.getFloat(11, 0.0f) : 0.0f;
                float centerX = TypedArrayUtils.hasAttribute(xml, "centerX") ? typedArray.getFloat(3, 0.0f) : 0.0f;
                float centerY = TypedArrayUtils.hasAttribute(xml, "centerY") ? typedArray.getFloat(4, 0.0f) : 0.0f;
                int type = TypedArrayUtils.hasAttribute(xml, "type") ? typedArray.getInt(2, 0) : 0;
                int startColor = TypedArrayUtils.hasAttribute(xml, "startColor") ? typedArray.getColor(0, 0) : 0;
                // Decides between three-color and two-color stops when there are no item children.
                boolean hasCenterColor = TypedArrayUtils.hasAttribute(xml, "centerColor");
                int centerColor = TypedArrayUtils.hasAttribute(xml, "centerColor") ? typedArray.getColor(7, 0) : 0;
                int endColor = TypedArrayUtils.hasAttribute(xml, "endColor") ? typedArray.getColor(1, 0) : 0;
                int tileMode = TypedArrayUtils.hasAttribute(xml, "tileMode") ? typedArray.getInt(6, 0) : 0;
                float gradientRadius = TypedArrayUtils.hasAttribute(xml, "gradientRadius") ? typedArray.getFloat(5, 0.0f) : 0.0f;
                typedArray.recycle();
                // Children of gradient sit one level deeper. The loop ends at an END_TAG shallower
                // than that, which is the closing gradient tag, or at the end of the document.
                int innerDepth = xml.getDepth() + 1;
                ArrayList<Integer> itemColors = new ArrayList<>(20);
                ArrayList<Float> itemOffsets = new ArrayList<>(20);
                while (true) {
                    int next = xml.next();
                    if (next == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    int depth = xml.getDepth();
                    if (depth < innerDepth && next == XmlPullParser.END_TAG) {
                        break;
                    }
                    // Only item tags at direct-child depth count; other tags are skipped. Every
                    // item must carry both color and offset.
                    if (next == XmlPullParser.START_TAG && depth <= innerDepth && xml.getName().equals("item")) {
                        TypedArray itemArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, app.styleable.ColorStyleable.gradientColorItem);
                        boolean hasColor = itemArray.hasValue(0);
                        boolean hasOffset = itemArray.hasValue(1);
                        if (!hasColor || !hasOffset) {
                            throw new XmlPullParserException(xml.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                        }
                        int color = itemArray.getColor(0, 0);
                        float offset = itemArray.getFloat(1, 0.0f);
                        itemArray.recycle();
                        // Colors and offsets are appended in step, so index i in each list belongs
                        // to the same stop.
                        itemColors.add(Integer.valueOf(color));
                        itemOffsets.add(Float.valueOf(offset));
                    }
                }

                DataHolder colorStops;
                // Item children take precedence over the startColor, centerColor and endColor
                // attributes. For example, a gradient with startColor and endColor but no items
                // gets the two-color stops.
                if (itemColors.size() > 0) {
                    colorStops = new DataHolder(itemColors, itemOffsets);
                } else {
                    colorStops = null;
                }
                if (colorStops == null) {
                    if (hasCenterColor) {
                        colorStops = new DataHolder(startColor, centerColor, endColor);
                    } else {
                        colorStops = new DataHolder(startColor, endColor);
                    }
                }

                Shader shader;
                Shader.TileMode tileModeValue;
                // type 1 is radial, 2 is sweep, and any other value is linear. tileMode 1 is
                // REPEAT, 2 is MIRROR, and anything else is CLAMP. A sweep gradient takes no tile
                // mode.
                if (type != 1) {
                    if (type != 2) {
                        if (tileMode != 1) {
                            if (tileMode != 2) {
                                tileModeValue = Shader.TileMode.CLAMP;
                            } else {
                                tileModeValue = Shader.TileMode.MIRROR;
                            }
                        } else {
                            tileModeValue = Shader.TileMode.REPEAT;
                        }

                        shader = new LinearGradient(startX, startY, endX, endY, (int[]) colorStops.first, (float[]) colorStops.second, tileModeValue);
                    } else {
                        shader = new SweepGradient(centerX, centerY, (int[]) colorStops.first, (float[]) colorStops.second);
                    }

                } else {
                    // A radial gradient with a missing or non-positive radius throws, e.g. type 1
                    // with no gradientRadius attribute.
                    if (gradientRadius <= 0.0f) {
                        throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                    }
                    if (tileMode != 1) {
                        if (tileMode != 2) {
                            tileModeValue = Shader.TileMode.CLAMP;
                        } else {
                            tileModeValue = Shader.TileMode.MIRROR;
                        }
                    } else {
                        tileModeValue = Shader.TileMode.REPEAT;
                    }

                    shader = new RadialGradient(centerX, centerY, gradientRadius, (int[]) colorStops.first, (float[]) colorStops.second, tileModeValue);
                }

                return new VerifyMethodHandler(shader, null, 0);
            case "selector":
                // Selector parsing is delegated, and its default color is kept in state.
                ColorStateList colorStateList = ColorStateListInflater.inflate(resources, xml, attrs, theme);
                int defaultColor = colorStateList.getDefaultColor();
                return new VerifyMethodHandler(null, colorStateList, defaultColor);
            default:
                throw new XmlPullParserException(xml.getPositionDescription() + ": unsupported complex color tag " + name);
        }
    }

    /**
     * Fixes the current drawable, then tints it with the TintInfo in secondary against the view's
     * current drawable state. Without a drawable or tint info, nothing is tinted.
     */
    public void applyImageTint() {
        ImageView imageView = (ImageView) this.target;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableUtils.fixDrawable(drawable);
        }
        if (drawable != null) {
            TintInfo tintInfo = (TintInfo) this.secondary;
            if (tintInfo != null) {
                DrawableTinter.tintDrawable(drawable, tintInfo, imageView.getDrawableState());
            }
        }
    }

    /**
     * True only with no shader and a stateful color state list. A non-null target that is not a
     * Shader throws ClassCastException.
     */
    public boolean hasStatefulTint() {
        if ((Shader) target == null) {
            ColorStateList colorStateList = (ColorStateList) secondary;
            if (colorStateList != null && colorStateList.isStateful()) {
                return true;
            }
        }
        return false;
    }

    public void applyAttributes(AttributeSet attributeSet, int defStyleAttr) {
        ImageView imageView = (ImageView) target;
        Context context = imageView.getContext();
        int[] attrs = app.attrs.ViewStyleable.appCompatImageView;
        DeviceIdClient tintTypedArray = DeviceIdClient.obtain(context, attributeSet, attrs, defStyleAttr);
        // Attribute data is saved on the view before any attribute is applied.
        ViewAttributes.saveAttributeData(imageView, imageView.getContext(), attrs, attributeSet, tintTypedArray.typedArray, defStyleAttr);
        try {
            Drawable drawable = imageView.getDrawable();
            TypedArray typedArray = tintTypedArray.typedArray;
            if (drawable == null) {
                // The image resource is read only when the view has no drawable; -1 means the
                // attribute is absent.
                int resourceId = typedArray.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable = app.resources.ResourceLoader.getDrawable(imageView.getContext(), resourceId);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
            if (typedArray.hasValue(2)) {
                imageView.setImageTintList(tintTypedArray.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                // The tint mode index is parsed with null as the fallback mode.
                imageView.setImageTintMode(DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            // Recycled in finally, so it is freed even when applying an attribute throws.
            tintTypedArray.recycle();
        }
    }

    /**
     * state ends as 2 when actionCode is 100 and 3 otherwise, and that value picks the card side.
     * secondary must be a MainActivity, and the result returns under request code 100.
     */
    public void startCardDetect(int actionCode){
        Log.e("1111222","44444");
        this.state = 2;
        if (actionCode == 100) {
            this.state = 2;
        } else {
            this.state = 3;
        }
        // The cast fails unless secondary is a MainActivity.
        Activity activity = (MainActivity) this.secondary;
        Intent intent = new Intent(activity, MegCardDetectActivity.class);
        intent.putExtra("is_vertical", true);
        intent.putExtra("card_side", app.cards.CardSides.sideFor(this.state));
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onMethodCall(PlatformCall call, PlatformResult result) {
        // The result must be a ReplyResult; it is kept statically before the method name is
        // examined.
        app.channel.ReplyResult reply = (app.channel.ReplyResult) result;
        pendingResult = reply;

        // A call with a null method name gets no reply at all.
        if(call.method != null){
            MainActivity activity = (MainActivity) this.secondary;
            if(call.method.equals("isIDCard")){
                String type = (String) call.argument("type");
                int code_type = 0;
                // "1" maps to action code 100 and any other number to 200. A null or non-numeric
                // type throws NumberFormatException.
                if (Integer.valueOf(type).intValue() == 1) {
                    code_type = 100;
                } else {
                    code_type = 200;
                }

                // target is replaced by a license manager on every isIDCard call. A cached-license
                // value above zero starts detection at once; a thrown exception leaves it at 0.
                this.target = new MegCardQualityLicenseManager(activity);
                long proFrontTime = 0;
                try {
                    proFrontTime = ((MegCardQualityLicenseManager) target).checkCachedLicense();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                final int actionCode = code_type;
                if (proFrontTime > 0) {
                    startCardDetect(actionCode);
                } else {
                    // no cached licence yet: fetch it in the background before detecting
                    new Thread(new app.license.LicenseTask(this, actionCode, 0)).start();
                }

            } else if(call.method.equals("isFace++")) {

                // No reply is sent in this branch; the token is set on the config and the
                // detection result goes to a TaskCallback built with this handler.
                String token = (String) call.argument("token");

                MegLiveDetectConfig config = new MegLiveDetectConfig();

                Log.e("======", "开始人脸   " + MegLiveManager.getInstance().getVersion());
                config.setBizToken(token);
                config.setHost("https://api.megvii.com");

                config.setMediaProjection(null);

                MegLiveManager.getInstance().startDetect(activity, config, new app.tasks.TaskCallback(27, this));

            } else if(call.method.equals("getOAID")) {

                // The callback wraps the reply and is stored statically on OaidHelper before a
                // background task starts with the application context. With a null activity, no
                // reply is ever sent.
                app.callbacks.ResultCallback callback = new app.callbacks.ResultCallback(reply, 6);
                if (activity != null) {
                    Context applicationContext = activity.getApplicationContext();
                    app.oaid.OaidHelper.callback = callback;
                    new Thread(new app.tasks.BackgroundTask(2, applicationContext)).start();
                }

            } else if(call.method.equals("getChannel")) {

                // The channel argument is echoed back unchanged, null included.
                String channel = (String)call.argument("_channel");
                reply.success(channel);

            } else if(call.method.equals("isAgree")) {

                // Replies 0 unless _isAgree is exactly "YES"; in that case it replies with the
                // current value of ActivationState.result.
                int agreeState = 0;
                String agreed = (String)call.argument("_isAgree");
                if(agreed != null && agreed.equals("YES")) {
                    Log.e("1111", "yesyes");
                    agreeState = app.license.ActivationState.result;
                }
                reply.success(agreeState);

            } else if(call.method.equals("test_save")) {

                reply.success(null);

            } else if(call.method.equals("isPushProduct")) {

                String productId = "";
                HashMap hashMap = new HashMap();
                SharedPreferences sharedPreferences = prefs.PreferenceStore.getInstance(activity).preferences;
                // The stored product id is removed after reading, so each one is returned once and
                // later calls get "". The removal is written with apply, which does not block this
                // call.
                productId = sharedPreferences.getString("product_id", "");
                sharedPreferences.edit().remove("product_id").apply();
                hashMap.put("PushProduct_id", productId);

                reply.success(hashMap);

            } else {

                // Any unrecognised method name gets a success reply with a fixed one-entry map.
                HashMap hashMap = new HashMap();
                hashMap.put("222", "222");
                reply.success(hashMap);
            }
        }

    }
}
