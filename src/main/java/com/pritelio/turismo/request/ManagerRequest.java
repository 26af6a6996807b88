package com.pritelio.turismo.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue and the listeners its requests answer on the main thread.
 */
public class ManagerRequest {

    private static RequestQueue requestQueue;

    /**
     * Created on first use with the application context, so no activity is held.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public interface ManagerRequestEntityListener<T> {
        void downloaded(T entity);
        void downloadFailed(VolleyError error);
    }

    public interface ManagerRequestListener {
        void downloaded();
        void downloadFailed();
    }
}
