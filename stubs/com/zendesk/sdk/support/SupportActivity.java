/*
 * Stand-in for the Zendesk support SDK's help-centre screen. The builder records what it shows (the help-centre
 * categories and the contact form's tags) in ZendeskConfig.asked and opens this activity, a plain page that
 * lists them.
 */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.Arrays;

public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextSize(18);
        text.setPadding(40, 40, 40, 40);
        text.setText("Help centre\n" + ZendeskConfig.INSTANCE.describe() + "\n" + getIntent().getStringExtra("content"));
        setContentView(text);
    }

    public static class Builder {
        private ZendeskFeedbackConfiguration contact;
        private long[] categoryIds;

        public Builder withContactConfiguration(ZendeskFeedbackConfiguration configuration) {
            this.contact = configuration;
            return this;
        }

        public Builder withArticlesForCategoryIds(long... ids) {
            this.categoryIds = ids;
            return this;
        }

        public void show(Context context) {
            String content = "categories=" + (categoryIds == null ? "all" : Arrays.toString(categoryIds))
                    + ", tags=" + (contact == null ? "[]" : contact.getTags());
            ZendeskConfig.record("show(" + content + ")");
            context.startActivity(new Intent(context, SupportActivity.class).putExtra("content", content));
        }
    }
}
