/*
 * Holds one shared image as static byte-array and bitmap fields, both initially null.
 */
package com.welmevik.caller;

import android.graphics.Bitmap;

public class ImageClass { 
	public static   byte[] image = null; 
	public static Bitmap bitmap = null; 
}
