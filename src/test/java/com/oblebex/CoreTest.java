package com.oblebex;

import android.content.Context;

import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.FetchQuotesTask;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CoreTest extends ServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiHelper helper = new ApiHelper(context);

    /**
     * Adds status, code and list in that order, so a size of 3 means one answer has arrived.
     */
    private static ContactListCallback collect(final List<Object> out) {
        return new ContactListCallback() {
            public void onStart() {
            }

            public void onResult(String status, String code, String message, ArrayList<Quote> list) {
                out.add(status);
                out.add(code);
                out.add(list);
            }
        };
    }

    @Test
    public void badSignatureAnswersMinusOne() throws Exception {
        final List<Object> out = new ArrayList<>();
        // The sign in this hand-built data doesn't match the salt, and the server is expected to
        // answer with status 1, code -1 and an empty list.
        String forged = android.util.Base64.encodeToString(
                "{\"salt\":\"1\",\"sign\":\"x\",\"method_name\":\"image_quotes_latest\",\"page\":1}".getBytes(), 0);
        new FetchQuotesTask(collect(out), new FormBody.Builder().add("data", forged).build()).execute();
        await(() -> out.size() == 3);
        assertEquals("1", out.get(0));
        assertEquals("-1", out.get(1));
        assertTrue(((List<?>) out.get(2)).isEmpty());
    }

    @Test
    public void noAnswerGivesZero() throws Exception {
        String url = AppConstants.baseUrl;
        // Nothing answers on port 1, so the connection fails and the task reports status 0; the
        // finally block restores baseUrl so the later tests still reach the server.
        AppConstants.baseUrl = "http://127.0.0.1:1/api";
        final List<String> out = new ArrayList<>();
        try {
            new QuotesDiaryTask(new SimpleResultCallback() {
                public void onStart() {
                }

                public void onResult(String status, String code, String message) {
                    out.add(status);
                }
            }, helper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", "demo@example.com", "", "", "", "", "",
                    null)).execute();
            await(() -> out.size() == 1);
        } finally {
            AppConstants.baseUrl = url;
        }
        assertEquals("0", out.get(0));
    }

    @Test
    public void encryptRoundTripsAndUnreadableGivesEmpty() {
        String secret = helper.encrypt("demo@example.com");
        assertNotEquals("demo@example.com", secret);
        assertEquals("demo@example.com", helper.decrypt(secret));
        assertEquals("", helper.decrypt(""));
    }
}
