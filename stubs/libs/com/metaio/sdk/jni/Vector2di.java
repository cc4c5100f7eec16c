// Stand-in for the metaio AR SDK (renderer and device): a 2D integer size (the render size; nothing reads it).
package com.metaio.sdk.jni;

public class Vector2di {
}
