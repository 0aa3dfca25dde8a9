/*
 * Defines the upload cycle shared by events: a subclass supplies the body, decides whether to send
 * now, and receives success or failed. report builds a header with HeadBuilder from the stored
 * configuration and lets the subclass append extra header fields before the guest and checksum
 * fields. It then posts header plus body through HttpUtility to the stored URL. Results arrive
 * asynchronously on OkHttp's callback, where failures are also counted in ReportCounter.
 */
package com.syvitia.libstatistics.event;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.libstatistics.network.HttpUtility;
import com.syvitia.libstatistics.network.ReportCounter;
import com.syvitia.libstatistics.storage.AgentUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseEvent {
    private static final String TAG = "BaseEvent";
    protected abstract boolean isReportImmediately(Context context);
    protected abstract String getBody(Context context);
    protected void addOtherHeadData(StringBuilder headBuilder) {}


    public abstract void failed(Context context, String msg);
    protected abstract void success(Context context);
    /**
     * Cached after the first getBody call, so later report calls on the same event resend the same
     * body.
     */
    private String mBody = null;
    @Deprecated
    public void report(final Context context) {
        if (isReportImmediately(context)) {
            if (TextUtils.isEmpty(mBody)) {
                mBody = getBody(context);
            }
            String head = null;
            try {
                head = HeadBuilder.load(context).build(context, mBody, new HeadDataWriter() {
                    @Override
                    public void append(StringBuilder stringBuilder) {
                        addOtherHeadData(stringBuilder);
                    }
                });
            } catch (Exception e) {
                // An empty body is passed to failed; any other header error is only printed, and
                // the event is dropped without a callback.
                if ("body = null".equals(e.getMessage())) {
                    failed(context, e.getMessage());
                    return;

                }
                e.printStackTrace();
                return;
            }
            HttpUtility.post(context, head + mBody, AgentUtils.getUrl(context), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ReportCounter.getInstance().countFailure(context);
                    failed(context, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    // Success is judged only by the HTTP status reason phrase matching "ok"
                    // ignoring case.
                    if (!"ok".equalsIgnoreCase(response.message())) {
                        ReportCounter.getInstance().countFailure(context);
                        failed(context, "respone != ok");
                    } else {
                        success(context);
                    }
                }
            });

        }
    }

    public  interface  HeadDataWriter {
        void append(StringBuilder stringBuilder);
    }
}
