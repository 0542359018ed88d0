/*
 * Converts image data between encoded bytes, Bitmap objects and PNG files. A Base64 string is
 * decoded to bytes, the bytes are decoded into an ARGB_8888 Bitmap, and that Bitmap is re-encoded
 * as PNG into the target file. bmpToByteArray performs the same PNG encoding into memory instead.
 */
package com.brivimex.nativetools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    
 
    static void saveBitmapFile(Bitmap bitmap,String pathName){  
            FileOutputStream fos = null;  
            try {  
                fos = new FileOutputStream(pathName);  
                // PNG is lossless, so the quality of 100 is ignored; write errors are printed and
                // the stream is still closed in finally.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {  
                e.printStackTrace();  
            }finally {  
                try {  
                    if (fos != null) {  
                        fos.close();  
                    }  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  

    public static void SaveBitmapByString(String imageData,File output){
        byte[] byteArray = Base64.decode(imageData, Base64.DEFAULT);
        SaveBitmapByByteArray(byteArray, output);
    }

    static void SaveBitmapByByteArray(byte[] byteArray,File output){

        Log.i("Unity", "ShareImageQQ, Path:" + output.getAbsolutePath());

        // The old file is removed first, so input that fails to decode leaves no file rather than
        // a stale image.
        if(output.exists())
        	output.delete();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,options);
        if(bitmap == null)
            return;

        saveBitmapFile(bitmap, output.getAbsolutePath());
    }
    
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        // Recycling happens after compress has consumed the pixels; a caller passing true must not
        // touch bmp afterwards.
        if (needRecycle) {  
            bmp.recycle();  
        }  
          
        byte[] result = output.toByteArray();  
        try {  
            output.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return result;  
    }
}
