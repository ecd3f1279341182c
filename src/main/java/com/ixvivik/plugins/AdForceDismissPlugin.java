/*
 * Watches for ads that stay up too long in a Unity game. startTimeoutTimer posts a delayed task on
 * the main looper. Unless that task is cancelled, it shows a non-cancelable, localized dialog
 * whose button tries to close the ad and sends OnAdTimeoutDismissed to a named GameObject. An
 * application-wide lifecycle listener, registered once, tracks the resumed activity and compares
 * it with the stored main activity to notice when the ad runs in its own activity. Pausing or
 * destroying such an activity cancels the pending timer. All state is static and shared by every
 * call; the handler and lifecycle callbacks run on the main thread.
 */
package com.ixvivik.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Android 广告强制关闭插件
 * 提供定时器功能，在超时后弹窗提示用户关闭广告
 */
public class AdForceDismissPlugin {
    private static final String TAG = "AdForceDismissPlugin";
    
    // Activity 生命周期追踪
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);
    /**
     * The Unity activity last passed to ensureLifecycleRegistered, so a recreated game activity
     * takes its place. Every other activity that resumes counts as the ad screen.
     */
    private static Activity sMainActivity = null;
    /**
     * Guards against registering the lifecycle callbacks more than once per process; it is never
     * reset to false.
     */
    private static boolean sLifecycleRegistered = false;
    /**
     * Set when any activity other than sMainActivity resumes and cleared only when a new timer
     * starts. It therefore stays true after the ad activity has closed.
     */
    private static boolean sAdIsSeparateActivity = false;  // 广告是否跳转到新 Activity
    
    // 定时器
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The task pending on sHandler, or null when none is pending. sHandler is bound to the main
     * looper, so the timeout always runs on the UI thread whichever thread starts it.
     */
    private static Runnable sTimeoutRunnable = null;

    /**
     * 开始超时定时器
     * @param gameObjectName 接收消息的 GameObject 名称
     * @param delaySeconds 超时时间（秒）
     */
    public static void startTimeoutTimer(final String gameObjectName, final int delaySeconds) {
        // Invalid arguments return early and leave any timer that is already pending in place.
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            return;
        }
        if (delaySeconds <= 0) {
            return;
        }
        
        // 取消之前的定时器
        cancelTimeoutTimer();
        
        // 重置状态
        sAdIsSeparateActivity = false;
        
        // 注册生命周期监听
        Activity activity = UnityPlayer.currentActivity;
        // Registration happens once; each timer takes the current Unity activity as the main one.
        if (activity != null) {
            ensureLifecycleRegistered(activity);
        }
        
        // 创建新定时器
        sTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the dialog so that a later cancelTimeoutTimer does nothing for a
                // timer that has already fired, unless a newer timer has taken the field.
                if (sTimeoutRunnable == this) {
                    sTimeoutRunnable = null;
                }
                showTimeoutDialog(gameObjectName);
            }
        };
        
        // Multiplying by 1000L makes the product a long. For example, delaySeconds = 3,000,000
        // gives 3,000,000,000 ms, which would overflow int's 2,147,483,647 limit.
        sHandler.postDelayed(sTimeoutRunnable, delaySeconds * 1000L);
    }

    /**
     * 取消定时器
     */
    public static void cancelTimeoutTimer() {
        // With nothing pending this does nothing. That lets the lifecycle callbacks call it on
        // every pause or destroy without checking first.
        if (sTimeoutRunnable != null) {
            sHandler.removeCallbacks(sTimeoutRunnable);
            sTimeoutRunnable = null;
        }
    }

    /**
     * 显示超时弹窗
     * @param gameObjectName 接收消息的 GameObject 名称
     */
    public static void showTimeoutDialog(final String gameObjectName) {
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            Log.w(TAG, "gameObjectName is empty");
            return;
        }

        // Unity's current activity is taken as the main one and passed to
        // ensureLifecycleRegistered, which also refreshes sMainActivity.
        final Activity mainActivity = UnityPlayer.currentActivity;
        if (mainActivity == null) {
            Log.e(TAG, "Current activity is null");
            return;
        }

        // 注册生命周期监听（如果还没注册）
        ensureLifecycleRegistered(mainActivity);

        // 优先使用当前 Resumed 状态的 Activity
        Activity targetActivity = sCurrentActivity.get();
        // If no tracked activity is resumed, for example because the last one just paused, the
        // dialog falls back to the main activity.
        if (targetActivity == null) {
            targetActivity = mainActivity;
        }

        // 检查广告是否跳转到了新 Activity，如果是则不显示弹窗
        if (sAdIsSeparateActivity && targetActivity == mainActivity) {
            // An ad activity resumed at some point since the timer started, yet the target is now
            // the main activity, because it is in front again or nothing is tracked. In that case
            // no dialog is shown.
            return;
        }

        final Activity activity = targetActivity;
        // The dialog must be built on the UI thread. Building it with the target activity also
        // attaches it to whichever activity is in front, so it appears over an ad activity when
        // one is resumed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 再次检查广告是否跳转到了 Activity
                    if (sAdIsSeparateActivity && sCurrentActivity.get() == mainActivity) {
                        return;
                    }
                    
                    // All three strings are picked from the language of this activity's resource
                    // configuration, so title, message and button always match.
                    String title = getAdTimeoutTitle(activity);
                    String message = getAdTimeoutMessage(activity);
                    String buttonText = getAdTimeoutButton(activity);

                    // setCancelable(false) stops the back key and outside taps from closing the
                    // dialog, so the positive button is the only way out and always leads to the
                    // Unity callback.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle(title)
                           .setMessage(message)
                           .setPositiveButton(buttonText, (dialog, which) -> {
                                // The order is: dismiss the dialog, try to close the ad, then
                                // notify Unity. tryDismissAd catches its own exceptions, so the
                                // message is sent even when closing fails.
                                dialog.dismiss();
                                
                                // 用户确认后，尝试主动退出广告页面
                                tryDismissAd();
                                
                                // 通知 Unity
                                UnityPlayer.UnitySendMessage(gameObjectName, "OnAdTimeoutDismissed", "");
                           })
                           .setCancelable(false)
                           .show();
                } catch (Exception e) {
                    // Any failure while building or showing the dialog still sends
                    // OnAdTimeoutDismissed. The Unity side thus receives the same callback it
                    // would get after a button tap.
                    Log.e(TAG, "Failed to show timeout dialog: " + e.getMessage());
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnAdTimeoutDismissed", "");
                }
            }
        });
    }

    /**
     * 确保注册了 Activity 生命周期监听
     */
    private static void ensureLifecycleRegistered(Activity mainActivity) {
        // Every call updates the main activity; only the first registers the listeners.
        sMainActivity = mainActivity;
        // Later calls stop here after updating sMainActivity, so the newest Unity activity is
        // compared against even though the listener is not re-added.
        if (sLifecycleRegistered) {
            return;
        }
        
        // The tracked activity is seeded with the main one, because the callbacks only report
        // activities that resume after registration.
        sCurrentActivity = new WeakReference<>(mainActivity);
        
        // Registered on the Application, so the callbacks fire for every activity in the process,
        // including a separate ad screen.
        mainActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Any resumed activity, main or not, becomes the current target for the dialog and
                // for tryDismissAd.
                sCurrentActivity = new WeakReference<>(activity);
                // 广告跳转到新 Activity
                if (sMainActivity != null && activity != sMainActivity) {
                    sAdIsSeparateActivity = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The reference is cleared only if the pausing activity is the tracked one. A late
                // pause from an older activity therefore cannot wipe a newer resumed reference.
                if (sCurrentActivity.get() == activity) {
                    sCurrentActivity = new WeakReference<>(null);
                }
                // 非主 Activity 暂停 → 取消定时器
                if (sMainActivity != null && activity != sMainActivity) {
                    // A pending timeout will not fire after a non-main activity has left the
                    // foreground. That includes a timer started while that activity was showing.
                    cancelTimeoutTimer();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 非主 Activity 销毁 → 取消定时器
                if (sMainActivity != null && activity != sMainActivity) {
                    // This usually does nothing, because the pause before destruction has already
                    // cancelled and nulled the timer. It still covers a non-main activity
                    // destroyed without being tracked through a pause.
                    cancelTimeoutTimer();
                }
            }
        });
        
        // The flag is set only after registerActivityLifecycleCallbacks returns. If that call
        // throws, a later call will try to register again.
        sLifecycleRegistered = true;
    }

    // ==================== 多语言支持 ====================

    private static String getLanguage(Context context) {
        // Reads the first locale of the configuration: from API 24 a locale list exists, while
        // older versions keep a single locale field. getLanguage() returns only the language part,
        // so "zh_TW" and "zh_CN" both give "zh" and share one string.
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // A null locale falls back to "en", which matches no branch in the lookups below and so
        // yields the English default text.
        return locale != null ? locale.getLanguage() : "en";
    }

    /**
     * Each of the three lookups calls getLanguage again and tests the same 18 language codes in
     * the same order. Any other code gets the English default in the final else.
     */
    private static String getAdTimeoutTitle(Context context) {
        String lang = getLanguage(context);
        if ("zh".equals(lang)) {
            return "广告播放超时";
        } else if ("hi".equals(lang)) {
            return "विज्ञापन प्लेबैक समय समाप्त";
        } else if ("es".equals(lang)) {
            return "Tiempo de reproducción del anuncio agotado";
        } else if ("ar".equals(lang)) {
            return "انتهى وقت تشغيل الإعلان";
        } else if ("fr".equals(lang)) {
            return "Délai d'affichage de la publicité dépassé";
        } else if ("bn".equals(lang)) {
            return "বিজ্ঞাপন প্লে ব্যাক টাইমআউট";
        } else if ("pt".equals(lang)) {
            return "Tempo de reprodução do anúncio esgotado";
        } else if ("ru".equals(lang)) {
            return "Превышено время воспроизведения рекламы";
        } else if ("id".equals(lang)) {
            return "Waktu pemutaran iklan habis";
        } else if ("ur".equals(lang)) {
            return "اشتہار چلانے کا وقت ختم";
        } else if ("de".equals(lang)) {
            return "Anzeigenwiedergabe-Timeout";
        } else if ("ja".equals(lang)) {
            return "広告再生タイムアウト";
        } else if ("vi".equals(lang)) {
            return "Hết thời gian phát quảng cáo";
        } else if ("mr".equals(lang)) {
            return "जाहिरात प्लेबॅक टाइमआउट";
        } else if ("te".equals(lang)) {
            return "ప్రకటన ప్లేబ్యాక్ సమయం ముగిసింది";
        } else if ("ha".equals(lang)) {
            return "Lokacin wuta na talla ya ƙare";
        } else if ("tr".equals(lang)) {
            return "Reklam oynatma süresi doldu";
        } else if ("ko".equals(lang)) {
            return "광고 재생 시간 초과";
        } else {
            return "Ad Playback Timeout";
        }
    }

    /**
     * Uses the same code chain as the title, so a language listed there always gets a matching
     * message.
     */
    private static String getAdTimeoutMessage(Context context) {
        String lang = getLanguage(context);
        if ("zh".equals(lang)) {
            return "如无法正常关闭，请点击下方按钮关闭";
        } else if ("hi".equals(lang)) {
            return "यदि आप इसे बंद नहीं कर सकते हैं, तो बंद करने के लिए नीचे दिए गए बटन पर टैप करें।";
        } else if ("es".equals(lang)) {
            return "Si no puede cerrarlo, pulse el botón de abajo para cerrar.";
        } else if ("ar".equals(lang)) {
            return "إذا لم تتمكن من إغلاقه، يرجى النقر على الزر أدناه للإغلاق.";
        } else if ("fr".equals(lang)) {
            return "Si vous ne pouvez pas le fermer, veuillez appuyer sur le bouton ci-dessous pour fermer.";
        } else if ("bn".equals(lang)) {
            return "আপনি যদি এটি বন্ধ করতে না পারেন তবে বন্ধ করতে নীচের বাটনে ট্যাপ করুন।";
        } else if ("pt".equals(lang)) {
            return "Se não conseguir fechá-lo, toque no botão abaixo para fechar.";
        } else if ("ru".equals(lang)) {
            return "Если вы не можете его закрыть, нажмите кнопку ниже, чтобы закрыть.";
        } else if ("id".equals(lang)) {
            return "Jika Anda tidak dapat menutupnya, ketuk tombol di bawah untuk menutup.";
        } else if ("ur".equals(lang)) {
            return "اگر آپ اسے بند نہیں کر سکتے تو بند کرنے کے لیے نیچے والے بٹن پر ٹیپ کریں۔";
        } else if ("de".equals(lang)) {
            return "Wenn Sie es nicht schließen können, tippen Sie auf die Schaltfläche unten zum Schließen.";
        } else if ("ja".equals(lang)) {
            return "正常に閉じられない場合は、下のボタンをタップして閉じてください";
        } else if ("vi".equals(lang)) {
            return "Nếu bạn không thể đóng, vui lòng nhấn vào nút bên dưới để đóng.";
        } else if ("mr".equals(lang)) {
            return "जर तुम्ही ते बंद करू शकत नसाल तर बंद करण्यासाठी खालील बटणावर टॅप करा.";
        } else if ("te".equals(lang)) {
            return "మీరు దానిని మూసివేయలేకపోతే, మూసివేయడానికి క్రింద ఉన్న బటన్ను ట్యాప్ చేయండి.";
        } else if ("ha".equals(lang)) {
            return "Idan ba zaku iya rufewa ba, don Allah taɓa maɓallin da ke ƙasa don rufewa.";
        } else if ("tr".equals(lang)) {
            return "Kapatamıyorsanız, kapatmak için aşağıdaki düğmeye dokunun.";
        } else if ("ko".equals(lang)) {
            return "정상적으로 닫을 수 없으면 아래 버튼을 탭하여 닫아주세요";
        } else {
            return "If you cannot close it, please tap the button below to close.";
        }
    }

    /**
     * Button label for the positive button. Its fallback mirrors the other two lookups, so unknown
     * languages get English for all three texts.
     */
    private static String getAdTimeoutButton(Context context) {
        String lang = getLanguage(context);
        if ("zh".equals(lang)) {
            return "点击关闭";
        } else if ("hi".equals(lang)) {
            return "बंद करने के लिए टैप करें";
        } else if ("es".equals(lang)) {
            return "Pulsar para cerrar";
        } else if ("ar".equals(lang)) {
            return "انقر للإغلاق";
        } else if ("fr".equals(lang)) {
            return "Appuyer pour fermer";
        } else if ("bn".equals(lang)) {
            return "বন্ধ করতে ট্যাপ করুন";
        } else if ("pt".equals(lang)) {
            return "Tocar para fechar";
        } else if ("ru".equals(lang)) {
            return "Нажмите, чтобы закрыть";
        } else if ("id".equals(lang)) {
            return "Ketuk untuk menutup";
        } else if ("ur".equals(lang)) {
            return "بند کرنے کے لیے ٹیپ کریں";
        } else if ("de".equals(lang)) {
            return "Zum Schließen tippen";
        } else if ("ja".equals(lang)) {
            return "タップして閉じる";
        } else if ("vi".equals(lang)) {
            return "Nhấn để đóng";
        } else if ("mr".equals(lang)) {
            return "बंद करण्यासाठी टॅप करा";
        } else if ("te".equals(lang)) {
            return "మూసివేయడానికి ట్యాప్ చేయండి";
        } else if ("ha".equals(lang)) {
            return "Taɓa don rufewa";
        } else if ("tr".equals(lang)) {
            return "Kapatmak için dokunun";
        } else if ("ko".equals(lang)) {
            return "탭하여 닫기";
        } else {
            return "Tap to Close";
        }
    }

    /**
     * 尝试退出广告页面
     * 分两种情况：
     * - 广告在新 Activity 中：finish() 该 Activity
     * - 广告在当前 Activity 中：模拟按返回键
     */
    private static void tryDismissAd() {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            if (mainActivity == null) return;
            
            // The current activity is captured before the Runnable is created, so the Runnable
            // acts on this value even if another activity resumes before it runs.
            final Activity currentActivity = sCurrentActivity != null ? sCurrentActivity.get() : null;
            
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An activity that is neither the main one nor already finishing is
                        // treated as the ad screen and finished. In every other case, including
                        // when nothing is tracked, a back press is sent to the main activity.
                        if (currentActivity != null && currentActivity != mainActivity && !currentActivity.isFinishing()) {
                            // 广告在新 Activity 中，关闭该 Activity
                            currentActivity.finish();
                            Log.d(TAG, "Finished ad Activity: " + currentActivity.getClass().getSimpleName());
                        } else {
                            // 广告在当前 Activity 中，模拟返回键
                            mainActivity.dispatchKeyEvent(new android.view.KeyEvent(
                                android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                            // Activity handles KEYCODE_BACK on the up event, so the down event
                            // alone would not trigger back navigation; both are dispatched as one
                            // full press.
                            mainActivity.dispatchKeyEvent(new android.view.KeyEvent(
                                android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "tryDismissAd failed: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions here are logged, not rethrown, so the dialog button handler still reaches
            // UnitySendMessage after this returns.
            Log.w(TAG, "tryDismissAd failed: " + e.getMessage());
        }
    }
}
