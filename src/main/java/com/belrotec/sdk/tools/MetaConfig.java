/*
 * Loads a JSON configuration bundled inside the app's own APK and keeps it as one process-wide
 * object with typed getters. The first call to instance runs the constructor, which scans the
 * APK's zip entries for the config under META-INF, reads it, accepts it as either Base64-encoded
 * or plain JSON, and stores the parsed result. The getters then read keys from that single object
 * and turn lookup errors into default values.
 */
package com.belrotec.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaConfig {
    /**
     * Stays null when no entry matches, or when reading or parsing fails; the getters below
     * dereference it directly.
     */
    private JSONObject json=null;
    /**
     * Volatile so that the double-checked locking in instance hands other threads a fully built
     * object.
     */
    private static volatile MetaConfig config=null;

     private  MetaConfig(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;
        ZipFile zf = null;
        String filename = StatusCode.CONFIG_NAME;
        InputStream inputStream = null;
        try {
            zf = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            ZipEntry ze = null;
            byte[] decoderData = null;
            while (entries.hasMoreElements()) {
                ze = entries.nextElement();
                // This is a prefix match, so the first entry in zip order whose name begins with
                // META-INF/ plus CONFIG_NAME is used, and the break below ends the scan there.
                if (ze.getName().startsWith("META-INF/"+filename)) {

                    inputStream = zf.getInputStream(ze);

                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    int readLen;
                    while ((readLen = inputStream.read(buffer)) != -1) {
                        // The bytes are decoded once at the end with the platform charset.
                        sb.write(buffer, 0, readLen);
                    }
                    inputStream.close();
                    String content = sb.toString();
                    // the config may be stored either as plain JSON or Base64-encoded JSON
                    String decodeString=null;
                    try{
                    // If decoding throws, decodeString stays null and the raw text is parsed
                    // instead.
                    decoderData = Base64.decode(content.getBytes(), Base64.DEFAULT);
                    decodeString = new String(decoderData, "UTF8");
                    }catch (Exception e){

                    }
                    // The decoded text is used only when it is wrapped in braces, e.g. a Base64
                    // body that decodes to {"a":1}; otherwise the raw content, such as a plain
                    // {"a":1}, is parsed.
                    if(decodeString!=null&&decodeString.startsWith("{")&&decodeString.endsWith("}")){
                        content=decodeString;
                    }
                    json = new JSONObject(content);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            LogUtils.e(StatusCode.LOG_LEVEL_TOP,"MetaConfig:json格式错误>>>>");
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The context passed on the first call decides which APK is read; later contexts are ignored,
     * and a failed load is never retried.
     */
    public static MetaConfig instance(Context context){
        if(config==null){
            synchronized(MetaConfig.class){
                if(config==null){
                    config= new MetaConfig(context);
                }
            }
        }
        return config;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * A missing key, or a value JSONObject can't coerce, raises JSONException, which is printed
     * and mapped to a default: null here, and false, 0 or 0.0 in the getters below.
     */
    public String getString(String name){
        String value = null;
        try{
           value = json.getString(name);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBoolean(String name){
        boolean value = false;
        try{
            value = json.getBoolean(name);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    public int getInt(String name){
        int value = 0;
        try{
            value = json.getInt(name);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    public double getDouble(String name){
        double value = 0.0;
        try{
            value = json.getDouble(name);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    public long getLong(String name){
        long value = 0;
        try{
            value = json.getLong(name);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }


}
