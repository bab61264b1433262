/*
 * Stand-in for Mob SMSSDK (SMS verification codes), written for this project. No message leaves
 * the device: getVerificationCode / getVoiceVerifyCode make a random 4-digit code for the number,
 * "send" it by writing it to the log (tag "SMSSDK") and keeping it where a test can read it
 * (lastCode(phone)), then tell the registered handlers. submitVerificationCode compares the code
 * typed in with the one sent to that number (area code + phone) and reports success, or an error
 * whose Throwable message is JSON {"status":N,"detail":...} with the status the screens turn into
 * their toasts (456 no number, 457 bad number, 466 no code, 468 wrong code).
 * Handlers are called on the main thread, a moment after the request, since RegistActivity
 * touches its buttons inside afterEvent.
 * Setting: SMSSDK.failStatus (or System property "smssdk.failStatus"): when above 0, every request
 * fails with that status, e.g. 462 ("too frequent").
 */
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    /** Setting: status every request fails with when above 0. */
    public static volatile int failStatus = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /** Code waiting to be checked, by area code and phone. */
    private static final Map<String, String> pending = new HashMap<>();
    /** Last code sent, by phone. */
    private static final Map<String, String> lastSent = new HashMap<>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        sendCode(country, phone, "SMS");
    }

    public static void getVoiceVerifyCode(String country, String phone) {
        sendCode(country, phone, "voice call");
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        int status = checkNumber(country, phone);
        if (status == 0 && (code == null || code.trim().isEmpty())) {
            status = 466;
        }
        if (status == 0) {
            status = failStatus();
        }
        if (status == 0) {
            String key = key(country, phone);
            synchronized (pending) {
                if (code.trim().equals(pending.get(key))) {
                    pending.remove(key);
                } else {
                    status = 468;
                }
            }
        }
        if (status != 0) {
            Log.i(TAG, "code check for " + key(country, phone) + " failed: " + status);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(status));
            return;
        }
        Log.i(TAG, "code check for " + key(country, phone) + " passed");
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", area(country));
        data.put("phone", phone);
        deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
    }

    /** The code last sent to this phone number (any area code), or null if none was sent. */
    public static String lastCode(String phone) {
        synchronized (pending) {
            return lastSent.get(phone);
        }
    }

    private static void sendCode(String country, String phone, String channel) {
        int status = checkNumber(country, phone);
        if (status == 0) {
            status = failStatus();
        }
        if (status != 0) {
            Log.i(TAG, "code request for " + key(country, phone) + " failed: " + status);
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(status));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (pending) {
            pending.put(key(country, phone), code);
            lastSent.put(phone, code);
        }
        Log.i(TAG, "verification code for " + key(country, phone) + " by " + channel + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    private static int checkNumber(String country, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return 456;
        }
        String pattern = "86".equals(area(country)) ? "1\\d{10}" : "\\d{5,15}";
        return phone.matches(pattern) ? 0 : 457;
    }

    private static int failStatus() {
        if (failStatus > 0) {
            return failStatus;
        }
        try {
            return Math.max(0, Integer.parseInt(System.getProperty("smssdk.failStatus", "0").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String area(String country) {
        String a = country == null ? "" : country.trim();
        return a.startsWith("+") ? a.substring(1) : a;
    }

    private static String key(String country, String phone) {
        return "+" + area(country) + " " + phone;
    }

    private static Throwable error(int status) {
        String detail;
        switch (status) {
        case 456: detail = "phone number is empty"; break;
        case 457: detail = "phone number is not valid"; break;
        case 466: detail = "verification code is empty"; break;
        case 468: detail = "verification code is wrong"; break;
        default: detail = "request refused"; break;
        }
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void deliver(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
