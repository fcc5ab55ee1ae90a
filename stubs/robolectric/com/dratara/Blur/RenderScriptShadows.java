/*
 * Stand-in for the RenderScript renderer, which has no driver under Robolectric: plain shadows,
 * registered for every test in robolectric.properties, for the calls GPS_BlurBuilder makes. No
 * renderer is rebuilt: the objects carry nothing and the blur leaves its output as the scaled copy.
 */
package com.dratara.Blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.BaseObj;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public class RenderScriptShadows {

    @Implements(RenderScript.class)
    public static class ShadowRenderScript {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void validate() {
        }

        @Implementation
        protected static RenderScript create(Context context) {
            return Shadow.newInstance(RenderScript.class, new Class<?>[]{Context.class}, new Object[]{context});
        }

        @Implementation
        protected void destroy() {
        }
    }

    @Implements(BaseObj.class)
    public static class ShadowBaseObj {
        @Implementation
        protected void finalize() {
        }

        @Implementation
        protected void destroy() {
        }
    }

    @Implements(Element.class)
    public static class ShadowElement extends ShadowBaseObj {
        @Implementation
        protected static Element U8_4(RenderScript rs) {
            return Shadow.newInstance(Element.class, new Class<?>[]{long.class, RenderScript.class}, new Object[]{1L, rs});
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowScriptIntrinsicBlur extends ShadowBaseObj {
        @Implementation
        protected static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
            return Shadow.newInstance(ScriptIntrinsicBlur.class, new Class<?>[]{long.class, RenderScript.class}, new Object[]{1L, rs});
        }

        @Implementation
        protected void setRadius(float radius) {
        }

        @Implementation
        protected void setInput(Allocation in) {
        }

        /**
         * Writes nothing into out, unlike the platform intrinsic, which blurs the input allocation
         * into it.
         */
        @Implementation
        protected void forEach(Allocation out) {
        }
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation extends ShadowBaseObj {
        @Implementation
        protected void __constructor__(long id, RenderScript rs, Type t, int usage) {
        }

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
            return Shadow.newInstance(Allocation.class, new Class<?>[]{long.class, RenderScript.class, Type.class, int.class},
                    new Object[]{1L, rs, null, 0});
        }

        /**
         * Leaves b unchanged, where the platform copies the allocation's pixels into the bitmap.
         */
        @Implementation
        protected void copyTo(Bitmap b) {
        }
    }
}
