/*
 * Shows a list of web announcement pages one after another in a dialog, working on the main
 * thread. show loads the page at currentIndex into a WebView inside a non-cancelable dialog, and
 * the dialog appears only once the page finishes loading. Close dismisses it, advances the index,
 * then calls show again for the next URL or calls onClose after the last. An exception while
 * building the dialog reports onFailed instead. currentIndex lives in the instance and is never
 * reset, so one instance goes through the list once.
 */
package com.u8.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * 公告启动类
 */

public class AnnouncementTask {

    /**
     * A field so that onPageFinished, which runs after the builder creates the dialog, can show
     * and size it.
     */
    AlertDialog announcementDialog;
    private int currentIndex = 0;

    public void show(final AnnouncementCallback callback, final List<String> urls)
    {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
                    final WebView wv = new WebView(U8SDK.getInstance().getContext());
                    wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                    wv.getSettings().setUseWideViewPort(true);
                    wv.getSettings().setLoadWithOverviewMode(true);
                    wv.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // A URL containing the text break has every occurrence of it removed
                            // and opens in an external viewer; other URLs load in this same
                            // WebView, and returning true stops the WebView's own handling either
                            // way.
                            if(url.contains("break"))
                            {
                                Uri uri=Uri.parse(url.replace("break",""));
                                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                                U8SDK.getInstance().getContext().startActivity(intent);
                            }else
                            {
                                view.loadUrl(url);
                            }

                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // This also fires for pages loaded inside the view, and each time it
                            // shows and resizes the same dialog again.
                            announcementDialog.show();

                            //以适应屏幕大小展示
                            DisplayMetrics dm = new DisplayMetrics();
                            U8SDK.getInstance().getContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // 90% of width and 95% of height, e.g. 972 by 1824 on a 1080 by 1920
                            // display.
                            announcementDialog.getWindow().setLayout((int) (dm.widthPixels * 0.9),(int) (dm.heightPixels * 0.95));//按照屏幕大小显示界面大小

                            announcementDialog.getWindow().setLayout((int) (dm.widthPixels * 0.9),(int) (dm.heightPixels * 0.95));//按照屏幕大小显示界面大小
                        }
                    });
                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.getSettings().setDomStorageEnabled(true);
                    wv.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consuming move events blocks drag scrolling, while taps still reach
                            // the page.
                            return event.getAction() == MotionEvent.ACTION_MOVE;
                        }
                    });

                    builder.setTitle(null);
                    builder.setView(wv);
                    builder.setCancelable(false);
                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            // With three URLs, the first two closes call show for index 1 and then
                            // 2; the third makes currentIndex 3, equal to the size, so onClose
                            // runs.
                            currentIndex++;

                            if(urls.size() != currentIndex) {
                                show(callback, urls);
                            }
                            else {
                                callback.onClose();
                            }

                        }

                    });

                    // Created before loadUrl so it exists when onPageFinished runs.
                    announcementDialog = builder.create();
                    // An empty list throws here, and the catch turns that into onFailed.
                    wv.loadUrl(urls.get(currentIndex));

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed();
                }

            }
        });
    }

    public interface AnnouncementCallback {
        public void onFailed();
        public void onClose();
    }



}
