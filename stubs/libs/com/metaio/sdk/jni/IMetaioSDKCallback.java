// Stand-in for the metaio AR SDK (renderer and device): the SDK's event callback (the app gives none).
package com.metaio.sdk.jni;

public class IMetaioSDKCallback {
}
