package com.pritelio.turismo.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pritelio.turismo.BuildConfig;
import com.pritelio.turismo.dto.Info;
import com.pritelio.turismo.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Downloads from the backend. Parsing and file writing run on Volley's network thread; the
 * listeners are called on the main thread. Nothing is cached, so every call reads the server.
 */
public class InfoRequest {

    /**
     * GETs the content JSON at BuildConfig.BACKEND and hands it to the listener as an Info. HTTP
     * errors and JSON that Gson cannot read go to downloadFailed.
     */
    public static void get(Context context, final ManagerRequest.ManagerRequestEntityListener<Info> listener) {
        Request<Info> request = new Request<Info>(Request.Method.GET, BuildConfig.BACKEND, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.downloadFailed(error);
            }
        }) {
            @Override
            protected Response<Info> parseNetworkResponse(NetworkResponse response) {
                try {
                    // JSON is UTF-8 unless the server names another charset.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new Gson().fromJson(json, Info.class), null);
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Info info) {
                listener.downloaded(info);
            }
        };
        request.setShouldCache(false);
        ManagerRequest.getRequestQueue(context).add(request);
    }

    /**
     * GETs BuildConfig.BACKEND_S3 + fileName and writes it to FileUtils.getAudioFile under the
     * file name, where existsAudioFileFromUrl finds it. HTTP and write errors go to downloadFailed.
     */
    public static void getFile(Context context, String fileName, final ManagerRequest.ManagerRequestListener listener) {
        final File file = FileUtils.getAudioFile(context, FileUtils.getAudioFileNameFromUrl(fileName));
        Request<File> request = new Request<File>(Request.Method.GET, BuildConfig.BACKEND_S3 + fileName, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.downloadFailed();
            }
        }) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(response.data);
                    } finally {
                        out.close();
                    }
                    return Response.success(file, null);
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(File response) {
                listener.downloaded();
            }
        };
        request.setShouldCache(false);
        ManagerRequest.getRequestQueue(context).add(request);
    }
}
