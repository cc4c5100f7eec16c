// Stand-in for the metaio AR SDK (renderer and device): an image handed to the renderer (nothing reads it).
package com.metaio.sdk.jni;

public class ImageStruct {
}
