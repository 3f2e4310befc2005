/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
