package com.oblebex;

import android.content.Context;

import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.callbacks.ExtendedResultCallback;
import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.FetchQuotesTask;
import com.oblebex.quotes.LoginTask;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.QuotesDbHelper;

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
    public void quotesPageReachesTheCallbackParsed() throws Exception {
        final List<Object> out = new ArrayList<>();
        new FetchQuotesTask(collect(out), helper.buildRequest("text_quotes_top_likes", 1, "", "", "", "", "",
                "", "", "", "", "", "", "", null)).execute();
        await(() -> out.size() == 3);
        assertEquals("1", out.get(0));
        @SuppressWarnings("unchecked") ArrayList<Quote> list = (ArrayList<Quote>) out.get(2);
        assertEquals(6, list.size());
        assertEquals("Doubt kills more dreams than failure ever will.", list.get(0).textQuote);
        assertEquals("60", list.get(0).likes);
        assertEquals(null, list.get(0).image);
    }

    @Test
    public void loginGivesUserIdAndNameOrTheServersRefusal() throws Exception {
        final List<String> out = new ArrayList<>();
        ExtendedResultCallback callback = new ExtendedResultCallback() {
            public void onStart() {
            }

            public void onResult(String success, String resCode, String msg, String userId, String username) {
                out.add(success + "|" + resCode + "|" + userId + "|" + username);
            }
        };
        new LoginTask(callback, helper.buildRequest("user_login", 0, "", "", "", "", "", "",
                "demo@example.com", "secret", "", "", "", "", null)).execute();
        new LoginTask(callback, helper.buildRequest("user_login", 0, "", "", "", "", "", "",
                "demo@example.com", "wrong", "", "", "", "", null)).execute();
        await(() -> out.size() == 2);
        assertTrue(out.contains("1|1|1|Demo User"));
        assertTrue(out.contains("1|0||"));
    }

    @Test
    public void badSignatureAnswersMinusOne() throws Exception {
        final List<Object> out = new ArrayList<>();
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

    @Test
    public void appDetailsSaveAndLoadBack() {
        QuotesDbHelper db = new QuotesDbHelper(context);
        AppConstants.aboutInfo = new com.oblebex.model.AboutInfo("Name", "logo.png", "desc", "1.0", "author",
                "contact", "mail@example.com", "site", "privacy", "developer");
        AppConstants.clickLimit = 7;
        AppConstants.bannerEnabled = false;
        db.saveAbout();
        AppConstants.aboutInfo = null;
        AppConstants.clickLimit = 5;
        AppConstants.bannerEnabled = true;
        assertTrue(db.loadAbout());
        assertEquals("mail@example.com", AppConstants.aboutInfo.email);
        assertEquals("developer", AppConstants.aboutInfo.developed);
        assertEquals(7, AppConstants.clickLimit);
        assertEquals(false, AppConstants.bannerEnabled);
    }
}
