/*
 * Base fragment for screens that fetch URLs with Volley and get each reply back on the main
 * thread. httpUrl queues a single-attempt string request. Its success or error listener puts the
 * body (or the literal "error") and the caller's tag into a map and posts it to a main-looper
 * handler, whose handleMessage passes them to the overridable httpReturn. onViewCreated creates
 * that handler and only then calls initData, so a reply to a request started before the view
 * exists is dropped. onDestroy flags the fragment and tears down the handler and the queue.
 */
package com.zego.ktv.module.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zego.ktv.application.ZegoApplication;

import java.util.HashMap;
import java.util.Map;

public class ModuleFragment extends Fragment implements Handler.Callback {

    /**
     * The view passed to onViewCreated, kept for subclasses.
     */
    View rootLayout;
    RequestQueue mQueue;
    Handler handler;
    /**
     * Written in onDestroy and read in handleMessage on the main thread; once true, any message
     * still being dispatched is ignored.
     */
    volatile boolean isDestroy = false;

    @Override
    public boolean handleMessage(Message msg) {
        if (isDestroy)
            return true;
        // Messages from httpUrl carry a map with the keys "body" and "tag".
        Map<String, String> params = (Map<String, String>) msg.obj;
        httpReturn(params.get("body"), params.get("tag"));
        return true;
    }

    /**
     * Hook for subclasses, called on the main thread with the response text, or "error" when the
     * request failed, plus the tag given to httpUrl; empty by default.
     */
    protected void httpReturn(String response, String tag) {

    }

    /**
     * With a button label, shows an indefinite Snackbar whose red action calls myOnClick if one
     * was given; without a label, shows a short Snackbar with no action.
     */
    protected void showRemind(View view, String content_str,
                              @Nullable String button_text,
                              @Nullable final KtvModuleActivity.MyOnClick myOnClick) {
        Snackbar snackbar;
        if (button_text != null) {
            snackbar = Snackbar.make(view, content_str, Snackbar.LENGTH_INDEFINITE)
                    .setAction(button_text, (View v) -> {
                        if (myOnClick != null) {
                            myOnClick.onClick();
                        }
                    }).setActionTextColor(Color.RED);
            snackbar.show();
        } else {
            Snackbar.make(view, content_str, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the whole bundle as a single extra under "value", so the started activity reads it
     * back from that key rather than from its own extras.
     */
    protected void startActivity(Context context, Class class_name, Bundle bundle) {
        Intent intent = new Intent(context, class_name);
        intent.putExtra("value", bundle);
        context.startActivity(intent);
    }

    /**
     * Created on first use from the application context and then reused for every request this
     * fragment makes.
     */
    public RequestQueue getRequestQueue() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(ZegoApplication.sApplicationContext);
        }
        return mQueue;
    }

    protected void httpUrl(String stringUrl, String tag) {

        // Both listeners capture the tag, so replies to overlapping requests can be told apart in
        // httpReturn.
        StringRequest stringRequest = new StringRequest(stringUrl, response -> {
            Map<String, String> params = new HashMap<String, String>();
            params.put("body", response);
            params.put("tag", tag);
            // the handler is cleared once the fragment is destroyed
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, params));
            }
        }, error -> {
            // A failure, including the 5000 ms timeout, reaches httpReturn with the body "error"
            // and the same tag.
            Map<String, String> params = new HashMap<String, String>();
            params.put("body", "error");
            params.put("tag", tag);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, params));
            }
        });

        // One attempt, which times out after 5000 ms; a timeout is not retried but goes to the
        // error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        getRequestQueue().add(stringRequest);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initData runs only after the handler exists, so requests started from it can deliver
        // their replies.
        rootLayout = view;
        handler = new Handler(Looper.getMainLooper(), this);
        initData();
    }

    protected void initData() {

    }

    @Override
    public void onDestroy() {
        // Set first so messages already being dispatched are ignored. Pending messages are then
        // removed, and the handler (null if no view was ever created) is nulled so later Volley
        // callbacks post nothing. The request queue's threads are stopped.
        isDestroy = true;
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mQueue != null) {
            mQueue.stop();
        }
    }


}
