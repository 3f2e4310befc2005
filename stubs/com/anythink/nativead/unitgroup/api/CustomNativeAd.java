/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.nativead.unitgroup.api;

import com.anythink.nativead.api.ATNativeMaterial;

public abstract class CustomNativeAd implements ATNativeMaterial {
}
